/*
 * Holds one upcoming-train entry as Gson reads it from JSON keys such as Car, Line and Min; every
 * field is a nullable String.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class NextTrain(
        @SerializedName("Car") val car: String?,
        @SerializedName("DestinationCode") val destinationCode: String?,
        @SerializedName("DestinationName") val destinationName: String?,
        @SerializedName("Group") val group: String?,
        @SerializedName("Line") val line: String?,
        @SerializedName("Min") val min: String?
)
