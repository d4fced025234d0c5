/*
 * Starts the app at SplashScreen under Robolectric and polls the looper until the splash starts
 * its next activity. It then builds MainScreen from that intent, lets background loads settle, and
 * prints the visible view tree with ids and texts.
 */
package elrorio.newviews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. Starts the app from SplashScreen in Robolectric, with the
 * stand-in server serving stubs/data, follows it to MainScreen and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Polls every 100 ms, running posted main-thread work, until the splash starts an
        // activity; unlike waitFor this loop has no time limit.
        while (next == null) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("SplashScreen started " + next.getComponent().getShortClassName());
        // MainScreen is built from the splash screen's own intent, so it gets whatever extras that
        // intent carries.
        Activity screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        // One second for background loads, then the looper delivers their results before printing.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Prints visible views depth first, two spaces deeper per level; a hidden view and all its
     * children are skipped.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view whose id isn't positive prints no resource name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
