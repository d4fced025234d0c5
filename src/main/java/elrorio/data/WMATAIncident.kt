/*
 * Holds one rail incident as Gson reads it from JSON, with each field bound to the capitalized key
 * named in its annotation.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class WMATAIncident(
        @SerializedName("DateUpdated") val dateUpdated: Date,
        @SerializedName("Description") val description: String,
        @SerializedName("IncidentID") val incidentID: String,
        @SerializedName("IncidentType") val incidentType: String,
        @SerializedName("LinesAffected") val linesAffected: String
)
