/*
 * Describes a station as Gson reads it, plus mutable fields for building routes and showing
 * distance. Up to four line codes become COLORS constants, or a COLORS file name, when a code
 * equals a constant's name. Station codes come from code and the two StationTogether fields,
 * skipping null or empty ones.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

/**
 * Only lineCode1 to lineCode4 feed getLines. The lineCodes set is filled only through the second
 * constructor, and the two adjacency sets start empty unless passed.
 */
data class StationItem (
        @SerializedName("Code") val code: String,
        @SerializedName("Name") val name: String,
        @SerializedName("StationTogether1") val stationTogether1: String?,
        @SerializedName("StationTogether2") val stationTogether2: String?,
        @SerializedName("LineCode1") val lineCode1: String?,
        @SerializedName("LineCode2") val lineCode2: String?,
        @SerializedName("LineCode3") val lineCode3: String?,
        @SerializedName("LineCode4") val lineCode4: String?,
        var lineCodes: LinkedHashSet<String>,
        @SerializedName("Lat") val lat: Double?,
        @SerializedName("Lon") val lon: Double?,
        @SerializedName("Address") val address: Any?,
        var tempRouteList: LinkedList<StationItem>?,
        var adjacentStations: LinkedHashSet<String>? = LinkedHashSet(),
        var adjacentStationsCodes : LinkedHashSet<String>? = LinkedHashSet()
)
{
    /**
     * Leaves lineCodes empty and sets every other field not taken here to null. The adjacency sets
     * get fresh empty defaults.
     */
    constructor(Code: String, Name: String, LineCode1: String?, LineCode2: String?, LineCode3: String?, LineCode4: String?) :
            this(Code, Name, null, null, LineCode1, LineCode2, LineCode3, LineCode4, LinkedHashSet<String>(), null, null, null, null)

    constructor(Code: String, Name: String, lineCodes: LinkedHashSet<String>) :
            this(Code, Name, null, null, null, null, null, null, lineCodes, null, null, null, null)

    /**
     * Appends the COLORS constant whose name equals lineCode. A null or unmatched code, such as
     * "XX", leaves the list unchanged.
     */
    fun determineLineColor(lineCode : String?, list: LinkedList<COLORS>) {
        if (lineCode != null) {
            if (lineCode == COLORS.RD.name) {
                list.add(COLORS.RD)
            } else if (lineCode == COLORS.GR.name) {
                list.add(COLORS.GR)
            } else if (lineCode == COLORS.BL.name) {
                list.add(COLORS.BL)
            } else if (lineCode == COLORS.OR.name) {
                list.add(COLORS.OR)
            } else if (lineCode == COLORS.YL.name) {
                list.add(COLORS.YL)
            } else if (lineCode == COLORS.SV.name) {
                list.add(COLORS.SV)
            }
        }

    }

    /**
     * Joins station codes, not lineCodes: code "X" with stationTogether1 "Y" gives "X,Y".
     */
    fun getCommaSeparatedLineCodes() : String {
        return getStationCodes().joinToString(separator = ",")
    }

    /**
     * Returns the fileName of the constant named lineCode, or "" for null or an unknown code.
     */
    fun getLineFileName(lineCode : String?) : String {
        return if (lineCode == COLORS.RD.name) {
            COLORS.RD.fileName
        } else if (lineCode == COLORS.GR.name) {
            COLORS.GR.fileName
        } else if (lineCode == COLORS.BL.name) {
            COLORS.BL.fileName
        } else if (lineCode == COLORS.OR.name) {
            COLORS.OR.fileName
        } else if (lineCode == COLORS.YL.name) {
            COLORS.YL.fileName
        } else if (lineCode == COLORS.SV.name) {
            COLORS.SV.fileName
        } else ""
    }

    fun getLines(): Array<COLORS?> {
        var colorList = LinkedList<COLORS>()

        // This order sets the output order. A station with lineCode1 RD and lineCode3 BL yields
        // [RD, BL], because null or unmatched slots are skipped.
        var lineCodes = arrayOf(lineCode1, lineCode2, lineCode3, lineCode4)
        for (lineSegment in lineCodes) {
            determineLineColor(lineSegment, colorList)
        }

        return colorList.toTypedArray<COLORS?>()
    }

    fun getStationCodes(): List<String> {
        val stationCodes = arrayOf(code, stationTogether1, stationTogether2)
        val ret = arrayListOf<String>()
        for (code in stationCodes) {
            if (code != null && code != "") {
                ret.add(code)
            }
        }
        return ret
    }

    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode, toString
     * and copy. It starts as "".
     */
    var distanceInMiles = ""

}
