/*
 * Lists the stations whose codes appear in the set of favorite codes from the content manager.
 * refreshData combines the station list with that set through FavoriteStationsFilter. Every
 * emitted result goes to showFavoriteStations on the main thread. onStart triggers a refresh each
 * time the fragment starts.
 */
package elrorio.newviews.fragment

import elrorio.data.StationItem
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

class FavoriteStationsList : StationsListFragment() {

    // Keeps the stations whose own code or a joined station's code is among the favorites.
    object FavoriteStationsFilter : Func2<List<StationItem>, Set<String>, List<StationItem>> {
        override fun call(all: List<StationItem>, favorites: Set<String>): List<StationItem> {
            return all.filter {
                val station1 = it.stationTogether1
                val station2 = it.stationTogether2
                // A joined station also matches when a partner code is in the set, e.g. favorites
                // {"A"} keeps a station with code "B" whose stationTogether1 is "A".
                favorites.contains(it.code) ||
                        (station1 != null && favorites.contains(station1)) ||
                        (station2 != null && favorites.contains(station2))
            }
        }

    }

    fun showFavoriteStations(narrowed: List<StationItem>) {
        // With no matches a snackbar is shown, but the empty list is still passed on.
        if (narrowed.isEmpty()) showSnackbar(view, getString(R.string.no_favorite_stations))
        showStations(narrowed)
    }

    override fun refreshData() {
        val contentManager = (activity?.application as ElroRio).getContentManager()
        val merged = Observable.combineLatest(contentManager.getStations(), contentManager.getFavoriteStations(),
                FavoriteStationsFilter)
        val sub = merged.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<StationItem>> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                setRefreshing(false)
                showSnackbar(view, "Failed to find results. Pull to refresh to try again")
            }

            override fun onNext(favoriteStationItems: List<StationItem>) {
                showFavoriteStations(favoriteStationItems)
            }


        })
        sub?.let { subscriptions.add(sub) }
    }

    override fun onStart() {
        super.onStart()
        // Each start subscribes again and adds another entry to subscriptions.
        refreshData()
    }

}
