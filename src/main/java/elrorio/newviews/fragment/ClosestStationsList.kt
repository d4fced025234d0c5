/*
 * Lists the ten stations nearest the device. Once attached it builds a fused location client. On
 * start it reads the last known location, asking for fine location permission first if needed, and
 * pushes each non-null fix into a BehaviorSubject. refreshData combines that subject with the
 * content manager's stations through NearestStations, so the list is recomputed whenever a new
 * location or a new station list arrives. Nothing is shown until both have produced a value.
 */
package elrorio.newviews.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import elrorio.data.StationItem
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import elrorio.utils.LocationUtils
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.Subject

class ClosestStationsList : StationsListFragment(), OnSuccessListener<Location> {

    /**
     * A BehaviorSubject replays the latest location to each new subscriber, so a refresh that
     * subscribes after the fix arrived still receives it.
     */
    private val locationSubject: Subject<Location, Location> = BehaviorSubject.create<Location>()
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest


    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Each call reads the last known location once; no continuous updates are requested.
        fusedLocationClient.lastLocation.addOnSuccessListener(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        locationRequest = LocationRequest.create()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)
    }

    override fun onStart() {
        super.onStart()
        // startLocationUpdates assumes the permission; it is asked for first when missing.
        if (ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as when the request is interrupted, leaves location unread; the
        // request code is not checked.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        }
    }

    override fun onSuccess(location: Location?) {
        // A null last location, which the client returns when no fix is known, is dropped so the
        // combined stream never receives null.
        location?.let { locationSubject.onNext(location) }
    }

    // Sorts the stations by distance from the location and keeps the ten closest, with their distance filled in.
    object NearestStations : Func2<List<StationItem>, Location, ArrayList<StationItem>> {
        override fun call(stations: List<StationItem>, location: Location): ArrayList<StationItem> {
            var nearest = ArrayList<StationItem>(10)
            var closestStations = stations.sortedWith(object : Comparator<StationItem> {
                override fun compare(first: StationItem?, second: StationItem?): Int {
                    // A station with no coordinates is treated as lying at 0,0 and is sorted by
                    // its distance from that point.
                    var stationLoc = Location(first!!.name)
                    stationLoc.latitude = first.lat ?: 0.0
                    stationLoc.longitude = first.lon ?: 0.0

                    var station2Loc = Location(second!!.name)
                    station2Loc.latitude = second.lat ?: 0.0
                    station2Loc.longitude = second.lon ?: 0.0

                    return location.distanceTo(stationLoc).compareTo(location.distanceTo(station2Loc))
                }

            }).take(10)

            closestStations.forEach {
                // The distance text is set on a copy rather than on the item from the input list.
                val closeStation = it.copy()
                // The text has two leading spaces and a " miles" suffix around the value from
                // LocationUtils.
                closeStation.distanceInMiles = "  " + LocationUtils.distanceMiles(location.latitude, location.longitude,
                        it.lat ?: 0.0, it.lon ?: 0.0) + " miles"
                nearest.add(closeStation)
            }
            return nearest
        }

    }

    fun showClosestStations(narrowed: List<StationItem>) {
        // An empty list is still passed to showStations after the snackbar is shown.
        if (narrowed.isEmpty()) showSnackbar(view, getString(R.string.no_closest_stations))
        showStations(narrowed)
    }

    override fun refreshData() {
        val contentManager = (activity?.application as ElroRio).getContentManager()
        val merged = Observable.combineLatest(contentManager.getStations(), locationSubject,
                NearestStations)
        val sub = merged.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<StationItem>> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                setRefreshing(false)
                showSnackbar(view, "Failed to find results. Pull to refresh to try again")
            }

            override fun onNext(closestStations: List<StationItem>) {
                showClosestStations(closestStations)
            }


        })
        sub?.let { subscriptions.add(sub) }
    }

}
