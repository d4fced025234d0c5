/*
 * Lists all stations and opens a station's next-train screen when one is tapped. refreshData loads
 * the list from contentManager on an IO thread, and showStations swaps it into the adapter on the
 * main thread. When the activity supplies LayoutSizes on Lollipop or later, a tap first plays a
 * circular reveal on a foreground view. That view is coloured by one of the station's lines,
 * picked at random. onStart hides the foreground view again, so returning to this screen shows the
 * list.
 */
package elrorio.newviews.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import rx.Observer
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import elrorio.data.COLORS
import elrorio.data.StationItem
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import elrorio.newviews.SimpleActivityToHostFragment
import elrorio.newviews.ViewIds.Id
import java.util.Random

open class StationsListFragment : AdFragment() {
    private val tag: String = StationsListFragment::class.java.simpleName

    //region interface ClickHandler
    override fun onItemSelected(t: Int?) {
        val station = stationsListAdapter.stations
        if (t == null || t !in 0..station!!.size) { return }

        val selectedStation = station[t]

        if (activity is SnackbarFragment.LayoutSizes && ElroRio.isLollipopOrLater) {
            // The reveal centre uses the activity's expanded height as X, and its collapsed height
            // minus 150 as Y.
            val expandedMarginSize = (activity as SnackbarFragment.LayoutSizes).expandedHeight.toInt()
            val collapsedMarginSize = (activity as SnackbarFragment.LayoutSizes).collapsedHeight.toInt()

            // The diagonal of the refresh layout is at least the distance from any point inside it
            // to its farthest corner, so the circle ends up covering the whole area. For a 1080 by
            // 1920 layout this is about 2203.
            val finalRadius = Math.hypot(
                    (findCachedView(Id.swipe_refresh_layout) as SwipeRefreshLayout).width.toDouble(),
                    (findCachedView(Id.swipe_refresh_layout) as SwipeRefreshLayout).height.toDouble())

            val anim = ViewAnimationUtils.createCircularReveal(
                    findCachedView(Id.view_foreground_screen),
                    expandedMarginSize, //Center X
                    collapsedMarginSize - 150, // Center Y
                    0f, // Starting radius
                    finalRadius.toFloat()) // Ending radius

            val randomLineIndex = Random().nextInt(selectedStation.lineCodes.size)
            val colorId = R.color.blue // ** default color will blue

            // A line without a colour falls back to blue. The chosen value is passed to
            // ContextCompat.getColor as a colour resource id.
            val rgbToUse = COLORS.RD.determineLineColor(selectedStation.lineCodes.elementAt(randomLineIndex))?.colorValue ?: colorId
            findCachedView(Id.view_foreground_screen)!!.setBackgroundColor(ContextCompat.getColor(activity as Context, rgbToUse))
            // The foreground view is made visible before the animation starts, so the reveal draws
            // on a shown view.
            findCachedView(Id.view_foreground_screen)!!.visibility = View.VISIBLE
            anim.start()
        }

        // Runs whether or not the reveal was played, and does not wait for the animation to end.
        openStationDetail(selectedStation)
    }
    //endregion

    //region fragment lifecycle callbacks

    lateinit var stationsListAdapter: StationsListAdapter

    override fun initViews() {
        stationsListAdapter = StationsListAdapter(null, this)

        (findCachedView(Id.recycler) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = stationsListAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        trackContent("stations", "StationsList");
    }

    override fun refreshData() {
        // The spinner is cleared either in showStations or in onError.
        setRefreshing(true)

        activity
            ?.application
            .let { (it as ElroRio).contentManager }
            ?.stations
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Observer<List<StationItem>> {
                override fun onNext(t: List<StationItem>?) {
                    showStations(t)
                }

                override fun onCompleted() {
                    // ignore
                }

                override fun onError(e: Throwable?) {
                    Log.e(tag, "onError", e)
                    setRefreshing(false)
                    showSnackbar(view, "Failed to find results. Pull to refresh to try again")
                }
            })
            ?.let { subscriptions.add(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
        // Hides the overlay that a previous tap's reveal left visible.
        findCachedView(Id.view_foreground_screen)?.visibility = View.GONE
    }
    //endregion

    //region helper methods
    fun openStationDetail(station: StationItem?) {
        //@formatter:off
        startActivity(Intent(activity, SimpleActivityToHostFragment::class.java)
                    .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.extraFragmentName,
                            SimpleActivityToHostFragment.ExtraKeys.instance.nextTrainFragment)
                    .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.toolbarSubtitle,
                            station?.name)
                    .putExtras(Bundle()
                            .apply {
                                // The codes are joined with commas, and NextTrainFragment splits
                                // on commas: ["A01", "C01"] becomes "A01,C01". A null station puts
                                // null under both keys.
                                putString(NextTrainFragment.ExtrasKeys.stationCodeKey(), station?.getStationCodes()?.joinToString(","))
                                putString(NextTrainFragment.ExtrasKeys.stationNameKey(), station?.name) } ) )
        //@formatter:on
    }

    fun showStations(stations: List<StationItem>?) {
        setRefreshing(false)
        // Replaces the whole list, and the full notify below redraws every row.
        stationsListAdapter.stations = stations
        stationsListAdapter.notifyDataSetChanged()
    }

    //endregion

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // Only found views are cached, so an id that is not found is looked up again on each call.
        // The cache is cleared in onDestroy.
        return viewCache!![id] ?: view?.let { it.findViewById<View>(id) }?.also { viewCache!![id] = it }
    }


}
