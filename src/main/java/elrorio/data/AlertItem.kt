/*
 * Holds one alert record; every field is nullable, and dates appear both as raw text and as Date
 * values.
 */
package elrorio.data

import java.util.Date

data class AlertItem(
      val areaAffected: String?,
      val linesAffected: LinesAffected?,
      val type: String?,
      val datesString: String?,
      val startDate: Date?,
      val endDate: Date?,
      val description: String?,
      val trainFrequency: String?,
      val shuttles: String?,
      val advice: String?
)
