package elrorio.data

data class MetroMap(
      var linesMap: Map<String, Line>,
      val stationNameMap: Map<String, StationItem> = HashMap(),
      val stationCodeMap: Map<String, StationItem> = HashMap()
) {
    /**
     * The no-arg constructor gives empty lines, name and code maps.
     */
    constructor() : this(emptyMap())
}
