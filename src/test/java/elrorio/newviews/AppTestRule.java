package elrorio.newviews;

import org.junit.rules.ExternalResource;

import java.io.File;

/**
 * Makes the device folder that DatabaseManager and AppConfig write to, as a device has it.
 */
public class AppTestRule extends ExternalResource {
    @Override
    protected void before() {
        new File("/data/data/elrorio.newviews/databases").mkdirs();
    }
}
