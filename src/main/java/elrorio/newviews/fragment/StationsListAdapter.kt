/*
 * Binds a nullable list of stations to rows of the stations_list_item layout. Each tap on a row is
 * passed to the listener.
 */
package elrorio.newviews.fragment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import elrorio.data.StationItem
import elrorio.feedback.ClickHandler
import elrorio.newviews.R

class StationsListAdapter(var stations: List<StationItem>? = null, var listener: ClickHandler? = null) : RecyclerView.Adapter<StationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.stations_list_item, parent, false)
        // The listener receives the row's view rather than a position or a station.
        view.setOnClickListener { _ -> listener?.onClick(view) }
        return StationViewHolder(view)
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        holder.bind(stations!![position])
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so binding only happens once stations has been set.
        return stations?.size ?: 0
    }
}
