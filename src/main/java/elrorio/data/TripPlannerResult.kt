package elrorio.data

/**
 * What the trip planner computed for two stations: the itineraries, best first.
 */
data class TripPlannerResult(
        val fromStation: StationItem,
        val toStation: StationItem,
        val itineraries: List<List<TravelItinerary>>
)
