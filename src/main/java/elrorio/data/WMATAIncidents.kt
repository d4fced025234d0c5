/*
 * Wraps the JSON "Incidents" array so that Gson can read a whole response.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class WMATAIncidents(@SerializedName("Incidents") val incidents: Array<WMATAIncident>) {
}
