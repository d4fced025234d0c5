/*
 * Shows the upcoming trains for one station, with a menu to mark the station as a favorite or get
 * directions to it. The station's code and name come from the hosting activity's intent extras in
 * onAttach, and every later request uses them. refreshData asks contentManager for the trains on
 * an IO thread. showNextTrains then fills NextTrainAdapter on the main thread and restarts auto
 * refresh. The menu is chosen from the current favorite set, and toggling a favorite invalidates
 * the menu so onCreateOptionsMenu reads that set again.
 */
package elrorio.newviews.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import elrorio.data.NextTrains
import elrorio.data.StationItem
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import elrorio.newviews.ViewIds.Id
import java.util.Locale

class NextTrainFragment : AutoRefreshFragment() {
    private val tag: String = NextTrainFragment::class.java.simpleName

    //region interface ClickHandler
    override fun onItemSelected(t: Int?) {
        // do not support clicking the detail rows
    }

    //endregion

    val stationName: String? get() = stationName_

    //region properties

    private lateinit var nextTrainAdapter: NextTrainAdapter
    /**
     * May hold several codes joined by commas, for example "A01,C01". The favorite check and the
     * toggle each split it and handle every code on its own.
     */
    private var stationCode: String? = null
    private var stationName_: String? = null
    /**
     * Kept apart from subscriptions so that a rebuilt menu cancels only the previous favorites
     * lookup.
     */
    private var menuSubscription: Subscription? = null

    //endregion

    //region fragment lifecycle callbacks
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Extras come from the activity's intent, not from fragment arguments. Without extras, or
        // without these keys, the fields stay null.
        val extras: Bundle?= activity?.intent?.extras
        if (extras != null) {
            // StationsListFragment.openStationDetail writes both keys, with the code as a
            // comma-joined list.
            stationCode = extras.get(NextTrainFragment.ExtrasKeys.stationCodeKey()) as String?
            stationName_ = extras.get(NextTrainFragment.ExtrasKeys.stationNameKey()) as String?
        }
    }

    override fun initViews() {
        // The adapter starts with no trains until showNextTrains supplies them. The fragment is
        // its click handler, and its onItemSelected ignores taps.
        nextTrainAdapter = NextTrainAdapter(null, this)
        // findCachedView returns null before the fragment's view exists, and a null result makes
        // this cast throw, so this runs only once the view is created.
        val stationTrainsRecyclerView = this.findCachedView(Id.recycler) as RecyclerView
        with(stationTrainsRecyclerView) {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(SelectedItemDecoration())
            adapter = nextTrainAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Marks the fragment as having a menu, so the host calls onCreateOptionsMenu.
        setHasOptionsMenu(true)
        super.onActivityCreated(savedInstanceState)
        // onAttach runs earlier in the fragment lifecycle, so stationName already holds the extra
        // or null.
        trackContent("Next train from " + stationName, "NextTrainFragment")
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // A menu made again drops the favorites still on their way to the one it replaces.
        menuSubscription?.unsubscribe()
        // Reads favoriteStations on an IO thread and inflates on the main thread. If there is no
        // activity or contentManager is null, nothing subscribes and no menu is inflated.
        menuSubscription = activity
                ?.application
                .let { (it as ElroRio).contentManager }
                ?.favoriteStations
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object: Observer<Set<String>> {
                    override fun onNext(stationsSet: Set<String>) {
                        // With stationCode "A01,C01" and a favorite set of {"C01"}, one code
                        // matches, so the favorite variant of the menu is used. A null code counts
                        // as not a favorite.
                        val isThisStationFavorite = stationCode?.let { it.split(",").any { stationsSet.contains(it) } } ?: false
                        if (isThisStationFavorite) {
                            inflater?.inflate(R.menu.stationlist_menu_favorite, menu)
                        } else {
                            inflater?.inflate(R.menu.stationlist_menu, menu)
                        }
                    }
                    override fun onCompleted() {
                        // Ignored.
                    }
                    override fun onError(e: Throwable?) {
                        // Without the favorites the station shows as not a favorite.
                        inflater?.inflate(R.menu.stationlist_menu, menu)
                    }
                })
        menuSubscription?.let { subscriptions.add(it) }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // Any other item, or a null one, does nothing, yet the method still returns true and
        // reports it as handled.
        when (menuItem?.itemId) {
            R.id.menu_favorites -> toggleFavorites()
            R.id.menu_directions -> openDirections()
        }
        return true
    }
    //endregion

    //region helper methods

    fun showNextTrains(nextTrains: NextTrains?) {
        setRefreshing(false)
        // Null trains reach the adapter as null, and the full notify below redraws every row.
        nextTrainAdapter.setTrains(nextTrains?.trains)
        nextTrainAdapter.notifyDataSetChanged()
        // the next load comes 20 s after this one, while the screen is active
        startAutoRefresh()
    }

    //endregion

    override fun refreshData() {
        // When offline, the snackbar is shown but the request still runs. A later onNext dismisses
        // the snackbar if data arrives.
        if (ElroRio.instance.isNetworkConnected.not()) {
            showSnackbar(view, getString(R.string.noNetworkAvailable))
        }
        setRefreshing(true)
        activity
                ?.application
                .let { (it as ElroRio).contentManager }
                ?.getNextTrains(stationCode)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object: Observer<NextTrains>{
                    override fun onNext(t: NextTrains?) {
                        dismissSnackbar()
                        showNextTrains(t)
                    }
                    override fun onCompleted() {}
                    override fun onError(e: Throwable?) {
                        Log.e(tag, "onError", e)
                        // Clears the spinner that was set before the request, because
                        // showNextTrains will not run on this path.
                        setRefreshing(false)
                        showSnackbar(view, "Failed to find results. Pull to refresh to try again")
                    }
                })
                ?.let { subscriptions.add(it) }
    }

    private fun openDirections() {
        activity
                ?.application
                .let { (it as ElroRio).contentManager }
                ?.stationsMap
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object: Action1<Map<String, StationItem>> {
                    override fun call(t: Map<String, StationItem>) {
                        // Looks up the station by its name, not its code. A missing entry, or a
                        // missing lat or lon, ends the chain quietly, with no URL and no tracking.
                        // Locale.US keeps the decimal point in the coordinates: a lat of -22.9 and
                        // a lon of -43.2 format as "-22.900000,-43.200000".
                        t.get(this@NextTrainFragment.stationName)
                            ?.takeIf { it.lat != null && it.lon != null }
                            ?.let { String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&destination_place_id=%s&destination=%f,%f"
                                , stationName, it.lat, it.lon) }
                            ?.let {
                                trackContent("direction to " + stationName, "NextTrainFragment")
                                openUrlInCustomTab(it)
                            }
                    }
                }, Action1<Throwable> { Log.e(tag, "onError", it) })
                ?.let { subscriptions.add(it) }
    }

    private fun toggleFavorites() {
        // The callable runs on the IO thread and starts a toggle for each comma-separated code.
        // The toggle observables are subscribed without a scheduler. invalidateOptionsMenu then
        // runs on the main thread, which leads to onCreateOptionsMenu and a fresh read of the
        // favorites.
        Observable.fromCallable {
            stationCode?.split(",")?.forEach {
                activity
                    ?.application
                    .let { (it as ElroRio).contentManager }
                    ?.run { toggleStationFavoriteStatus(it)?.subscribe() }
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { activity?.invalidateOptionsMenu() }
                ?.let { subscriptions.add(it) }
    }

    /**
     * Maps view ids to views found under the fragment's root. It is created lazily on the first
     * lookup.
     */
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

        // Only views that are found get stored, so an id that is not found is searched again on
        // the next call.
        return viewCache!![id] ?: view?.let { it.findViewById<View>(id) }?.also { viewCache!![id] = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearViewCache()
    }

    /**
     * The key strings are shared with StationsListFragment, which writes these extras onto the
     * intent it starts.
     */
    object ExtrasKeys {
        //@formatter:off
        fun stationCodeKey(): String { return stationCode }
        fun stationNameKey(): String { return stationName }

        private val stationCode = "station_code"
        private val stationName = "station_name"
        //@formatter:on
    }
}
