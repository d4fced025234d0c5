/*
 * Holds lines keyed by string, plus name and code station lookups that start as empty mutable
 * maps.
 */
package elrorio.data

data class MetroMap(
      var linesMap: Map<String, Line>,
      val stationNameMap: MutableMap<String, StationItem> = HashMap(),
      val stationCodeMap: MutableMap<String, StationItem> = HashMap()
) {
    constructor() : this(emptyMap())
}
