/*
 * Pairs a line code with a direction string and has no Gson key mapping.
 */
package elrorio.data

data class Route(
        val lineCode: String,
        val trainTowards: String
)
