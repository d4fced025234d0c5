package elrorio.newviews;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import elrorio.data.ContentManager;
import elrorio.stub.FeedServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Makes the device folder that DatabaseManager and AppConfig write to, as a device has it, and
 * points the app at the stand-in server with the shipped data.
 */
public class AppTestRule extends ExternalResource {
    private FeedServer feedServer;
    private Thread.UncaughtExceptionHandler crashHandler;
    private final List<Throwable> crashes = new ArrayList<>();

    @Override
    protected void before() throws IOException {
        new File("/data/data/elrorio.newviews/databases").mkdirs();
        feedServer = FeedServer.startForApp(new File("stubs/data"));
        crashHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @Override
    protected void after() {
        feedServer.stop();
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);
        // an uncaught error on the main thread ends the app on a device
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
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

    /**
     * Makes the app's ContentManager answer the named calls with a failed load.
     */
    public static void failContent(String... methods) throws Exception {
        Field field = ElroRio.class.getDeclaredField("contentManager");
        field.setAccessible(true);
        final ContentManager content = (ContentManager) field.get(ElroRio.instance);
        final List<String> failing = Arrays.asList(methods);
        field.set(ElroRio.instance, Proxy.newProxyInstance(ContentManager.class.getClassLoader(), new Class<?>[]{ContentManager.class},
                (proxy, method, args) -> failing.contains(method.getName())
                        ? rx.Observable.error(new IOException("load failed")) : method.invoke(content, args)));
    }

    /**
     * Whether a shown view under root has exactly this text.
     */
    public static boolean showsText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
