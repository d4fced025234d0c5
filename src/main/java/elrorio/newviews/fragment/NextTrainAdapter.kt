/*
 * Adapter that shows next-train entries in a RecyclerView. The given trains are sorted by group,
 * and groupTrains then places a blank row and a header row of column labels before each group's
 * first train. The view holders bind every row the same way, and each row's click goes to one
 * shared ClickHandler.
 */
package elrorio.newviews.fragment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import elrorio.data.NextTrain
import elrorio.feedback.ClickHandler
import elrorio.newviews.R
import java.util.LinkedList

class NextTrainAdapter(): RecyclerView.Adapter<TrainViewHolder>() {
    /**
     * Column labels used to fill the header row that groupTrains places before each group.
     */
    object TrainLabels {
        val lineLabel = "Line"
        val carsLabel = "Cars"
        val destinationLabel = "Destination"
        val minutesLabel = "Minutes"
    }

    var trains: Array<NextTrain>? = null
        private set
    var clickListener: ClickHandler? = null
        private set

    constructor(trains: Array<NextTrain>?, clickListener: ClickHandler) : this() {
        setTrains(trains)
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainViewHolder = createTrainViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: TrainViewHolder, position: Int) {
        bindTrain(holder, position)
    }
    override fun getItemCount() = trains?.size ?: 0

    fun bindTrain(h: TrainViewHolder, position: Int) = h.bind(trains!![position])

    /**
     * The array is sorted in place, so the caller's array is reordered too; compareValues orders a
     * null group before any non-null one, and the stable sort keeps the order of trains within a
     * group.
     */
    fun setTrains(trains: Array<NextTrain>?) {
        trains?.also {
            if (it.size > 1) {
                it.sortWith(Comparator<NextTrain> { n1, n2 -> compareValues(n1.group, n2.group) })
            }
        }
        this.trains = trains
        // The stored array holds the grouped rows, so positions count the blank and header rows as
        // well as the trains.
        this.trains = groupTrains(this.trains)
    }

    /**
     * The input must already be sorted by group, because a new block starts whenever the group
     * differs from the previous train's group. For example, groups A, A, B give seven rows: blank,
     * header, A, A, blank, header, B. A null or empty array returns null, which makes getItemCount
     * 0.
     */
    fun groupTrains(train: Array<NextTrain>?): Array<NextTrain>? {
        if (train != null && train.isNotEmpty()) {
            val groupedTrains = LinkedList<NextTrain>()

            var previousGroup: String? = null
            for (i in train.indices)  {
                val t = train[i]
                // every new group starts with a blank row followed by a header row
                if (i == 0 || !t.group.equals(previousGroup)) {
                    groupedTrains.add(NextTrain(null, null, null, null, null, null))
                    groupedTrains.add(NextTrain(TrainLabels.carsLabel, null, TrainLabels.destinationLabel, null, TrainLabels.lineLabel, TrainLabels.minutesLabel))
                    previousGroup = t.group
                }

                groupedTrains.add(t)
            }

            return groupedTrains.toTypedArray()
        }

        return null
    }

    /**
     * As in the news adapter, a click passes the row view rather than its position, and does
     * nothing while clickListener is null.
     */
    fun createTrainViewHolder(parent: ViewGroup?, viewType: Int): TrainViewHolder {
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.next_train_list_item, parent, false)

        v.setOnClickListener { clickListener?.onClick(v) }
        return TrainViewHolder(v)
    }
}
