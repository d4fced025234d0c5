/*
 * Describes a line by its code, optional end stations and station array.
 */
package elrorio.data

data class Line(
      val lineCode: String,
      val from: StationItem?,
      val to: StationItem?,
      val stations: Array<StationItem>?
)
