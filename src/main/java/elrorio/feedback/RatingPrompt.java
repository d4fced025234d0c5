/*
 * Decides when a rating dialog is due and builds it, keeping the next due time in a shared
 * preference as epoch milliseconds. Checking also reschedules, so each due call pushes the next
 * prompt six weeks out.
 */
package elrorio.feedback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import elrorio.newviews.ElroRio;
import elrorio.newviews.SplashScreen;

import java.util.Calendar;

public final class RatingPrompt {
    private final Context context;
    public RatingPrompt(Context context) {
        this.context = context;
    }

    public final DialogFragment createRatingFragment() {
        // The dialog needs an Activity host, so other contexts fail here.
        if(!(context instanceof Activity)) {
            throw new IllegalStateException("Context should be of type Activity");
        }

        return new RateDialogFragment();
    }

    /**
     * Schedules the next prompt time and reports whether the prompt is due now.
     */
    public final boolean shouldShowRateDialog(Calendar time) {
        boolean show = false;

        // From the splash screen nothing is shown or scheduled.
        if(!(context instanceof SplashScreen)) {
            long next = ElroRio.instance.getPreferences().getLong("elrorio.newviews.PREF_NEXT_RATE_DIALOG_TIME", 0L);
            // 0 means nothing is scheduled. The first call only schedules one week out and returns
            // false.
            if(next == 0L) {
                time.add(Calendar.WEEK_OF_YEAR, 1);
                ElroRio.instance.getPreferences().edit().putLong("elrorio.newviews.PREF_NEXT_RATE_DIALOG_TIME", time.getTimeInMillis()).apply();
            } else if(time.getTimeInMillis() > next) {
                // add() moves the caller's Calendar in place to the newly saved time.
                time.add(Calendar.WEEK_OF_YEAR, 6);
                ElroRio.instance.getPreferences().edit().putLong("elrorio.newviews.PREF_NEXT_RATE_DIALOG_TIME", time.getTimeInMillis()).apply();
                show = true;
            }
        }

        return show;
    }
}
