package elrorio.data

/**
 * Every field is nullable, so readers must handle any missing value.
 */
data class NextTrain(
        val Car: String?,
        val DestinationCode: String?,
        val DestinationName: String?,
        val Group: String?,
        val Line: String?,
        val Min: String?
)
