/*
 * Starts MainScreen under Robolectric and checks that each bottom navigation item swaps in its
 * fragment. A stored due time in the preferences drives the rating prompt. When the time is past,
 * the dialog shows and its positive button opens the store page and moves the due time forward.
 * With no stored time, no dialog appears and a future time is written instead.
 */
package elrorio.newviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import elrorio.newviews.fragment.AlertsFragment;
import elrorio.newviews.fragment.FavoriteStationsList;
import elrorio.newviews.fragment.NewsFragment;
import elrorio.newviews.fragment.StationsListFragment;
import elrorio.newviews.fragment.TripFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Preference key for the time, in epoch milliseconds, at which the rating prompt is next due;
     * the tests compare it with System.currentTimeMillis.
     */
    private static final String NEXT_RATE_KEY = "elrorio.newviews.PREF_NEXT_RATE_DIALOG_TIME";

    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    private static Fragment shownFragment(MainScreen screen) {
        // Fragment transactions are committed asynchronously; running the main looper first lets
        // findFragmentById see the new fragment.
        ShadowLooper.idleMainLooper();
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void eachBottomItemShowsItsFragment() {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        assertTrue(shownFragment(screen) instanceof TripFragment);
        BottomNavigationView navigation = screen.findViewById(ViewIds.Id.bottom_navigation);
        // Five items, one for each fragment checked below.
        assertEquals(5, navigation.getMenu().size());

        navigation.setSelectedItemId(R.id.menu_stations);
        assertEquals(StationsListFragment.class, shownFragment(screen).getClass());
        navigation.setSelectedItemId(R.id.menu_favorite_stations);
        assertTrue(shownFragment(screen) instanceof FavoriteStationsList);
        navigation.setSelectedItemId(R.id.menu_news);
        assertTrue(shownFragment(screen) instanceof NewsFragment);
        navigation.setSelectedItemId(R.id.menu_alerts);
        assertTrue(shownFragment(screen) instanceof AlertsFragment);
        navigation.setSelectedItemId(R.id.menu_trip);
        assertTrue(shownFragment(screen) instanceof TripFragment);
    }

    @Test
    public void dueRatingPromptShowsDialogAndYesOpensStorePage() {
        // A time of 1 ms after the epoch is long past, so the prompt is due at start; commit
        // writes it before the activity reads it.
        ElroRio.instance.getPreferences().edit().putLong(NEXT_RATE_KEY, 1L).commit();
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        ShadowLooper.idleMainLooper();
        DialogFragment rating = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("rating");
        AlertDialog dialog = (AlertDialog) rating.getDialog();
        assertTrue(dialog.isShowing());

        // The positive button both starts the store page and writes a later due time, both checked
        // below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=elrorio.newviews", store.getDataString());
        // the next prompt is six weeks away
        assertTrue(ElroRio.instance.getPreferences().getLong(NEXT_RATE_KEY, 0) > System.currentTimeMillis());
    }

    @Test
    public void ratingPromptNotDueShowsNothing() {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        ShadowLooper.idleMainLooper();
        // With no stored time, no dialog fragment is added under the "rating" tag.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("rating"));
        // the first start only schedules the prompt a week out
        assertTrue(ElroRio.instance.getPreferences().getLong(NEXT_RATE_KEY, 0) > System.currentTimeMillis());
    }
}
