/*
 * Wraps the Trains JSON array of NextTrain entries, which may be null.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class NextTrains(
        @SerializedName("Trains") val trains: Array<NextTrain>?
)
