/*
 * Fragment that loads news entries in the background and shows them in a RecyclerView list through
 * NewsAdapter, which reports row clicks back to this fragment. initViews must run after the view
 * exists: it creates the adapter with no items and attaches it to the recycler. refreshData then
 * subscribes to the application's news stream; each result or error goes through showNews, which
 * stops the refresh indicator and either swaps in the new array or shows an error snackbar. A
 * selected row is opened through custom URL schemes, falling back to the plain canonical URL.
 */
package elrorio.newviews.fragment

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import elrorio.data.NewsEntries
import elrorio.data.NewsItem
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import elrorio.newviews.ViewIds
import java.util.HashMap

class NewsFragment: AdFragment() {
    lateinit var newsAdapter: NewsAdapter
    val logTag: String = NewsFragment::class.java.simpleName
    private var viewCache: HashMap<Int, View?>?=null

    /**
     * A null or out-of-range position, or an item without a canonical URL, leaves the fragment
     * unchanged.
     */
    override fun onItemSelected(position: Int?) {
        val items = newsAdapter.items
        if (position != null && items!!.size > position && position >= 0) {
            val canonicalURL =  items[position].canonicalURL
            if (canonicalURL != null) {
                val preferredLink = canonicalURL.replace("https://", "").replace("http://", "")
                val preferredRHS = "wp-android-rainbow://$preferredLink"
                val alternateRHS = "wp-android://$preferredLink"
                // Each link is tried in order, and the next one is used only when no activity can
                // handle the previous one.
                try {
                    openCustomTab(preferredRHS)
                } catch (ignore: ActivityNotFoundException) {
                    try {
                        openCustomTab(alternateRHS)
                    } catch (ignoreAgain: ActivityNotFoundException) {
                        // neither app link could be opened; fall back to the plain URL
                        openCustomTab(canonicalURL)
                    }
                }
            }
        }
    }

    /**
     * A null array signals a failed load; in that case the adapter keeps whatever entries it
     * already showed.
     */
    fun showNews(items: Array<NewsItem>?) {
        setRefreshing(false)
        if (items == null) {
            showSnackbar(view, "Some error occurred in loading news. Please try again")
        }
        else {
            // The whole array is replaced, so a full notifyDataSetChanged is used instead of
            // per-item notifications.
            newsAdapter.items = items
            newsAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Without a network the snackbar is shown, but the request is still made and its error path
     * reports the failure.
     */
    override fun refreshData() {
        if (!ElroRio.instance.isNetworkConnected) {
            showSnackbar(view, getString(R.string.noNetworkAvailable))
        }

        setRefreshing(true)
        // The load runs on the io scheduler and its results are delivered on the main thread, so
        // showNews can touch the views directly.
        val subscription = (activity?.application as ElroRio).contentManager?.news
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
                Observer<NewsEntries> {
            override fun onNext(newsEntries: NewsEntries?) {
                showNews(newsEntries?.entries)
            }

            override fun onError(e: Throwable) {
                Log.e(logTag, "onError", e)
                showNews(null)
            }
            override fun onCompleted() {
            }
        })
        // The subscription is kept in the inherited subscriptions collection; when the content
        // manager or its news stream is null there is nothing to add.
        if (subscription != null) {
            subscriptions.add(subscription)
        }
    }


    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The lookup is lazy: the map is created on first use, a miss falls back to findViewById on
     * the root view, and null is returned while the fragment has no view.
     */
    override fun findCachedView(id: Int): View?  {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
    override fun initViews() {
        // The adapter starts with null items, so the list has zero rows until showNews delivers
        // entries.
        newsAdapter = NewsAdapter(null, this)
        // The cast requires the recycler id to exist in the inflated layout, which is why this
        // runs only once the view exists.
        val recycler = findCachedView(ViewIds.Id.recycler) as RecyclerView
        with (recycler) {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@NewsFragment.newsAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        trackContent("news", "NewsFragment")
    }

    /**
     * Clearing the cache here stops the next view hierarchy from getting views that belonged to
     * the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
