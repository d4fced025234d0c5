/*
 * Plans trips through the app's ContentManager, blocking on the first emission of each observable.
 * The tests check how a trip splits into legs where the rider changes lines, the routes offered on
 * each leg, and direction by the terminal ahead. They also check that the leg's lines are those
 * linking its stations, not every line at them, and that unknown or equal stations give no
 * itinerary.
 */
package elrorio.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elrorio.newviews.ElroRio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerHelperTest {

    private static List<TravelItinerary> plan(String from, String to) {
        // Blocks on the observable and takes its first emission, the list of legs for one trip.
        return ElroRio.instance.getContentManager().getTravelItineraries(from, to, true).toBlocking().first();
    }

    private static String names(StationItem[] path) {
        StringBuilder names = new StringBuilder();
        for (StationItem station : path) {
            // Joins names with ", " and no separator before the first, to match the literal
            // strings asserted below.
            names.append(names.length() == 0 ? "" : ", ").append(station.getName());
        }
        return names.toString();
    }

    @Test
    public void tripWithAChangeGivesTwoLegsThroughContentManager() {
        List<TravelItinerary> legs = plan("Shady Grove", "Rosslyn");
        assertEquals(2, legs.size());
        assertEquals("Shady Grove", legs.get(0).getFrom().getName());
        assertEquals("Metro Center", legs.get(0).getTo().getName());
        // Fifteen stations, counting both ends, from Shady Grove to Metro Center on Red.
        assertEquals(15, legs.get(0).getPath().length);
        assertArrayEquals(new Route[]{new Route("RD", "Glenmont")}, legs.get(0).getRoutes());
        // the shared track west of Metro Center: every line that serves it
        assertEquals("Metro Center, McPherson Square, Farragut West, Foggy Bottom-GWU, Rosslyn", names(legs.get(1).getPath()));
        assertArrayEquals(new Route[]{new Route("BL", "Franconia-Springfield"), new Route("OR", "Vienna"), new Route("SV", "Ashburn")},
                legs.get(1).getRoutes());

        List<List<TravelItinerary>> itineraries = ElroRio.instance.getContentManager()
                .getTravelItinerariesList("Shady Grove", "Rosslyn", true).toBlocking().first();
        // The list form gives every itinerary; its first one's second leg has the same path length
        // as the single plan's.
        assertEquals(legs.get(1).getPath().length, itineraries.get(0).get(1).getPath().length);
    }

    @Test
    public void sameLineTripIsOneLegTowardsTheTerminalAhead() {
        List<TravelItinerary> legs = plan("Dupont Circle", "Glenmont");
        assertEquals(1, legs.size());
        assertArrayEquals(new Route[]{new Route("RD", "Glenmont")}, legs.get(0).getRoutes());
        // Run the other way, the same line is shown towards the opposite terminal, Shady Grove.
        assertArrayEquals(new Route[]{new Route("RD", "Shady Grove")}, plan("Glenmont", "Dupont Circle").get(0).getRoutes());
    }

    @Test
    public void legFollowsTheLineThatLinksItsStations() {
        // Blue serves Smithsonian, L'Enfant Plaza and Pentagon, but only Yellow runs L'Enfant Plaza - Pentagon
        List<TravelItinerary> legs = plan("Smithsonian", "Pentagon City");
        assertEquals(2, legs.size());
        assertEquals("L'Enfant Plaza", legs.get(0).getTo().getName());
        assertArrayEquals(new Route[]{new Route("BL", "Downtown Largo"), new Route("OR", "New Carrollton"), new Route("SV", "Downtown Largo")},
                legs.get(0).getRoutes());
        assertArrayEquals(new Route[]{new Route("YL", "Huntington")}, legs.get(1).getRoutes());
    }

    @Test
    public void unknownOrEqualStationsGiveNoItinerary() {
        assertTrue(plan("Shady Grove", "Atlantis").isEmpty());
        assertTrue(plan("Rosslyn", "Rosslyn").isEmpty());
        StationItem station = ElroRio.instance.getContentManager().getStationsMap().toBlocking().first().get("Rosslyn");
        // One station object on both ends, asked through getTripPlanner, gives an empty list
        // rather than a zero-length trip.
        assertTrue(ElroRio.instance.getContentManager().getTripPlanner(station, station, true).toBlocking().first().getItineraries().isEmpty());
    }
}
