package elrorio.data

import com.google.gson.annotations.SerializedName

data class StationToStationInfo(@SerializedName("CompositeMiles")
                               val compositeMiles: Float,
                               @SerializedName("RailTime")
                               val railTime: Int,
                               @SerializedName("RailFare")
                               val railFare: RailFare) {
    fun getRailTimeString(): String {
        return "Rail Time: $railTime minutes"
    }

    fun getRailFareString(): String {
        // A lone $ before ${...} prints a literal dollar sign; each fare starts a new line after a
        // space.
        return "Fare details: \n Off Peak hours:  $${railFare.offPeakTime} \n Peak hours:  $${railFare.peakTime} \n Senior Disabled:  $${railFare.seniorDisabled}"
    }
}
