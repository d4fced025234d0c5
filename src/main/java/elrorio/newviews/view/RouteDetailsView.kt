/*
 * A LinearLayout that displays one travel itinerary: origin and destination names, a text summary
 * of the alternative routes, and a grid of station rows colored by each route's line. Each call to
 * bindItinerary fills the cached child views and rebuilds the station rows from scratch.
 * setItinerary stores the margin and tutorial flags before binding, and the tutorial flag only has
 * an effect if it is set before the bind. One shared click listener opens and closes the expanding
 * panel and keeps its next arrow angle between calls. onMeasure reads addTopMargin on every
 * measure pass.
 */
package elrorio.newviews.view

import android.annotation.SuppressLint
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import elrorio.data.COLORS
import elrorio.data.TravelItinerary
import elrorio.newviews.R
import elrorio.newviews.ViewIds
import java.util.HashMap

class RouteDetailsView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var showPathImmediately = false

    var canShowNextTrainTutorial = false

    /**
     * Created on first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {

        if(viewCache == null){
            viewCache = HashMap()
        }

        // A stored null comes back as null here, so ids that were not found are searched again on
        // every call.
        var view = viewCache!!.get(id)

        if(view == null){
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view
    }
    
    var addTopMargin = true

    fun bindItinerary(itinerary: TravelItinerary){

        val transition = LayoutTransition()
        // CHANGE_DISAPPEARING is turned off only on API levels strictly above JELLY_BEAN; older
        // levels keep every default transition type.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        }

        layoutTransition = transition

        (findCachedView(ViewIds.Id.tv_from) as TextView).text = itinerary.from.name
        (findCachedView(ViewIds.Id.tv_to) as TextView).text = itinerary.to.name

        (findCachedView(ViewIds.Id.layout_from_to_to) as LinearLayout).setOnClickListener(clickListener)
        (findCachedView(ViewIds.Id.iv_expand) as ImageView).setOnClickListener(clickListener)

        val routeInfo = StringBuilder()
        val routeCount = itinerary.routes.size

        for((i, r) in itinerary.routes.withIndex()){
            // With routes A towards X and B towards Y this yields "Take A line train towards
            // X\nOR\nTake B line train towards Y"; the last route gets no separator.
            routeInfo.append("Take ${r.lineCode} line train towards ${r.trainTowards}${if (i == routeCount -1) "" else "\nOR\n"}")
        }

        if(canShowNextTrainTutorial){
            routeInfo.append("\n\n Tap on a station to see the next trains")
        }

        // The text is empty only when there are no routes and the tutorial flag is off.
        if(routeInfo.length > 0){
            (findCachedView(ViewIds.Id.tv_line_details) as TextView).visibility = View.VISIBLE
            (findCachedView(ViewIds.Id.tv_line_details) as TextView).text = routeInfo
        } else{
            (findCachedView(ViewIds.Id.tv_line_details) as TextView).visibility = View.GONE
        }

        val inflater = LayoutInflater.from(context)

        val pathItemCount = itinerary.path.size

        // One horizontal row per station, with one column per alternative route, in place of any
        // rows from an earlier bind
        (findCachedView(ViewIds.Id.layout_path_stations) as LinearLayout).removeAllViews()
        // An empty path gives the range 0..-1, so no rows are added.
        for(p in 0 .. (pathItemCount-1)){

            val layout = LinearLayout(context)

            layout .apply {
                orientation = LinearLayout.HORIZONTAL
            }

            for((i, r) in itinerary.routes.withIndex()){
                val item = itinerary.path[p]

                @SuppressLint("InflateParams")
                val stationItem = inflater.inflate(R.layout.route_details_station_item, null, false)

                // Only the last route column shows the station name
                if(i == itinerary.routes.size -1){
                    (stationItem.findViewById<TextView>(ViewIds.Id.tv_station) as TextView).text = item.name
                }

                // The last station has no connecting line below it
                if(p == pathItemCount -1){
                    stationItem.findViewById<View>(ViewIds.Id.decor_line).visibility = View.GONE
                }

                // A line code that determineLineColor does not recognise falls back to dark gray.
                val color = ContextCompat.getColor(context, COLORS.RD.determineLineColor(r.lineCode)?.colorValue ?: R.color.dark_gray)
                (stationItem.findViewById<ImageView>(ViewIds.Id.decor_dot) as ImageView).background.setColorFilter(PorterDuffColorFilter(color,PorterDuff.Mode.SRC_ATOP))
                stationItem.findViewById<View>(ViewIds.Id.decor_line).setBackgroundColor(color)
                stationItem.tag = item

                layout.addView(stationItem)
            }

            (findCachedView(ViewIds.Id.layout_path_stations) as LinearLayout).addView(layout)
        }

        // Posted so it runs after this bind finishes. Because the listener toggles, each bind with
        // the flag set flips the panel once.
        post(Runnable {
            if(showPathImmediately){
                clickListener.onClick(null)
            }
        })
    }

    // Toggles the expanding panel and rotates the expand arrow accordingly
    var clickListener: View.OnClickListener = object: View.OnClickListener{

        // Alternates between 180 and 0. A value of 180 means the next click opens the panel and
        // turns the arrow to 180; a value of 0 closes the panel and turns the arrow back.
        private var nextRotation = 180f

        override fun onClick(view: View?) {
            ObjectAnimator.ofFloat(findCachedView(ViewIds.Id.iv_expand) as ImageView, "rotation",nextRotation).start()
            (findCachedView(ViewIds.Id.layout_expanding_panel) as LinearLayout).visibility = if(nextRotation > 0) View.VISIBLE else View.GONE
            // 180 becomes 0 and 0 becomes 180.
            nextRotation = if(nextRotation > 0) (nextRotation - 180f) else (nextRotation + 180f)
        }
    }

    fun setData(itinerary: TravelItinerary){
        bindItinerary(itinerary)
    }

    /**
     * The top-margin flag is only read later, in onMeasure.
     */
    fun setItinerary(itinerary: TravelItinerary, canShowTopMargin: Boolean, canShowNextTrainTutorial: Boolean){
        this.addTopMargin = canShowTopMargin
        this.canShowNextTrainTutorial = canShowNextTrainTutorial
        setData(itinerary)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cast requires a LinearLayout parent's layout params. When addTopMargin is false, the
        // existing margin is left as it is rather than reset.
        val params = layoutParams as LinearLayout.LayoutParams

        if(addTopMargin){
            params.topMargin = resources.getDimension(R.dimen.route_margin).toInt()
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
