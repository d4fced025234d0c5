/*
 * Builds a metro map from station files. For each COLORS entry, createMetroMap loads that entry's
 * station array through LocationUtils and loadLine turns it into a Line stored in map.linesMap.
 * loadLine walks each array in file order and gives every station a copy that holds its previous
 * and next stations (by name and by code) and the set of its non-null lineCode1 to lineCode4
 * values. Those copies feed two lookups in map: stationCodeMap keeps the first record seen for
 * each code, and stationNameMap merges every line's neighbours and line codes under the station
 * name. printAllStations dumps these structures, so it is meant to be called after createMetroMap.
 */
package elrorio.data

import android.content.Context

import elrorio.utils.LocationUtils

class MetroMapCreator(var context: Context, var isTest: Boolean) {
    /**
     * Both lookups here are only ever added to, never cleared, so calling createMetroMap again
     * keeps entries from earlier runs; linesMap alone is replaced.
     */
    var map: MetroMap = MetroMap()

    /**
     * linesMap is keyed by each COLORS entry's name and is assigned to the map only after every
     * line has loaded.
     */
    fun createMetroMap() {
        val linesMap: MutableMap<String, Line> = HashMap(6)

        COLORS.values().forEach {
            val key = it.name
            val stationsArray = LocationUtils.loadStations(it.fileName, isTest, context)
            linesMap.put(it.name, loadLine(key, stationsArray))
        }
        map.linesMap = linesMap
    }

    /**
     * Neighbours come only from array order. For an array [A, B, C], B's copy gets
     * adjacentStations {A, C}, A gets {B} and C gets {B}; adjacentStationsCodes follows the same
     * pattern with codes.
     */
    fun loadLine(lineCode: String, stationsArray: Array<StationItem>): Line {
        var currentStation: StationItem? = null
        var stations: MutableList<StationItem> = ArrayList(stationsArray.size)

        var prevStation: String? = null
        var prevStationCode: String? = null
        var first: StationItem? = null

        var currentStationCopy: StationItem?
        var nextStation: String?
        var nextStationCode: String?

        var i: Int = 0

        while (i <= stationsArray.size - 1) {
            currentStation = stationsArray[i]
            // first stays the first element and currentStation ends as the last one, so on an
            // empty array both are null in the returned Line.
            if (first == null) {
                first = currentStation
            }
            // At the last index there is no next station, so both next values are null and only
            // the previous one is added.
            nextStation = if ((i + 1) < stationsArray.size) stationsArray[i + 1].name else null
            nextStationCode = if ((i + 1) < stationsArray.size) stationsArray[i + 1].code else null

            // This resets lineCodes on the element inside stationsArray itself, which the returned
            // Line holds; the line codes worked out below go only onto the copy.
            currentStation.lineCodes = LinkedHashSet()
            currentStationCopy = currentStation.copy()



            // The first station has no previous station, so this step is skipped for it; the sets
            // are created lazily when the copy has none.
            if (prevStation != null) {
                if (null == currentStationCopy.adjacentStations) {
                    currentStationCopy.adjacentStations = LinkedHashSet()
                }
                try {
                    currentStationCopy.adjacentStations?.add(prevStation)
                } catch (e: Exception) {
                    println("Exception while trying to add " + prevStation)
                }

            }

            if (prevStationCode != null) {
                if (null == currentStationCopy.adjacentStationsCodes) {
                    currentStationCopy.adjacentStationsCodes = LinkedHashSet()
                }
                try {
                    currentStationCopy.adjacentStationsCodes?.add(prevStationCode)
                } catch (e: Exception) {
                    println("Exception while trying to add " + prevStationCode)
                }
            }
            if (nextStation != null) {
                if (null == currentStationCopy.adjacentStations) {
                    currentStationCopy.adjacentStations = LinkedHashSet()
                }
                try {
                    currentStationCopy.adjacentStations?.add(nextStation)
                } catch (e: Exception) {
                    println("Exception while trying to add " + nextStation)
                }
            }
            if (nextStationCode != null) {
                if (null == currentStationCopy.adjacentStationsCodes) {
                    currentStationCopy.adjacentStationsCodes = LinkedHashSet()
                }
                try {
                    currentStationCopy.adjacentStationsCodes?.add(nextStationCode)
                } catch (e: Exception) {
                    println("Exception while trying to add " + nextStationCode)
                }
            }

            //if the station code is not yet in the station code map then map it to a new stationItem that has the line codes, but not adjacent stations

            val lineCodeArray = arrayOf(currentStationCopy.lineCode1, currentStationCopy.lineCode2, currentStationCopy.lineCode3, currentStationCopy.lineCode4)
            // A LinkedHashSet drops repeated line codes and keeps them in lineCode1 to lineCode4
            // order.
            val linesForCurrentStation = LinkedHashSet<String>()
            lineCodeArray.forEach {
                if (null != it) {
                    linesForCurrentStation.add(it)
                }
            }

            // The first line to reach a code wins; later lines with the same code do not change
            // its line codes here.
            if (!map.stationCodeMap.containsKey(currentStation.code)) {
                // Cloning gives stationCodeMap its own set, so the merges into stationNameMap
                // below cannot change it.
                map.stationCodeMap.put(currentStation.code, StationItem(currentStation.code, currentStation.name, linesForCurrentStation.clone() as LinkedHashSet<String>))

            }
            currentStationCopy.lineCodes = linesForCurrentStation

            stations.add(currentStationCopy)

            // A station name met on an earlier line is merged into the stored copy, and the sets
            // drop duplicates. If the stored copy's set is null, for example a line of one station
            // with no neighbours, nothing is merged into that set.
            if (map.stationNameMap.containsKey(currentStation.name)) {

                // merge into the existing entry for this station name
                map.stationNameMap.get(currentStation.name)?.adjacentStations?.let {
                    currentStationCopy.adjacentStations?.forEach { value ->
                        try {
                            it.add(value)
                        } catch (e: Exception) {
                            println("OldValues Exception while trying to add " + value)
                        }
                    }
                }
                map.stationNameMap.get(currentStation.name)?.lineCodes?.let {
                    currentStationCopy.lineCodes.forEach { value ->
                        try {
                            it.add(value)
                        } catch (e: Exception) {
                            println("Old LineCode Exception while trying to add " + value)
                        }
                    }
                }
                map.stationNameMap.get(currentStation.name)?.adjacentStationsCodes?.let {
                    currentStationCopy.adjacentStationsCodes?.forEach { value ->
                        try {
                            it.add(value)
                        } catch (e: Exception) {
                            println("OldValues Exception while trying to add " + value)
                        }
                    }
                }
            } else {
                // The stored object is the same copy as this line's entry, so later merges show up
                // through it too.
                map.stationNameMap.put(currentStation.name, currentStationCopy)
            }


            // The previous-station values are taken from the current station only after it is
            // fully processed, so the next pass links back to it.
            prevStation = currentStation.name
            prevStationCode = currentStation.code
            i++

        }
        // The array passed in is stored as is, not the copies that carry neighbours.
        return Line(lineCode, first, currentStation, stationsArray)
    }

    /**
     * Prints each line's stations in order, then each station name with its length, line codes and
     * neighbour codes, then each code with its line codes, and finally the longest name.
     */
    fun printAllStations() {

        var longestName = ""
        var numChars = 0

        map.linesMap.forEach { line ->
            print("\nline " + line.key + "\n")
            val currentLine: Line = line.value
            currentLine.stations?.forEach {
                print(it.name + " ->>")
            }
        }


        map.stationNameMap.forEach {
            // With a strict comparison, the first name to reach the greatest length is the one
            // kept.
            if (it.key.length > numChars) {
                numChars = it.key.length
                longestName = it.key

            }
            print("\n " + it.key + " (" + it.key.length + ") (")
            it.value.lineCodes.forEach {
                print(it + ",")
            }
            print(")")

            print(" (")
            it.value.adjacentStationsCodes?.forEach {
                print(it + ",")
            }
            print(")")
        }

        print("\n\n")
        map.stationCodeMap.forEach {
            print("\n " + it.key + " (")
            it.value.lineCodes.forEach {
                print(it + ",")
            }
            print(")")
        }

        print("\n station with largest name is $longestName")
    }
}
