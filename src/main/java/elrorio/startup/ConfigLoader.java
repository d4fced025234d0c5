/*
 * Runs startup work: reads an API key from a raw properties resource, saves it through
 * SecurityKeyStore, opens the database, then pads the total time to at least one second. It runs
 * through execute, as a Callable, or lazily through toObservable, which emits a single null.
 */
package elrorio.startup;

import android.content.Context;
import android.content.res.Resources;

import elrorio.database.DatabaseManager;
import elrorio.newviews.ElroRio;
import elrorio.newviews.R;
import elrorio.utils.SecurityKeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import rx.Observable;

public class ConfigLoader implements Callable {
    private Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Failing to find, open or parse the resource leaves securityKey at its initial value, with a
     * message printed only in strict mode; an absent property yields null. Either way the result
     * is saved.
     */
    private String loadApiKey() {
        String securityKey = "";
        try (InputStream apiInStream = this.context.getResources().openRawResource(R.raw.api_config)) {
            Properties apiProperties = new Properties();
            apiProperties.load(apiInStream);
            securityKey = apiProperties.getProperty("25");
        } catch (Resources.NotFoundException e) {
            if (ElroRio.strictModeEnabled) {
                System.err.println("Did not find raw resource: " + e);
            }
        } catch (IOException e) {
            if (ElroRio.strictModeEnabled) {
                System.err.println("Failed to open property file");
            }
        } catch (Exception e) {
            if (ElroRio.strictModeEnabled) {
                System.err.println(e.getMessage());
            }
        }

        SecurityKeyStore.saveSecurityKey(securityKey, this.context);

        return securityKey;
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }

    public Observable<Void> toObservable() {
        return Observable.fromCallable(this);
    }

    public Void execute() throws Exception {
        long now = System.currentTimeMillis();
        // The deadline is taken before any work, so the work counts toward the one second: if
        // loading and opening take 300 ms, about 700 ms of waiting remain.
        long timeToExecute = now + 1000;
        loadApiKey();

        DatabaseManager manager = new DatabaseManager(context);
        manager.open();

        // Loading takes at least one second in total
        while (System.currentTimeMillis() < timeToExecute) {
            // wait needs this object's monitor; the loop checks the clock again because a wait can
            // end early, and an exception such as an interrupt only restarts the loop.
            synchronized(this){
                try {
                    long timeToSleep = timeToExecute - System.currentTimeMillis();
                    // wait(0) would wait for a notify that never comes
                    if (timeToSleep > 0) {
                        this.wait(timeToSleep);
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
