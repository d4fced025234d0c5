/*
 * Tests that the splash activity swaps its track views while it loads, then starts the main screen
 * and finishes itself. The first test also checks that the load leaves a non-empty database file.
 * The second test makes the database path unusable and checks that the main screen still opens.
 * Both tests wait through nextStarted. It sleeps in real time before it idles the main looper, so
 * that work running off the main thread has time to post back.
 */
package elrorio.newviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import elrorio.database.DatabaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    @Test
    public void swapsTracksThenOpensMainScreenAfterLoading() throws Exception {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();

        View track2 = splash.findViewById(ViewIds.Id.view_track2);
        View track4 = splash.findViewById(ViewIds.Id.view_track4);
        View track6 = splash.findViewById(ViewIds.Id.view_track6);
        Set<Integer> track4States = new HashSet<>();
        // Five samples about 120 ms apart. Each sample checks that track2 and track6 match and
        // that track4 differs from them.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(120);
            ShadowLooper.idleMainLooper();
            // track4 shows while track2 and track6 hide, and the other way round
            assertNotEquals(track4.getVisibility(), track2.getVisibility());
            assertEquals(track2.getVisibility(), track6.getVisibility());
            track4States.add(track4.getVisibility());
        }
        // Exactly two distinct track4 visibilities, so at least one swap was seen within the
        // samples.
        assertEquals(2, track4States.size());

        assertEquals(MainScreen.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The load must have written the database file at the app's database path.
        assertTrue(new File("/data/data/elrorio.newviews/databases/elrorioV4.db").length() > 0);
    }

    @Test
    public void aFailedLoadStillOpensTheMainScreen() throws Exception {
        // Clears the static mainDatabase field by reflection (set with a null target works on a
        // static field), so no database is held there when the splash starts.
        Field mainDatabase = DatabaseManager.class.getDeclaredField("mainDatabase");
        mainDatabase.setAccessible(true);
        mainDatabase.set(null, null);
        // a folder where the database file belongs: it can be neither copied nor opened
        File database = new File("/data/data/elrorio.newviews/databases/elrorioV4.db");
        database.delete();
        database.mkdir();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            assertEquals(MainScreen.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            // File.delete removes the directory only while it is empty, so later tests get the
            // path back free.
            database.delete();
        }
    }

    /**
     * Polls up to 40 times at 100 ms, about four seconds in all. It returns the first started
     * intent, or null if none was started in that time.
     */
    private static Intent nextStarted(SplashScreen splash) throws Exception {
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }
}
