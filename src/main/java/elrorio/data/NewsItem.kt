/*
 * One news entry parsed by Gson, where SerializedName maps JSON keys such as canonical_url onto
 * these fields; every field is nullable.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

import java.util.Date

data class NewsItem(@SerializedName("canonical_url") val canonicalURL: String?,
                    val blurb: String?,
                    @SerializedName("published_date_num") val publishedDate: Date?,
                    val thumbnail: NewsItemThumbNail?,
                    @SerializedName("mobile_headline") val headline: String?,
                    val byline: String?) {
}
