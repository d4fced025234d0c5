/*
 * Tests the alerts tab of MainScreen. It covers the rows built from the test feed, the no_alerts
 * snackbar for empty feeds, and the failure snackbar with the spinner stopped. It also checks the
 * plain IncidentsToAlerts mapping from incidents to alert items. The tests reuse showTab from
 * NewsFragmentTest and snackbarText from NextTrainFragmentTest, so their tab switching and
 * snackbar reading behave the same in every test class.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import elrorio.data.AlertItem;
import elrorio.data.WMATAIncident;
import elrorio.data.WMATAIncidents;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.MainScreen;
import elrorio.newviews.R;
import elrorio.stub.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsOneRowPerRailIncident() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        AlertsFragment alerts = NewsFragmentTest.showTab(screen, R.id.menu_alerts);
        final RecyclerView recycler = alerts.getView().findViewById(R.id.recycler);
        // The rows are bound asynchronously, so the test polls until the recycler holds the two
        // rows that the feed for the test run yields.
        AppTestRule.waitFor(() -> recycler.getChildCount() == 2);
        View first = recycler.getChildAt(0);
        assertEquals("RD;", ((TextView) first.findViewById(R.id.tv_headline)).getText().toString());
        // The date uses the same "dd MMM, yyyy" pattern as the mapping test at the bottom.
        assertEquals("16 Dec, 2026", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("Blue/Orange/Silver Lines: Expect residual delays after an earlier train malfunction at Rosslyn.",
                ((TextView) recycler.getChildAt(1).findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void noIncidentsShowsTheNoAlertsMessage() throws Exception {
        File data = folder.newFolder();
        // Both feeds are written empty: an incidents object with an empty Incidents array and an
        // empty alerts array. With nothing to list, the fragment falls back to the no_alerts
        // string.
        Files.write(new File(data, "incidents.json").toPath(), "{\"Incidents\": []}".getBytes());
        Files.write(new File(data, "alerts.json").toPath(), "[]".getBytes());
        // startForApp serves the folder written above. The finally stops the server even if an
        // assertion fails.
        FeedServer server = FeedServer.startForApp(data);
        try {
            MainScreen screen = Robolectric.setupActivity(MainScreen.class);
            final AlertsFragment alerts = NewsFragmentTest.showTab(screen, R.id.menu_alerts);
            AppTestRule.waitFor(() -> NextTrainFragmentTest.snackbarText(alerts) != null);
            assertEquals(screen.getString(R.string.no_alerts), NextTrainFragmentTest.snackbarText(alerts));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // Appends missing/ to the configured base URL so the incidents request fails.
        System.setProperty("elrorio.wmata.url", System.getProperty("elrorio.wmata.url") + "missing/");
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        final AlertsFragment alerts = NewsFragmentTest.showTab(screen, R.id.menu_alerts);
        AppTestRule.waitFor(() -> NextTrainFragmentTest.snackbarText(alerts) != null);
        assertEquals("Failed to find results. Pull to refresh to try again", NextTrainFragmentTest.snackbarText(alerts));
        // The failure path must also turn off the pull-to-refresh spinner, not just show the
        // message.
        assertFalse(((SwipeRefreshLayout) alerts.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void incidentBecomesAnAlertWithItsLinesDateAndDescription() {
        // The expected date string below is formatted from this same Date in the default zone, so
        // the assertion holds in any time zone.
        Date updated = new Date(1797411600000L);
        // One incident: date, description "Delays", id "id-1", type "Delay", lines "RD; GR;". Each
        // field except the id is checked on the resulting alert.
        WMATAIncidents incidents = new WMATAIncidents(new WMATAIncident[]{new WMATAIncident(updated, "Delays", "id-1", "Delay", "RD; GR;")});
        // The call takes the incidents and an empty AlertItem array and returns exactly one alert
        // for the one incident.
        AlertItem[] alerts = AlertsFragment.IncidentsToAlerts.INSTANCE.call(incidents, new AlertItem[0]);
        assertEquals(1, alerts.length);
        assertEquals("RD; GR;", alerts[0].getAreaAffected());
        assertEquals("Delay", alerts[0].getType());
        assertEquals(new java.text.SimpleDateFormat("dd MMM, yyyy").format(updated), alerts[0].getDatesString());
        assertEquals(updated, alerts[0].getStartDate());
        assertEquals("Delays", alerts[0].getDescription());
    }
}
