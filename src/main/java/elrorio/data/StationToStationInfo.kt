package elrorio.data

import com.google.a.a.c_2

data class StationToStationInfo(@c_2(a = "CompositeMiles")
                               val compositeMiles: Float,
                               @c_2(a = "RailTime")
                               val railTime: Int,
                               @c_2(a = "RailFare")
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
