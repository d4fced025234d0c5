/*
 * Holds the list of news items; the list itself may be null.
 */
package elrorio.data

data class NewsEntries(val entries: Array<NewsItem>?) {
}
