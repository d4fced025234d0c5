/*
 * Two nullable string arrays; data-class equals compares these arrays by reference, not content.
 */
package elrorio.data

data class LinesAffected(
      val singleTracking: Array<String>?,
      val shutdown: Array<String>?
)
