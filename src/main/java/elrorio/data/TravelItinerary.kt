/*
 * Holds start and end stations, a station path and routes; only routes can be reassigned.
 */
package elrorio.data

data class TravelItinerary(
        val from: StationItem,
        val to: StationItem,
        val path: Array<StationItem>,
        var routes: Array<Route>
)
