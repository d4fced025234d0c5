package elrorio.model

/**
 * A station found on the map: lineCodes holds its station codes joined by ":".
 */
data class FavoriteItem(
        val name: String,
        val title: String?,
        val lineCodes: String
)
