/*
 * Adapter that fills a RecyclerView with NewsItem rows: each row is inflated from news_list_item,
 * wrapped in a NewsViewHolder and bound to the item at its position, and every row's click goes to
 * one shared ClickHandler.
 */
package elrorio.newviews.fragment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import elrorio.data.NewsItem
import elrorio.feedback.ClickHandler
import elrorio.newviews.R

class NewsAdapter(): RecyclerView.Adapter<NewsViewHolder>() {
    var items: Array<NewsItem>? = null
    var clickListener: ClickHandler? = null
        /**
         * The private setter means the click handler can only be set through the secondary
         * constructor; with the no-argument constructor it stays null and clicks are ignored.
         */
        private set

    constructor(items: Array<NewsItem>?, clickListener: ClickHandler) : this() {
        this.items = items
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder = createNewsViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        bindItem(holder, position)
    }
    /**
     * With null items the count is 0, so RecyclerView never asks bindItem for a row and the
     * non-null assertion there is not reached.
     */
    override fun getItemCount() = items?.size ?: 0

    fun bindItem(h: NewsViewHolder, position: Int) = h.bind(items!![position])
    fun createNewsViewHolder(parent: ViewGroup?, type: Int): NewsViewHolder {
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.news_list_item, parent, false)
        // The handler receives the clicked row view, not its adapter position, and is read at
        // click time rather than when the row is created.
        v.setOnClickListener { clickListener?.onClick(v) }
        return NewsViewHolder(v)
    }
}
