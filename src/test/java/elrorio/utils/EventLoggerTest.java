/*
 * Reads EventLogger's private static events list by reflection and checks what the app puts into
 * it. MetroMapActivity logs a view event, and MainScreen reports its trip tab to the
 * ContentTracker log. The list must stop growing at 51 events. It is cleared before each test
 * because it is static and outlives test instances.
 */
package elrorio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elrorio.model.AnalyticsEvent;
import elrorio.newviews.AppTestRule;
import elrorio.newviews.ElroRio;
import elrorio.newviews.MainScreen;
import elrorio.newviews.MetroMapActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    private List<AnalyticsEvent> events;

    @Before
    @SuppressWarnings("unchecked")
    public void keptEvents() throws Exception {
        Field field = EventLogger.class.getDeclaredField("events");
        field.setAccessible(true);
        events = (List<AnalyticsEvent>) field.get(null);
        events.clear();
    }

    /**
     * Polls up to 100 times at 10 ms, about one second in all, and returns quietly on timeout so
     * the assertions that follow report the failure.
     */
    private void waitForSize(int size) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < size; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void screensTrackTheirViewsAndActions() throws Exception {
        Robolectric.setupActivity(MainScreen.class);
        Robolectric.setupActivity(MetroMapActivity.class);
        waitForSize(1);
        assertEquals("view_map_activity", events.get(0).getName());
        boolean trackedTrip = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContentTracker")) {
            trackedTrip |= item.msg.contains("trip (TripFragment)");
        }
        assertTrue(trackedTrip);
    }

    @Test
    public void keepsAtMost51Events() throws Exception {
        for (int i = 0; i < 60; i++) {
            ElroRio.tracker.logEvent(new AnalyticsEvent("event " + i, null, null, null, null, null));
            // Each event is awaited before the next is sent, which keeps their order. The wait
            // target stops at 51 because the list never grows past that.
            waitForSize(Math.min(i + 1, 51));
        }
        // Gives any late additions past the cap time to show up before the size is checked.
        Thread.sleep(100);
        assertEquals(51, events.size());
        // Index 50 holds "event 50", so after 60 logs the list keeps events 0 to 50 and drops 51
        // to 59 rather than the oldest.
        assertEquals("event 50", events.get(50).getName());
    }
}
