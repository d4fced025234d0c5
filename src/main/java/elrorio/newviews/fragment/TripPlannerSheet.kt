/*
 * Shows a bottom sheet where the user picks a start and an end station from a list that filters as
 * they type, then passes the chosen names and codes to a listener. onViewCreated sets up the list,
 * binds the two fields and then subscribes to the station stream; each list that arrives becomes
 * both the full list and the one on screen. Tapping a row fills whichever field has focus and
 * keeps the station code in that field's tag. Submitting checks those tags and the field texts
 * against the loaded stations before calling the listener, or the target fragment when no listener
 * was passed. Views are looked up through a per-id cache that is emptied in onDestroyView.
 */
package elrorio.newviews.fragment

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import elrorio.data.StationItem
import elrorio.feedback.ClickHandler
import elrorio.newviews.ElroRio
import elrorio.newviews.R

class TripPlannerSheet() : BottomSheetDialogFragment(), ClickHandler {

    /**
     * Delegates to the no-arg constructor, so the listener is set only when this constructor is
     * used; a sheet the system recreates reports to its target fragment instead.
     */
    constructor(listener: TripSearchListener) : this() {
        this.listener = listener
    }
    interface TripSearchListener {
        fun onTripRequested(fromName: String, toName: String, fromCode:  String, toCode: String)
    }

    /**
     * Null when the sheet was built with the no-arg constructor, in which case submitTrip falls
     * back to the target fragment.
     */
    private var listener : TripSearchListener ? = null

    lateinit var et_from : EditText
    lateinit var et_to : EditText
    lateinit var button_go : Button

    lateinit var stationsListAdapter: StationsListAdapter
    /**
     * The full, unfiltered station list, null until the first emission; filterStations,
     * showAllStations and submitTrip all read from it rather than from the adapter.
     */
    private var stations: List<StationItem>? = null
    /**
     * Created on first use; it may hold null entries for ids that were not found.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Set once the sheet has been expanded, so later taps skip the behavior lookup.
     */
    private var sheetExpanded: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater?.inflate(R.layout.layout_bottom_sheet_trip_planner, container, false)

        // This sets the minHeight of the bottomSheet
        if (v != null) {
            // Falls back to -1 when the activity or its display metrics are unavailable.
            val height = activity?.resources?.displayMetrics?.heightPixels ?: -1
            v.minimumHeight = height
        }

        return v
    }

    override fun onClick(view: View) {
        // The adapter position indexes the list currently shown, which may be filtered, so the
        // station is read from the adapter's list and not from the full list.
        val recyclerView = getCachedView(R.id.bottom_recycler) as RecyclerView?
        val pos = recyclerView?.getChildAdapterPosition(view)

        val stationsList = stationsListAdapter.stations
        if (pos != null) {
            if (pos >= 0 && stationsList!!.size >= pos) {
                val stationName= stationsList[pos].name
                if (stationName != null) {
                    // The start field is filled when it has focus or when neither field has it;
                    // the end field is filled only when it alone has focus.
                    if (et_from.hasFocus() || !et_to.hasFocus()){
                        et_from.setText(SpannableStringBuilder.valueOf(stationName))
                        // The code kept in the tag is what submitTrip sends; typing into the field
                        // does not clear it, which is why submitTrip also matches the text against
                        // station names.
                        et_from.tag = stationsList[pos].code
                    } else if (et_to.hasFocus()) {
                        et_to.setText(SpannableStringBuilder.valueOf(stationName))
                        et_to.tag = stationsList[pos].code
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A touch on the title's left drawable calls dismiss()
        (getCachedView(R.id.tv_trip_planner_title) as TextView?) ?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    //if touch is on the left drawable then
                    if (event.x < ((v as TextView).paddingLeft + v.compoundDrawables[0].bounds.width())) {
                        dismiss()
                    }
                }
                // Returning false lets the TextView handle the event as well.
                return false
            }
        })

        // Order matters: the adapter must exist before the text watchers or the station
        // subscription call into stationsListAdapter, which is lateinit.
        setupRecyclerView()
        bindViews()
        loadStations()
    }

    fun loadStations() {
        if (activity == null || activity!!.isFinishing) {
            dismiss()
        }
        val app = activity?.application as ElroRio
        // Stations are fetched on the io scheduler and delivered on the main thread so the adapter
        // is updated on the UI thread; each emission replaces the full list and shows it
        // unfiltered, dropping any current filter.
        app.contentManager?.stations?.subscribeOn(rx.schedulers.Schedulers.io())?.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())?.subscribe(object : rx.Observer<List<StationItem>> {
            override fun onNext(list: List<StationItem>?) {
                setStations(list)
                showStations(list)
            }

            override fun onError(throwable: Throwable?) {
                dismiss()
            }

            override fun onCompleted() {
            }
        })
    }

    fun bindViews() {

        // The fields and the button are found inside the trip planner layout container, not
        // directly under the root view.
        et_from = getCachedView(R.id.bottom_trip_planner_layout)!!.findViewById<EditText>(R.id.et_from)
        et_to = getCachedView(R.id.bottom_trip_planner_layout)!!.findViewById<EditText>(R.id.et_to)
        button_go = getCachedView(R.id.bottom_trip_planner_layout)!!.findViewById<Button>(R.id.button_go)

        // Used to clear the text fields when the 'X' is touched and draw the suggestions
        val etTouch = object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if ((v as EditText).compoundDrawables == null ||
                            v.compoundDrawables[2] == null) {
                    } else {
                        // Compares the touch's raw x with the field's right edge minus the width
                        // of the right (clear) drawable; clearing the text fires the text watcher,
                        // which shows all stations again.
                        if (event.rawX >= (v.right - v.compoundDrawables[2].bounds.width())) {
                            v.setText("")
                        }
                    }
                    // Runs on every press, so a tap expands the sheet and refreshes the list for
                    // this field.
                    onFieldTapped(v)
                }
                // Returning false lets the EditText still take focus and place the cursor.
                return false
            }

        }
        et_to.setOnTouchListener(etTouch)
        et_from.setOnTouchListener(etTouch)

        // When the text field changed then filter the stations by text
        val etFromTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Empty text shows the full list and removes the clear icon; any text filters the
                // list and shows the icon.
                if (sequence == null || sequence.length < 1) {
                    showAllStations()
                    et_from.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                } else {
                    filterStations(sequence)
                    et_from.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_clear_black_18dp,0)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        }
        val etToTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (sequence == null || sequence.length < 1) {
                    showAllStations()
                    et_to.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                } else {
                    filterStations(sequence)
                    et_to.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_clear_black_18dp,0)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        }

        et_from.addTextChangedListener(etFromTextWatcher)
        et_to.addTextChangedListener(etToTextWatcher)

        button_go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitTrip()
            }
        })
    }

    fun onFieldTapped(view: EditText) {
        expandBottomSheet()
        // Uses the same rule as the text watchers, so the list matches the tapped field's current
        // text.
        if (view.text == null || view.text.length == 0) {
            showAllStations()
        } else {
            filterStations(view.text)
        }
        // Focus decides which field onClick fills with the next picked station.
        view.requestFocus()
    }

    fun setStations(list: List<StationItem>?) {
        stations = list
    }

    fun setupRecyclerView() {
        // The adapter starts with a null list until the first station emission arrives.
        stationsListAdapter = StationsListAdapter(null, this)

        (getCachedView(R.id.bottom_recycler) as RecyclerView).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = stationsListAdapter
        }
    }

    fun showAllStations() {
        stationsListAdapter.stations = stations
        stationsListAdapter.notifyDataSetChanged()
    }

    fun showStations(list: List<StationItem> ?) {
        stationsListAdapter.stations = list
        stationsListAdapter.notifyDataSetChanged()
    }

    fun filterStations(sequence: CharSequence) {
        // A case-insensitive substring match: typing "ce" keeps both "Central" and "Place"; when
        // stations is still null the result is null.
        val newList = stations?.filter {
            it.name!!.contains(sequence, ignoreCase = true)
        }
        stationsListAdapter.stations = newList
        stationsListAdapter.notifyDataSetChanged()
    }

    fun expandBottomSheet() {
        if (!sheetExpanded) {
            try {
                // The sheet content's parent carries the CoordinatorLayout params that hold the
                // BottomSheetBehavior.
                val params = (view!!.parent as View).layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>?
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
                sheetExpanded = true
            } catch (e: Exception) {
                // Any failure, such as a null view or a failed cast, leaves the flag false, so the
                // next tap tries again.
                sheetExpanded = false
                e.printStackTrace()
            }
        }
    }

    /**
     * Nothing happens when both texts are equal or either tag is missing; otherwise each text must
     * exactly match a loaded station name, and the first one that fails shows a toast.
     */
    fun submitTrip() {
        val from = et_from.text
        val to = et_to.text
        val fromCode = et_from.tag as String?
        val toCode = et_to.tag as String?

        if (from!!.toString() == to!!.toString() || fromCode == null || toCode == null) { } else {
            val fromStation: StationItem? = stations?.firstOrNull { it.name == from.toString() }
            if (fromStation == null) {
                Toast.makeText(context, "Please tap on a station", Toast.LENGTH_SHORT).show()
            } else {
                val toStation: StationItem? = stations?.firstOrNull { it.name == to.toString() }
                if (toStation == null) {
                    Toast.makeText(context, "Please tap on a station", Toast.LENGTH_SHORT).show()
                } else {
                    (listener ?: targetFragment as TripSearchListener?)?.onTripRequested(from.toString(), to.toString(), fromCode, toCode)
                }
            }
        }
    }

    /**
     * Clears the view cache
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view under the fragment's root view and caches it by id
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // A cached null also reads as null here, so an id that was not found is looked up again on
        // every call.
        return viewCache?.get(id) ?: run {
            val foundView = view?.findViewById<View>(id)
            viewCache?.put(id, foundView)
            return@run foundView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps a recreated view from being served views of the destroyed one.
        clearViewCache()
    }
}
