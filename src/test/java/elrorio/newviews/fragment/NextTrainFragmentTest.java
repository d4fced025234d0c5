/*
 * Tests the next-train screen hosted by SimpleActivityToHostFragment. It checks how predictions
 * are grouped into rows and the 20-second auto refresh, including how a manual refresh and
 * stopping the activity affect that timer. It also checks the error snackbar, the maps directions
 * intent, a menu rebuilt while favourites are pending, and the adapter's grouping. Refresh delays
 * are advanced in ShadowLooper virtual time, while short real sleeps let network loads post their
 * results. The static helpers here are also used by other test classes.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import elrorio.data.NextTrain;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.ElroRio;
import elrorio.newviews.R;
import elrorio.newviews.SimpleActivityToHostFragment;
import elrorio.newviews.ViewIds;
import elrorio.stub.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NextTrainFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static SimpleActivityToHostFragment openNextTrains(String codes, String name) {
        return nextTrainsController(codes, name).get();
    }

    /**
     * Builds the host intent naming the next-train fragment, with subtitle, station codes and name
     * as extras. setup() then runs the activity through create, start and resume.
     */
    static ActivityController<SimpleActivityToHostFragment> nextTrainsController(String codes, String name) {
        Intent intent = new Intent(ElroRio.instance, SimpleActivityToHostFragment.class)
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getNextTrainFragment())
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getToolbarSubtitle(), name)
                .putExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey(), codes)
                .putExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationNameKey(), name);
        return Robolectric.buildActivity(SimpleActivityToHostFragment.class, intent).setup();
    }

    /**
     * Idles the main looper for the given seconds, then lets the loads it started finish.
     */
    static void idleAndSettle(long seconds) throws Exception {
        // Virtual time first triggers any delayed refresh. Then three rounds of a 200 ms real
        // sleep and an idle give the load it started time to post back.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
    }

    static String snackbarText(SnackbarFragment fragment) {
        Snackbar snackbar = fragment.getSnackbar();
        // Returns null while the fragment has no snackbar. Otherwise it reads the text view by the
        // design library's snackbar_text id.
        return snackbar == null ? null : ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void showsTheStationsTrainsGroupedAndRefreshesEvery20Seconds() throws Exception {
        File data = folder.newFolder();
        // The stub is copied into a temporary folder so the test can overwrite it later without
        // touching the shared stub.
        Files.copy(new File("stubs/data/predictions.json").toPath(), new File(data, "predictions.json").toPath());
        FeedServer server = FeedServer.startForApp(data);
        ActivityController<SimpleActivityToHostFragment> controller = nextTrainsController("A01,C01", "Metro Center");
        final NextTrainFragment fragment = (NextTrainFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final RecyclerView recycler = fragment.getView().findViewById(R.id.recycler);
        AppTestRule.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        // A one-element array so the anonymous observer can increment it. Counting starts after
        // the first load, so it counts reloads only.
        final int[] loads = {0};
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });

        NextTrain[] rows = ((NextTrainAdapter) recycler.getAdapter()).getTrains();
        // group 1: blank, header, four trains; group 2: blank, header, two trains
        assertEquals(10, rows.length);
        assertNull(rows[0].getCar());
        assertEquals("Cars", rows[1].getCar());
        assertEquals("3", rows[2].getMin());
        assertEquals("OR", rows[4].getLine());
        assertEquals("Cars", rows[7].getCar());
        assertEquals("BRD", rows[9].getMin());

        AppTestRule.waitFor(() -> recycler.getChildCount() >= 3);
        // the header row carries the tag that draws the blue line; a train row shows its line as a dot
        assertEquals("Cars", recycler.getChildAt(1).getTag());
        View trainRow = recycler.getChildAt(2);
        assertEquals(View.GONE, trainRow.findViewById(R.id.line).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) trainRow.findViewById(R.id.layout_color)).getChildCount());

        // 20 s later the list loads again and shows what the server has now
        Files.write(new File(data, "predictions.json").toPath(), "{\"Trains\": []}".getBytes());
        // At 19 s the refresh is not yet due, so the old ten rows must still be there.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(10, recycler.getAdapter().getItemCount());
        // The twentieth second makes the refresh due. It loads the emptied file, and that is the
        // first counted change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppTestRule.waitFor(() -> recycler.getAdapter().getItemCount() == 0);
        assertEquals(1, loads[0]);

        // a pull (the refresh listener runs refreshData) replaces the pending refresh: the next 20 s
        // bring one load, not two
        fragment.refreshData();
        AppTestRule.waitFor(() -> loads[0] == 2);
        idleAndSettle(20);
        assertEquals(3, loads[0]);

        // stopped (another screen on top), nothing loads; started again, the list loads 20 s later
        controller.pause().stop();
        // Forty seconds while stopped would cover two refreshes, yet the count stays at three.
        idleAndSettle(40);
        assertEquals(3, loads[0]);
        // Restarting arms the timer again, and 20 s later the fourth load arrives.
        controller.restart().resume();
        idleAndSettle(20);
        assertEquals(4, loads[0]);
        server.stop();
    }

    @Test
    public void serverErrorShowsTheSnackbar() throws Exception {
        // Appends missing/ to the base URL so the predictions request fails.
        System.setProperty("elrorio.wmata.url", System.getProperty("elrorio.wmata.url") + "missing/");
        SimpleActivityToHostFragment host = openNextTrains("A01", "Metro Center");
        final NextTrainFragment fragment = (NextTrainFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        AppTestRule.waitFor(() -> snackbarText(fragment) != null);
        assertEquals("Failed to find results. Pull to refresh to try again", snackbarText(fragment));
    }

    @Test
    public void directionsItemOpensTheMapsDirectionsForTheStation() throws Exception {
        Locale locale = Locale.getDefault();
        // a locale that writes decimals with a comma
        Locale.setDefault(Locale.GERMANY);
        try {
            SimpleActivityToHostFragment host = openNextTrains("A01,C01", "Metro Center");
            final Toolbar toolbar = host.findViewById(ViewIds.Id.toolbar);
            AppTestRule.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_directions) != null);
            toolbar.getMenu().performIdentifierAction(R.id.menu_directions, 0);
            AppTestRule.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent maps = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, maps.getAction());
            // The coordinates keep six decimals with a point even under the German locale. The
            // station name is passed as the place id.
            assertEquals("https://www.google.com/maps/dir/?api=1&destination_place_id=Metro Center&destination=38.898300,-77.028100",
                    maps.getDataString());
        } finally {
            // Restores the default locale so other tests keep theirs.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void directionsWithTheStationsUnreadableOpenNothing() throws Exception {
        // failContent makes the content call named getStationsMap fail, so no coordinates can be
        // found.
        AppTestRule.failContent("getStationsMap");
        SimpleActivityToHostFragment host = openNextTrains("A01,C01", "Metro Center");
        final Toolbar toolbar = host.findViewById(ViewIds.Id.toolbar);
        AppTestRule.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_directions) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_directions, 0);
        // One second plus the settle rounds is enough time for a start that should not happen.
        idleAndSettle(1);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void menuMadeAgainBeforeTheFavoritesArriveHoldsEachItemOnce() throws Exception {
        // Work scheduled on the IO scheduler is held by this TestScheduler until triggerActions,
        // so the menu can be rebuilt before that work delivers.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            SimpleActivityToHostFragment host = openNextTrains("A01,C01", "Metro Center");
            host.invalidateOptionsMenu();
            // The 20 ms idle lets the menu rebuild run while the held IO work is still pending.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            io.triggerActions();
            idleAndSettle(1);
            // After both the rebuild and the delayed work, the toolbar must hold its two items
            // once each, not duplicated.
            assertEquals(2, ((Toolbar) host.findViewById(ViewIds.Id.toolbar)).getMenu().size());
        } finally {
            // Restores the default scheduler hooks even if the test fails.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void groupsStartWithABlankAndAHeaderRow() {
        NextTrainAdapter adapter = new NextTrainAdapter();
        NextTrain[] trains = {train("2", "RD"), train("1", "BL"), train("2", "OR"), train("1", "SV")};
        // Input groups come in the order 2, 1, 2, 1. Group 1 (BL, SV) is laid out before group 2
        // (RD, OR), and each group is preceded by a blank row and a header row.
        adapter.setTrains(trains);
        NextTrain[] rows = adapter.getTrains();
        String[] lines = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            lines[i] = rows[i].getLine();
        }
        // groups in order, the trains of a group in their order
        assertEquals("[null, Line, BL, SV, null, Line, RD, OR]", java.util.Arrays.toString(lines));
        // An empty input gives null, not an empty array.
        assertNull(adapter.groupTrains(new NextTrain[0]));
    }

    private static NextTrain train(String group, String line) {
        // Every field except the group and line is fixed, and the car is null.
        return new NextTrain("8", null, "Glenmont", group, line, "4");
    }
}
