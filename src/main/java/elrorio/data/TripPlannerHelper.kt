package elrorio.data

import android.content.Context
import java.util.ArrayDeque

/**
 * Plans routes over the MetroMap's station adjacency. A route has the fewest stops; it is cut into
 * legs that each run as long as one line serves every station of it in a row, and each leg lists
 * every line that does, with the terminal it runs towards.
 */
class TripPlannerHelper(val context: Context, val testMode: Boolean, val metroMap: MetroMap) {

    /** The best itinerary: fewest stops, then fewest changes. Unknown or equal names give none. */
    fun getTravelItineraries(fromName: String, toName: String): List<TravelItinerary> {
        return getTravelItinerariesList(fromName, toName).firstOrNull() ?: emptyList()
    }

    /**
     * Alternatives are all the routes with the fewest stops, fewest changes first; routes that
     * ride the same legs count once.
     */
    fun getTravelItinerariesList(fromName: String, toName: String): List<List<TravelItinerary>> {
        val stations = metroMap.stationNameMap
        if (fromName == toName || !stations.containsKey(fromName) || !stations.containsKey(toName)) {
            return emptyList()
        }
        return shortestPaths(fromName, toName)
                .map { toLegs(it) }
                .distinctBy { legs -> legs.map { Triple(it.from.name, it.to.name, it.routes.toList()) } }
                .sortedBy { it.size }
    }

    fun getTripPlannerResult(fromStation: StationItem, toStation: StationItem): TripPlannerResult {
        return TripPlannerResult(fromStation, toStation, getTravelItinerariesList(fromStation.name, toStation.name))
    }

    // Every path with the fewest stops, found by a breadth-first search and walked back from the end.
    private fun shortestPaths(fromName: String, toName: String): List<List<String>> {
        val distance = HashMap<String, Int>()
        distance[fromName] = 0
        val queue = ArrayDeque<String>()
        queue.add(fromName)
        while (queue.isNotEmpty()) {
            val name = queue.poll()
            metroMap.stationNameMap[name]?.adjacentStations?.forEach {
                if (!distance.containsKey(it)) {
                    distance[it] = distance[name]!! + 1
                    queue.add(it)
                }
            }
        }
        if (!distance.containsKey(toName)) {
            return emptyList()
        }
        val paths = ArrayList<List<String>>()
        fun walkBack(name: String, tail: List<String>) {
            if (name == fromName) {
                paths.add(listOf(name) + tail)
                return
            }
            metroMap.stationNameMap[name]?.adjacentStations
                    ?.filter { distance[it] == distance[name]!! - 1 }
                    ?.forEach { walkBack(it, listOf(name) + tail) }
        }
        walkBack(toName, emptyList())
        return paths
    }

    // Cuts the path where no line serves the next station too; legs share their change station.
    private fun toLegs(path: List<String>): List<TravelItinerary> {
        val legs = ArrayList<TravelItinerary>()
        var start = 0
        while (start < path.size - 1) {
            var end = start + 1
            while (end < path.size - 1 && routes(path.subList(start, end + 2)).isNotEmpty()) {
                end++
            }
            val leg = path.subList(start, end + 1)
            legs.add(TravelItinerary(station(leg.first()), station(leg.last()),
                    leg.map { station(it) }.toTypedArray(), routes(leg).toTypedArray()))
            start = end
        }
        return legs
    }

    // The lines on which the stations follow one another, each towards the terminal ahead.
    private fun routes(leg: List<String>): List<Route> {
        return metroMap.linesMap.values.mapNotNull { line ->
            val order = line.stations?.map { it.name } ?: emptyList()
            val positions = leg.map { order.indexOf(it) }
            val step = positions[1] - positions[0]
            val follows = positions.all { it >= 0 } && (step == 1 || step == -1)
                    && positions.zipWithNext().all { (a, b) -> b - a == step }
            val terminal = if (step == 1) line.to else line.from
            if (follows && terminal != null) Route(line.lineCode, terminal.name) else null
        }.sortedBy { COLORS.valueOf(it.lineCode).ordinal }
    }

    private fun station(name: String): StationItem = metroMap.stationNameMap[name]!!
}
