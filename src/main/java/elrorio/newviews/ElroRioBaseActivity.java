/*
 * Shared screen base: gives each screen the application's ContentManager, an analytics action call
 * tagged with a screen name, and a long snackbar that is skipped when no anchor view is given.
 */
package elrorio.newviews;

import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.adobe.mobile.Analytics;

import elrorio.data.ContentManager;

import java.util.Collections;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen: the screen's subscriptions, ended when it is destroyed, and its shared
 * helpers.
 */
public abstract class ElroRioBaseActivity extends AppCompatActivity {
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    public ContentManager getContentManager() {
        // The cast only holds while the application class is ElroRio; otherwise it throws
        // ClassCastException.
        return ((ElroRio) getApplication()).getContentManager();
    }

    public void trackAction(String action, String screenName) {
        Analytics.trackAction(action, Collections.<String, Object>singletonMap("screen", screenName));
    }

    public void showSnackbar(String message, View view) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Once unsubscribed, the composite also unsubscribes anything added to it later, so late
        // work cannot leak past destruction.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
