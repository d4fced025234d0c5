/*
 * Gson fills this wrapper's array from the "StationToStationInfos" JSON key.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class StationToStationInfos(@SerializedName("StationToStationInfos")
                              val stationToStationInfos: Array<StationToStationInfo>) {
}
