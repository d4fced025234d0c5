package elrorio.data

import com.google.a.a.c_2

/**
 * Generated equals compares this array by identity, not by its contents.
 */
data class StationToStationInfos(@c_2(a = "StationToStationInfos")
                              val stationToStationInfos: Array<StationToStationInfo>) {
}
