/*
 * Opens RouteDetailsActivity for a pair of stations given by name and code, then waits for the
 * background load. It checks the duration and fare text and the per-leg views with their route
 * wording. It also checks that rebinding a leg doesn't add rows, that a path station opens its
 * next-trains screen, and that the map menu item opens the metro map. An unknown destination shows
 * the no-route snackbar.
 */
package elrorio.newviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrorio.data.TravelItinerary;
import elrorio.newviews.fragment.NextTrainFragment;
import elrorio.newviews.view.RouteDetailsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailsActivityTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    private static RouteDetailsActivity open(String fromName, String fromCode, String toName, String toCode) {
        // Both ends are passed by name and by code, under the literal keys the activity reads.
        Intent intent = new Intent(ElroRio.instance, RouteDetailsActivity.class)
                .putExtra("station_from_name", fromName).putExtra("station_from_code", fromCode)
                .putExtra("station_to_name", toName).putExtra("station_to_code", toCode);
        return Robolectric.buildActivity(RouteDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsFareAndLegsAndAPathStationOpensItsNextTrains() throws Exception {
        final RouteDetailsActivity route = open("Shady Grove", "A15", "Rosslyn", "C05");
        final LinearLayout itineraries = route.findViewById(R.id.itineraryLayout);
        // Loading runs off the main thread; waitFor runs the looper until there are three children
        // (title plus two legs) and the fare panel shows.
        AppTestRule.waitFor(() -> itineraries.getChildCount() == 3
                && route.findViewById(R.id.stationToStationInformationLayout).getVisibility() == View.VISIBLE);
        assertEquals("Rail Time: 38 minutes", ((TextView) route.findViewById(R.id.tv_duration)).getText().toString());
        assertTrue(((TextView) route.findViewById(R.id.tv_railFare)).getText().toString().contains("Off Peak hours:  $3.85"));

        // one itinerary: an empty title, then a view per leg, the first expanded
        assertEquals("", ((TextView) itineraries.getChildAt(0)).getText().toString());
        RouteDetailsView firstLeg = (RouteDetailsView) itineraries.getChildAt(1);
        RouteDetailsView secondLeg = (RouteDetailsView) itineraries.getChildAt(2);
        assertTrue(((TextView) firstLeg.findViewById(ViewIds.Id.tv_line_details)).getText().toString()
                .startsWith("Take RD line train towards Glenmont"));
        // A leg with several routes lists each on its own line joined by OR, and a blank line
        // follows before the rest, hence the split on two newlines.
        assertEquals("Take BL line train towards Franconia-Springfield\nOR\nTake OR line train towards Vienna\nOR\nTake SV line train towards Ashburn",
                ((TextView) secondLeg.findViewById(ViewIds.Id.tv_line_details)).getText().toString().split("\n\n")[0]);
        assertEquals(View.VISIBLE, firstLeg.findViewById(ViewIds.Id.layout_expanding_panel).getVisibility());
        LinearLayout path = secondLeg.findViewById(ViewIds.Id.layout_path_stations);
        // Five rows, one per station from Metro Center to Rosslyn.
        assertEquals(5, path.getChildCount());
        // bound again, the leg still shows each station once
        TravelItinerary leg = ElroRio.instance.getContentManager().getTravelItinerariesList("Shady Grove", "Rosslyn", false).toBlocking().first().get(0).get(1);
        // Rebinding with a freshly planned leg; the count staying 5 shows the old rows are
        // replaced, not appended to.
        secondLeg.setItinerary(leg, true, false);
        assertEquals(5, path.getChildCount());

        // Metro Center, first stop of the second leg, in its last route column
        LinearLayout metroCenterRow = (LinearLayout) path.getChildAt(0);
        // The last child of the row is the clicked column; it starts the next-trains host with
        // both Metro Center codes.
        metroCenterRow.getChildAt(metroCenterRow.getChildCount() - 1).performClick();
        Intent nextTrains = shadowOf(route).getNextStartedActivity();
        assertEquals(SimpleActivityToHostFragment.class.getName(), nextTrains.getComponent().getClassName());
        assertEquals("A01,C01", nextTrains.getStringExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey()));

        ((Toolbar) route.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_show_map, 0);
        // The map menu item opens MetroMapActivity.
        assertEquals(MetroMapActivity.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRouteShowsTheSnackbar() throws Exception {
        final RouteDetailsActivity route = open("Shady Grove", "A15", "Atlantis", "Z99");
        // The snackbar isn't in the itinerary layout, so the whole window is searched until it
        // shows.
        AppTestRule.waitFor(() -> AppTestRule.showsText(route.getWindow().getDecorView(), "Could not find a route between these stations"));
    }
}
