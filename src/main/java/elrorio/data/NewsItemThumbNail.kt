/*
 * A news thumbnail's URL, size and aspect ratio, all of them nullable.
 */
package elrorio.data

import com.google.gson.annotations.SerializedName

data class NewsItemThumbNail(@SerializedName("aspect_ratio") val aspectRatio: Float?, val width: Int?, val height: Int?, val url : String?) {
}
