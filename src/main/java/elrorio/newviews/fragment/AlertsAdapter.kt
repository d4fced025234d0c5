/*
 * Feeds an array of alert items to a RecyclerView, inflating one list-item view per row and
 * sending every row click to the handler given at construction. The array can be swapped later
 * through setAlerts, which leaves the redraw to the caller.
 */
package elrorio.newviews.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import elrorio.data.AlertItem
import elrorio.feedback.ClickHandler
import elrorio.newviews.R

class AlertsAdapter() : RecyclerView.Adapter<AlertViewHolder>() {

    private var alerts: Array<AlertItem>? = null
    var clickListener: ClickHandler? = null
        private set

    constructor(alerts: Array<AlertItem>?, clickHandler: ClickHandler) : this() {
        this.alerts = alerts
        this.clickListener = clickHandler
    }

    override fun getItemCount(): Int {
        // A null array counts as zero rows, so the list stays empty until data arrives.
        return alerts?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.alerts_list_item,
                parent, false)
        view.setOnClickListener(View.OnClickListener {
            clickListener?.onClick(it)
        })
        return AlertViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, so alerts is non-null whenever
        // this runs.
        holder.bind(alerts!![position])
    }

    fun setAlerts(newAlerts: Array<AlertItem>?) {
        alerts = newAlerts;
    }
}
