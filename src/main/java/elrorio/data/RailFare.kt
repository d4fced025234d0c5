/*
 * Holds three fare amounts that Gson reads as Floats from OffPeakTime, PeakTime and
 * SeniorDisabled.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class RailFare(
        @SerializedName("OffPeakTime") val offPeakTime: Float,
        @SerializedName("PeakTime") val peakTime: Float,
        @SerializedName("SeniorDisabled") val seniorDisabled: Float
)
