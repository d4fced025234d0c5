package elrorio.newviews;

import static org.junit.Assert.fail;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Makes the device folder that DatabaseManager and AppConfig write to, as a device has it.
 */
public class AppTestRule extends ExternalResource {
    @Override
    protected void before() {
        new File("/data/data/elrorio.newviews/databases").mkdirs();
    }

    /**
     * Lets background work finish and runs what it posted to the main thread, until the condition
     * holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // a little clock time too, for the frame callbacks (menus, layout)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 5 s");
    }
}
