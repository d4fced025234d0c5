/*
 * Tests favourite stations end to end. Tapping the star on a station with two codes stores both
 * codes and switches the icon, and the favourites tab then lists that station once. A favourite
 * added while MainScreen is stopped appears after it resumes. The FavoriteStationsFilter function
 * keeps stations matched by their own or their joined code. Favourites are read and written
 * through the content manager shared by the app, so a toggle made in one activity is seen in the
 * other.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import elrorio.data.StationItem;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.ElroRio;
import elrorio.newviews.MainScreen;
import elrorio.newviews.R;
import elrorio.newviews.SimpleActivityToHostFragment;
import elrorio.newviews.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStationsListTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    /**
     * Blocks for the first emitted set of favourite station codes.
     */
    private static Set<String> favorites() {
        return ElroRio.instance.getContentManager().getFavoriteStations().toBlocking().first();
    }

    @Test
    public void starTogglesEveryCodeAndFavoritesTabShowsTheStation() throws Exception {
        // Hosts NextTrainFragment for Metro Center, whose two codes are passed joined with a
        // comma.
        Intent intent = new Intent(ElroRio.instance, SimpleActivityToHostFragment.class)
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getNextTrainFragment())
                .putExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey(), "A01,C01")
                .putExtra(NextTrainFragment.ExtrasKeys.INSTANCE.stationNameKey(), "Metro Center");
        SimpleActivityToHostFragment host = Robolectric.buildActivity(SimpleActivityToHostFragment.class, intent).setup().get();
        final Toolbar toolbar = host.findViewById(ViewIds.Id.toolbar);
        AppTestRule.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_favorites) != null);
        MenuItem star = toolbar.getMenu().findItem(R.id.menu_favorites);
        // Icons are compared by the drawable resource they were created from, via shadowIcon.
        assertEquals(R.drawable.ic_star_border, shadowIcon(star));

        toolbar.getMenu().performIdentifierAction(R.id.menu_favorites, 0);
        // The toggle completes asynchronously. The set must end up with exactly both codes, not
        // just the first.
        AppTestRule.waitFor(() -> favorites().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("A01", "C01")), favorites());
        // The item is looked up again on every poll because rebuilding the menu replaces the
        // MenuItem.
        AppTestRule.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_favorites) != null
                && shadowIcon(toolbar.getMenu().findItem(R.id.menu_favorites)) == R.drawable.ic_star);

        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        ((BottomNavigationView) screen.findViewById(ViewIds.Id.bottom_navigation)).setSelectedItemId(R.id.menu_favorite_stations);
        ShadowLooper.idleMainLooper();
        final FavoriteStationsList list = (FavoriteStationsList) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Two favourite codes for one station still give a single row.
        AppTestRule.waitFor(() -> list.stationsListAdapter.getItemCount() == 1);
        assertEquals("Metro Center", list.stationsListAdapter.getStations().get(0).getName());
    }

    @Test
    public void refreshOnReturnIsNotDropped() throws Exception {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        ((BottomNavigationView) controller.get().findViewById(ViewIds.Id.bottom_navigation)).setSelectedItemId(R.id.menu_favorite_stations);
        ShadowLooper.idleMainLooper();
        final FavoriteStationsList list = (FavoriteStationsList) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits for a non-null list first, so that the count of zero below means "loaded and
        // empty", not "not loaded yet".
        AppTestRule.waitFor(() -> list.stationsListAdapter.getStations() != null);
        assertEquals(0, list.stationsListAdapter.getItemCount());

        // The favourite is added while the activity is stopped. The list must reload when it
        // starts again, or the new station never shows.
        controller.pause().stop();
        ElroRio.instance.getContentManager().toggleStationFavoriteStatus("E06").toBlocking().first();
        controller.start().resume();
        AppTestRule.waitFor(() -> list.stationsListAdapter.getItemCount() == 1);
        assertEquals("Fort Totten", list.stationsListAdapter.getStations().get(0).getName());
    }

    @Test
    public void filterKeepsStationsWhoseOwnOrJoinedCodeIsFavorite() {
        List<StationItem> all = ElroRio.instance.getContentManager().getStations().toBlocking().first();
        // F01 matches Gallery Place only through its joined code. A15 matches Shady Grove
        // directly.
        List<StationItem> kept = FavoriteStationStationsFilter(all, new HashSet<>(Arrays.asList("F01", "A15")));
        assertEquals(2, kept.size());
        // Gallery Place is stored under B01, its joined code is F01
        assertEquals("Gallery Pl-Chinatown", kept.get(0).getName());
        assertEquals("Shady Grove", kept.get(1).getName());
        // An empty favourite set keeps nothing.
        assertTrue(FavoriteStationStationsFilter(all, Collections.<String>emptySet()).isEmpty());
    }

    private static List<StationItem> FavoriteStationStationsFilter(List<StationItem> all, Set<String> favorites) {
        return FavoriteStationsList.FavoriteStationsFilter.INSTANCE.call(all, favorites);
    }

    /**
     * Fails if the item has no icon, then returns the resource id the icon drawable was created
     * from.
     */
    private static int shadowIcon(MenuItem item) {
        assertNotNull(item.getIcon());
        return org.robolectric.Shadows.shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
