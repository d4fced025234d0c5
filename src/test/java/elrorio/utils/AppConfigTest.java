/*
 * Checks how AppConfig loads config.json from the app's data directory and how ViewEventReporter
 * uses the result. Keys in a file already on the device override the defaults. A missing file is
 * written out and yields the default event log URL. A view event goes to the configured URL as one
 * GET request. Before each test the singleton is cleared by reflection and the file is deleted, so
 * getInstance loads everything anew.
 */
package elrorio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import elrorio.newviews.AppTestRule;
import elrorio.newviews.ElroRio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private static final File CONFIG = new File("/data/data/elrorio.newviews/config.json");

    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    @Before
    public void freshConfig() throws Exception {
        // Without nulling the cached singleton, the config read by an earlier test would be reused
        // and the file written here ignored.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Deleting a file that is not there just returns false, so this is fine on the first run.
        CONFIG.delete();
    }

    @Test
    public void deviceConfigOverridesTheDefaults() throws Exception {
        // The numeric 7 is read back as the string "7". minZoomScale is absent from the file and
        // falls back to 0.5, and a key known nowhere gives "".
        Files.write(CONFIG.toPath(), "{\"EVENT_LOG_URL\": \"http://127.0.0.1:9/log\", \"FEED\": 7}".getBytes());
        AppConfig.getInstance();
        assertEquals("http://127.0.0.1:9/log", AppConfig.getValue(AppConfig.eventLogUrl));
        assertEquals("7", AppConfig.getValue("FEED"));
        assertEquals("0.5", AppConfig.getValue(AppConfig.minZoomScale));
        assertEquals("", AppConfig.getValue("NO_SUCH_KEY"));
    }

    @Test
    public void rawConfigIsCopiedWhenTheDeviceHasNone() {
        AppConfig.getInstance();
        assertTrue(CONFIG.exists());
        assertEquals("http://id.citypaper.example/identity/event/logAction", AppConfig.getValue(AppConfig.eventLogUrl));
    }

    @Test
    public void viewEventGoesToTheConfiguredUrlAndARefusedDeviceIdIsSurvived() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the URL written to the config reads it back
        // through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 204 status with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Files.write(CONFIG.toPath(), ("{\"EVENT_LOG_URL\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/log\"}").getBytes());
        AppConfig.getInstance();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) ElroRio.instance.getSystemService(Context.TELEPHONY_SERVICE));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured so the test can require that a refused device id prints nothing.
        System.setOut(new PrintStream(printed));
        try {
            // Without the phone-state permission the device id can't be read. That call must
            // neither print nor send anything, and the single request expected below shows nothing
            // was sent.
            phone.setReadPhoneStatePermission(false);
            ViewEventReporter.logViewEvent(1, "map", 2, "station");
            assertEquals("", printed.toString());

            phone.setReadPhoneStatePermission(true);
            // The device id set here appears as s_vi in the expected query.
            phone.setDeviceId("3581");
            ViewEventReporter.logViewEvent(1, "map", 2, "station");
        } finally {
            System.setOut(out);
            server.stop(0);
        }
        assertEquals(Collections.singletonList("/log?&format=json&app=DCRider&s_vi=3581&event=View"
                + "&appObject.id=1&appObject.name=map&eventObject.id=2&eventObject.name=station"), received);
    }
}
