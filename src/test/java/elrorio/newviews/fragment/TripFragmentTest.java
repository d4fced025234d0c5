/*
 * Drives the trip planner bottom sheet of MainScreen under Robolectric. The sheet filters its
 * station list by typed text, a tapped row fills the focused field, and Go starts
 * RouteDetailsActivity with both stations' names and codes. openSheet and pick are shared by the
 * first three tests, which first wait until the sheet's adapter holds all 98 stations. Further
 * tests check when Go starts nothing, that the sheet still works after the activity is recreated,
 * and how long the map image's hint overlay stays visible.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import elrorio.newviews.AppTestRule;
import elrorio.newviews.MainScreen;
import elrorio.newviews.MetroMapActivity;
import elrorio.newviews.R;
import elrorio.newviews.RouteDetailsActivity;
import elrorio.newviews.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    private static TripPlannerSheet openSheet(MainScreen screen) throws Exception {
        screen.findViewById(ViewIds.Id.button_trip_planner).performClick();
        // Runs the work posted by the click, so the sheet is in the fragment manager before it is
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        final TripPlannerSheet sheet = (TripPlannerSheet) screen.getSupportFragmentManager().findFragmentByTag("plannerBottomSheet");
        // The list fills in asynchronously; 98 is the full, unfiltered count that later assertions
        // compare against.
        AppTestRule.waitFor(() -> sheet.stationsListAdapter.getItemCount() == 98);
        return sheet;
    }

    // Types into the field, then taps the first station the list shows.
    private static void pick(TripPlannerSheet sheet, EditText field, String typed) throws Exception {
        // Focus comes first because a tapped row fills whichever field has focus, not the field
        // whose text was set.
        field.requestFocus();
        field.setText(typed);
        final RecyclerView recycler = sheet.getView().findViewById(R.id.bottom_recycler);
        // The filtered rows are laid out later, so this waits for row 0 to exist before clicking
        // it.
        AppTestRule.waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void sheetFiltersFillsTheFocusedFieldAndGoOpensTheRoute() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        TripPlannerSheet sheet = openSheet(screen);

        sheet.getEt_from().setText("GROVE");
        // Filtering ignores case: "GROVE" matches "Shady Grove" and nothing else. An empty text
        // brings back all 98 stations.
        assertEquals(1, sheet.stationsListAdapter.getItemCount());
        assertEquals("Shady Grove", sheet.stationsListAdapter.getStations().get(0).getName());
        sheet.getEt_from().setText("");
        assertEquals(98, sheet.stationsListAdapter.getItemCount());

        // Only a prefix is typed, so the full names asserted below come from the tapped rows, not
        // from the typed text.
        pick(sheet, sheet.getEt_from(), "shady");
        pick(sheet, sheet.getEt_to(), "rossl");
        assertEquals("Shady Grove", sheet.getEt_from().getText().toString());
        assertEquals("Rosslyn", sheet.getEt_to().getText().toString());

        sheet.button_go.performClick();
        // The shadow records each started intent, and this call takes the next one from that
        // record.
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteDetailsActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Shady Grove", route.getStringExtra("station_from_name"));
        assertEquals("Rosslyn", route.getStringExtra("station_to_name"));
        // The codes A15 and C05 travel with the tapped stations, since neither is ever typed.
        assertEquals("A15", route.getStringExtra("station_from_code"));
        assertEquals("C05", route.getStringExtra("station_to_code"));

        // a touch on the clear icon empties the field
        EditText to = sheet.getEt_to();
        // The touch is a single ACTION_DOWN two pixels inside the right edge, where the clear icon
        // sits; no ACTION_UP is needed to empty the field.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, to.getRight() - 2, 5, 0));
        assertEquals("", to.getText().toString());
    }

    @Test
    public void goNeedsTwoTappedDifferentStations() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        TripPlannerSheet sheet = openSheet(screen);
        pick(sheet, sheet.getEt_from(), "Shady Grove");
        pick(sheet, sheet.getEt_to(), "Shady Grove");
        sheet.button_go.performClick();
        // With the same station at both ends, Go does nothing at all: it starts no activity and
        // shows no toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        pick(sheet, sheet.getEt_to(), "Rosslyn");
        // typed over after the tap: the code stays, the name no longer matches a station
        sheet.getEt_from().setText("Shady");
        sheet.button_go.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Please tap on a station", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sheetRecreatedByTheSystemStillOpensTheRoute() throws Exception {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        openSheet(controller.get());
        // as after rotating the device
        controller.recreate();
        MainScreen screen = controller.get();
        final TripPlannerSheet sheet = (TripPlannerSheet) screen.getSupportFragmentManager().findFragmentByTag("plannerBottomSheet");
        // The restored sheet loads its station list again before it can be picked from.
        AppTestRule.waitFor(() -> sheet.stationsListAdapter.getItemCount() == 98);
        pick(sheet, sheet.getEt_from(), "Shady Grove");
        pick(sheet, sheet.getEt_to(), "Rosslyn");
        sheet.button_go.performClick();
        assertEquals(RouteDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapOpensTheMetroMapAndTheHintShowsForTheFirstTwoOpens() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        // Each pass opens the map once, then switches to another tab and back so the trip tab is
        // shown anew. The overlay must be visible before each of the two opens.
        for (int open = 0; open < 2; open++) {
            assertEquals(View.VISIBLE, screen.findViewById(ViewIds.Id.tv_map_overlay).getVisibility());
            screen.findViewById(ViewIds.Id.iv_map).performClick();
            assertEquals(MetroMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            NewsFragmentTest.showTab(screen, R.id.menu_stations);
            NewsFragmentTest.showTab(screen, R.id.menu_trip);
        }
        // After two opens the overlay stays hidden when the trip tab is shown again.
        assertEquals(View.GONE, screen.findViewById(ViewIds.Id.tv_map_overlay).getVisibility());
    }
}
