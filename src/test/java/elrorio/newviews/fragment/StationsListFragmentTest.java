/*
 * Tests the stations tab. It checks that every station is listed once, sorted by name, and that a
 * joined station's row shows all its line colours. Tapping that row starts the host activity with
 * the joined codes and shows the foreground overlay. The test then starts that same intent to
 * check it hosts NextTrainFragment with the station's name as subtitle. A separate test makes the
 * stations load fail and checks for the snackbar and a stopped spinner.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import elrorio.data.StationItem;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.MainScreen;
import elrorio.newviews.R;
import elrorio.newviews.SimpleActivityToHostFragment;
import elrorio.newviews.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationsListFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    @Test
    public void listsEveryStationOnceByNameAndTapOpensItsNextTrains() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        ((BottomNavigationView) screen.findViewById(ViewIds.Id.bottom_navigation)).setSelectedItemId(R.id.menu_stations);
        ShadowLooper.idleMainLooper();
        final StationsListFragment fragment = (StationsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        AppTestRule.waitFor(() -> fragment.stationsListAdapter.getItemCount() > 0);

        List<String> names = new ArrayList<>();
        for (StationItem station : fragment.stationsListAdapter.getStations()) {
            names.add(station.getName());
        }
        // A TreeSet sorts by String order and drops duplicates. Equality with the shown list
        // therefore proves the names are both sorted and unique.
        List<String> sorted = new ArrayList<>(new java.util.TreeSet<>(names));
        assertEquals(sorted, names);
        // 102 station codes, four of them pairs at one station
        assertEquals(98, names.size());

        int position = names.indexOf("Metro Center");
        RecyclerView recycler = fragment.getView().findViewById(R.id.recycler);
        // The row at that position is bound only once it is scrolled into view, so the holder
        // lookup below can find it.
        recycler.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        // red, blue, orange and silver
        assertEquals(4, ((ViewGroup) row.findViewById(R.id.layout_color)).getChildCount());

        row.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleActivityToHostFragment.class.getName(), intent.getComponent().getClassName());
        // The tapped station passes both of its codes, joined with a comma.
        assertEquals("A01,C01", intent.getStringExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey()));
        // After the tap the foreground overlay view is shown over the list.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(ViewIds.Id.view_foreground_screen).getVisibility());

        // Starts the captured intent itself, so the test checks what the tap would really open.
        SimpleActivityToHostFragment host = Robolectric.buildActivity(SimpleActivityToHostFragment.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NextTrainFragment);
        assertEquals("Metro Center", ((Toolbar) host.findViewById(ViewIds.Id.toolbar)).getSubtitle());
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // failContent makes the getStations content call fail before the tab is opened.
        AppTestRule.failContent("getStations");
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        final StationsListFragment fragment = NewsFragmentTest.showTab(screen, R.id.menu_stations);
        AppTestRule.waitFor(() -> NextTrainFragmentTest.snackbarText(fragment) != null);
        assertEquals("Failed to find results. Pull to refresh to try again", NextTrainFragmentTest.snackbarText(fragment));
        // The failure path must turn the spinner off as well as show the message.
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}
