/*
 * Tests the closest-stations screen and its NearestStations function. The screen test plants a
 * last-known GPS fix and opens the menu item. It checks that fine location is requested first and
 * that nothing is listed until the permission result arrives. After that, ten stations with miles
 * appear. The function test checks the order by distance, the cap of ten, the input list left
 * untouched, and a smaller input passing through whole.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;

import elrorio.data.StationItem;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.ElroRio;
import elrorio.newviews.MainScreen;
import elrorio.newviews.R;
import elrorio.newviews.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClosestStationsListTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    /**
     * Builds a GPS-provider Location at the given point, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void nearbyItemListsTheTenNearestStationsWithMiles() throws Exception {
        LocationManager locationManager = (LocationManager) ElroRio.instance.getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager returns this fix as the GPS last-known location. It is the
        // same point the directions test expects for Metro Center.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(38.8983, -77.0281));

        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        Toolbar toolbar = screen.findViewById(ViewIds.Id.toolbar);
        // The toolbar menu is created after setup, so the test polls until the closest item exists
        // before it triggers it.
        AppTestRule.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_closest) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_closest, 0);
        ShadowLooper.idleMainLooper();
        final ClosestStationsList list = (ClosestStationsList) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // no location before the user allows it
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, list.stationsListAdapter.getItemCount());
        shadowOf(ElroRio.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver a permission result by itself. The grant is set on the
        // shadow application, then the fragment's callback is called by hand with request code 1.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestRule.waitFor(() -> list.stationsListAdapter.getItemCount() > 0);

        List<StationItem> nearest = list.stationsListAdapter.getStations();
        assertEquals(10, nearest.size());
        assertEquals("Metro Center", nearest.get(0).getName());
        // The fix sits on Metro Center, so its distance rounds to 0.0. The format pads the number
        // with two leading spaces.
        assertEquals("  0.0 miles", nearest.get(0).getDistanceInMiles());
        assertEquals("Gallery Pl-Chinatown", nearest.get(1).getName());
        // The regex demands one digit before the point, so even the tenth station is under ten
        // miles away.
        assertTrue(nearest.get(9).getDistanceInMiles().matches("  \\d\\.\\d+ miles"));
    }

    @Test
    public void nearestStationsAreOrderedByDistanceAndCappedAtTen() {
        // toBlocking().first() blocks until the stations observable emits its first list.
        List<StationItem> all = ElroRio.instance.getContentManager().getStations().toBlocking().first();
        // Shady Grove, the end of the red line
        List<StationItem> nearest = ClosestStationsList.NearestStations.INSTANCE.call(all, at(39.1199, -77.1647));
        assertEquals(10, nearest.size());
        String[] redLineFromShadyGrove = {"Shady Grove", "Rockville", "Twinbrook", "North Bethesda", "Grosvenor-Strathmore"};
        for (int i = 0; i < redLineFromShadyGrove.length; i++) {
            assertEquals(redLineFromShadyGrove[i], nearest.get(i).getName());
        }
        double previous = -1;
        for (StationItem station : nearest) {
            // Reads the number by trimming the padding and taking the text before the first space,
            // e.g. "  0.0 miles" gives 0.0.
            double miles = Double.parseDouble(station.getDistanceInMiles().trim().split(" ")[0]);
            assertTrue(miles >= previous);
            previous = miles;
        }
        // the input list keeps its own, empty distances
        assertEquals("", all.get(0).getDistanceInMiles());
        // With only three stations in the input, all three come back even from a far-off point,
        // since ten is a cap, not a fixed size.
        assertEquals(3, ClosestStationsList.NearestStations.INSTANCE.call(all.subList(0, 3), at(0, 0)).size());
    }
}
