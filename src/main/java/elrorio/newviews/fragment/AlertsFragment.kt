/*
 * Shows rail incidents as a list of alerts with pull-to-refresh. refreshData combines two streams
 * from the app's content manager and converts the incidents into alert items off the main thread.
 * It then hands each result to showAlerts on the main thread, which fills the adapter or shows a
 * snackbar when nothing came back. initViews must run before showAlerts, because it creates the
 * adapter that showAlerts writes to. Each subscription is kept in the inherited subscriptions
 * collection.
 */
package elrorio.newviews.fragment

import android.os.Bundle
import android.util.Log
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import elrorio.data.AlertItem
import elrorio.data.WMATAIncidents
import elrorio.newviews.ElroRio
import elrorio.newviews.R
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList

class AlertsFragment : AdFragment() {
    var logTag: String = AlertsFragment::class.java.simpleName
        private set
    lateinit var alertsAdapter: AlertsAdapter

    /**
     * @inheritDoc
     */
    override fun onItemSelected(position: Int?) {
    }

    // Turns the rail incidents into alert items; the alerts passed alongside are not used.
    object IncidentsToAlerts : Func2<WMATAIncidents, Array<AlertItem>, Array<AlertItem>> {
        override fun call(incidents: WMATAIncidents, alerts: Array<AlertItem>): Array<AlertItem> {
            val incidentsArray = incidents.incidents
            var array = ArrayList<AlertItem>(incidentsArray.size)
            // The display string holds the day, the short month name and the year, and the raw
            // Date is passed into the item alongside it.
            val sdf = SimpleDateFormat("dd MMM, yyyy")
            incidentsArray.forEach {
                array.add(AlertItem(it.linesAffected, null, it.incidentType,
                        sdf.format(it.dateUpdated), it.dateUpdated, null, it.description, null,
                        null, null))
            }
            return array.toTypedArray()
        }

    }

    fun showAlerts(array: Array<AlertItem>?) {
        setRefreshing(false)
        // An empty result only shows a snackbar, so the alerts already in the adapter stay on
        // screen.
        if (array == null || array.isNullOrEmpty()) {
            showSnackbar(view, getString(R.string.no_alerts))
        } else {
            alertsAdapter.setAlerts(array)
            alertsAdapter.notifyDataSetChanged()
        }
    }

    override fun refreshData() {
        // With no network a snackbar is shown, but the load still goes ahead.
        if (!ElroRio.instance.isNetworkConnected) {
            showSnackbar(view, getString(R.string.noNetworkAvailable))
        }
        // showAlerts, or a failed load, turns the loading indicator off again.
        setRefreshing(true)
        val incidents = (activity?.application as ElroRio).getContentManager()?.getWmataRailIncidents()
        val alerts = (activity?.application as ElroRio).getContentManager()?.getAlerts()
        // combineLatest emits only after both streams have produced a value, and again whenever
        // either one emits.
        val merged = Observable.combineLatest(incidents, alerts, IncidentsToAlerts).subscribeOn(Schedulers.io())
        val  sub = merged?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<Array<AlertItem>?> {
            override fun onError(e: Throwable?) {
                Log.e(logTag, "onError", e)
                setRefreshing(false)
                showSnackbar(view, "Failed to find results. Pull to refresh to try again")
            }

            override fun onCompleted() {
            }

            override fun onNext(items: Array<AlertItem>?) {
                showAlerts(items)
            }

        })
        sub?.let { subscriptions.add(sub) }
    }

    override fun initViews() {
        // The fragment itself is passed in as the click handler for every row.
        alertsAdapter = AlertsAdapter(null, this)

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = alertsAdapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackContent("alerts", "AlertsFragment")
    }
}
