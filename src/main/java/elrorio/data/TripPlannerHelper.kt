package elrorio.data

import android.content.Context

/**
 * Plans routes over the MetroMap's station adjacency.
 */
class TripPlannerHelper(val context: Context, val testMode: Boolean, val metroMap: MetroMap) {

    fun getTravelItineraries(fromName: String, toName: String): List<TravelItinerary> {
        return getTravelItinerariesList(fromName, toName).firstOrNull() ?: emptyList()
    }

    fun getTravelItinerariesList(fromName: String, toName: String): List<List<TravelItinerary>> {
        return emptyList()
    }

    fun getTripPlannerResult(fromStation: StationItem, toStation: StationItem): TripPlannerResult {
        return TripPlannerResult(fromStation, toStation, getTravelItinerariesList(fromStation.name, toStation.name))
    }
}
