/*
 * Application class that, on creation, stores itself in the static instance field, hands its
 * context to the analytics Config and builds and initialises the one ContentManager that screens
 * reach through getContentManager. The static flags and tracker are set when the class loads,
 * before onCreate runs.
 */
package elrorio.newviews;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.adobe.mobile.Config;

import elrorio.data.ContentManager;
import elrorio.data.ContentManagerImpl;
import elrorio.utils.EventLogger;

/**
 * The application: holds the one ContentManager, the preferences and the event tracker.
 */
public class ElroRio extends Application {
    public static ElroRio instance;
    public static boolean strictModeEnabled = false;
    public static boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static EventLogger tracker = EventLogger.getInstance();

    private ContentManager contentManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this line, so static callers must not run before the
        // application is created.
        instance = this;
        // the analytics library keeps its hit cache in the app's own folders
        Config.setContext(this);
        contentManager = new ContentManagerImpl();
        contentManager.init(this);
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isNetworkConnected() {
        // No active network gives null, counted as offline; a network present but not yet
        // connected also gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
