/*
 * Shows the route between two stations whose names, and optionally codes, arrive as intent extras.
 * onCreate reads the extras, binds views, then starts two independent Rx requests that run on the
 * io scheduler and deliver on the main thread: travel time and fare looked up by station codes,
 * and itineraries looked up by station names. Both subscriptions are added to the inherited
 * subscriptions collection. Tapping a station row opens the next-train screen and bumps a saved
 * tap counter, which decides whether route rows show a hint. The toolbar menu opens the metro map
 * with a scene transition.
 */
package elrorio.newviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import elrorio.data.StationItem;
import elrorio.data.StationToStationInfo;
import elrorio.data.StationToStationInfos;
import elrorio.data.TravelItinerary;
import elrorio.model.AnalyticsEvent;
import elrorio.newviews.fragment.NextTrainFragment;
import elrorio.newviews.view.RouteDetailsView;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("RedundantCast")
public class RouteDetailsActivity
        extends ElroRioBaseActivity
        implements Toolbar.OnMenuItemClickListener {

    /**
     * The runtime class's simple name, used as the log tag.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Preference key for the number of next-train taps; read by shouldShowHint and written by
     * incrementNextTrainTapCount.
     */
    private final String nextTrainTappedPrefKey = "elrorio.newviews.PREF_NEXT_TRAIN_TAPPED";

    private String fromStationName;

    private String toStationName;

    private String fromStationCode;

    private String toStationCode;

    /**
     * Receives one title view plus one RouteDetailsView per leg for each itinerary; it also
     * anchors the no-route snackbar.
     */
    private LinearLayout itineraryLayout;

    /**
     * Made visible only by showStationInfo, once a non-empty info array arrives.
     */
    private LinearLayout stationInfoLayout;

    private TextView durationView;

    private TextView fareView;

    private void showStationInfo(StationToStationInfos infos) {
        // Only the first entry is shown; a null result, a null array or an empty array leaves the
        // panel untouched.
        if ((infos != null) && (infos.getStationToStationInfos() != null) && (infos.getStationToStationInfos().length != 0)) {
            StationToStationInfo stationInfo = infos.getStationToStationInfos()[0];
            stationInfoLayout.setVisibility(View.VISIBLE);
            durationView.setText(stationInfo.getRailTimeString());
            fareView.setText(stationInfo.getRailFareString());
        }
    }

    private void showItineraries(List<List<TravelItinerary>> routeItineraries) {

        // A null list is the shared failure signal: the error callback and the missing-name branch
        // of fetchItineraries both pass null here.
        if ((routeItineraries == null) || routeItineraries.isEmpty()) {
            showSnackbar("Could not find a route between these stations", itineraryLayout);
        } else {
            // A single LayoutParams instance is reused for every itinerary title.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // getDimension returns pixels as a float; the cast truncates any fraction.
            layoutParams.topMargin = (int) (getResources().getDimension(R.dimen.itinerary_margin));
            int totalItineraries = routeItineraries.size();
            for (int i = 0; i < totalItineraries; ++i) {
                List<TravelItinerary> travelItineraries = routeItineraries.get(i);
                TextView itineraryTitle = new TextView(this);
                itineraryTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.dark_gray));
                // With exactly one itinerary the title view is still added, with its margin, but
                // has no text.
                if (totalItineraries > 1) {
                    itineraryTitle.setText("Itinerary " + (i + 1));
                }
                itineraryTitle.setLayoutParams(layoutParams);
                itineraryTitle.setGravity(Gravity.CENTER);
                itineraryLayout.addView(itineraryTitle);

                int totalTravelItineraries = travelItineraries.size();
                for (int j = 0; j < totalTravelItineraries; ++j) {
                    TravelItinerary travelItinerary = travelItineraries.get(j);
                    RouteDetailsView routeDetailsView = (RouteDetailsView) (getLayoutInflater().inflate(R.layout.route_details_view, null, false));
                    // The second argument is true for every leg except the first of its itinerary;
                    // the hint flag is re-read from preferences for each leg.
                    routeDetailsView.setItinerary(travelItinerary, j != 0, shouldShowHint());
                    if (i == 0) { // the first itinerary shows its path right away
                        routeDetailsView.setShowPathImmediately(true);
                    }
                    itineraryLayout.addView(routeDetailsView);
                }
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) (findViewById(R.id.toolbar));
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.route_screen_menu);
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    private void loadAd() {
        final PublisherAdView adView = (PublisherAdView) (findViewById(R.id.publisherAdView));
        if (adView != null) {
            final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            // Posting queues the ad request on the main thread, so it runs after the current work,
            // such as onCreate, has returned.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * The fields assigned here are used by showStationInfo and showItineraries, so onCreate calls
     * this before starting either fetch.
     */
    private void bindViews() {
        ((TextView) (findViewById(R.id.tv_fromStation))).setText(fromStationName);
        ((TextView) (findViewById(R.id.tv_toStation))).setText(toStationName);
        itineraryLayout = (LinearLayout) (findViewById(R.id.itineraryLayout));
        stationInfoLayout = (LinearLayout) findViewById(R.id.stationToStationInformationLayout);
        durationView = (TextView) findViewById(R.id.tv_duration);
        fareView = (TextView) findViewById(R.id.tv_railFare);
    }

    private void fetchStationInfo() {
        // Both codes must be non-empty; otherwise no request is made and the info panel keeps its
        // initial state.
        if (!TextUtils.isEmpty(fromStationCode) && !TextUtils.isEmpty(toStationCode)) {
            // Each result is held back 500 ms before it is delivered on the main thread.
            Subscription subscription = getContentManager().getStationToStationInformation(fromStationCode, toStationCode)
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        public void handleInfos(StationToStationInfos infos) {
                            showStationInfo(infos);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; the info panel is left as it was.
                            Log.e(tag, String.format("error fetching station to station information from %s to %s", fromStationCode, toStationCode), e);
                        }

                        @Override
                        public void onNext(Object result) {
                            handleInfos((StationToStationInfos) result);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    private void fetchItineraries() {
        // Both names are required; without them the screen goes straight to the no-route snackbar.
        if ((fromStationName != null) && (toStationName != null)) {
            Subscription itinerariesSubscription = getContentManager().getTravelItinerariesList(fromStationName, toStationName, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        public void handleItineraries(List<List<TravelItinerary>> result) {
                            showItineraries(result);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(tag, String.format("error fetching the routes from %s to %s", fromStationName, toStationName), e);
                            // A failed request shows the same "could not find a route" message as
                            // an empty result.
                            showItineraries((List) null);
                        }

                        @Override
                        public void onNext(Object result) {
                            handleItineraries((List) result);
                        }
                    });
            subscriptions.add(itinerariesSubscription);
        } else {
            Log.e(tag, "Error fetching trips between " + fromStationName + " to " + toStationName);
            showItineraries((List) null);
        }
    }

    private boolean shouldShowHint() {
        // getPreferences uses a preferences file private to this activity, so the counter is kept
        // per activity class.
        SharedPreferences savedPrefs = getPreferences(MODE_PRIVATE);
        // The hint stays on until three taps have been counted; for example, after the third tap
        // the stored value is 3 and this returns false.
        return savedPrefs.getInt(nextTrainTappedPrefKey, 0) < 3;
    }

    private void incrementNextTrainTapCount() {
        SharedPreferences savedPrefs = getPreferences(MODE_PRIVATE);
        int prevCount = savedPrefs.getInt(nextTrainTappedPrefKey, 0);
        // The stored count stops at 10: a value of 9 becomes 10, and once it is 10 nothing more is
        // written. commit writes synchronously.
        if (prevCount < 10) {
            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putInt(nextTrainTappedPrefKey, prevCount + 1);
            editor.commit();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void openMetroMap() {
        Intent intent = new Intent(this, MetroMapActivity.class);
        // The scene-transition options let the shared-element transitions that MetroMapActivity
        // sets up take effect.
        android.support.v4.app.ActivityCompat.startActivity(this,
                intent,
                android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the show-map item has an action, but every item click is reported as handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_show_map:
                openMetroMap();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_details);
        Intent intent = getIntent();
        fromStationName = intent.getStringExtra("station_from_name");
        toStationName = intent.getStringExtra("station_to_name");
        fromStationCode = intent.getStringExtra("station_from_code");
        toStationCode = intent.getStringExtra("station_to_code");
        // A missing name asks the activity to finish; when that happens, fetchItineraries later
        // reports the missing names.
        if ((fromStationName == null) || (toStationName == null)) {
            Log.e(tag, "Something crazy is cooking");
            finish();
        }

        // The formatted route text is sent as the tracked action name.
        final String routeString = String.format("Route from %s to %s", fromStationName, toStationName);
        trackAction(routeString, "RouteDetailsActivity");
        setupToolbar();
        bindViews();
        fetchStationInfo();
        fetchItineraries();
        loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        ElroRio.tracker.logEvent(new AnalyticsEvent(
                "view_route_details_activity",
                null,
                null,
                null,
                null,
                null));
    }

    @SuppressWarnings("unused")
    public void routeItemClick(View sender) {
        // Only views tagged with a StationItem react; any other tag is ignored. The tap counter is
        // incremented before the next-train screen is launched.
        Object tag = sender.getTag();
        if (tag instanceof StationItem) {
            incrementNextTrainTapCount();
            Intent intent = new Intent(this, SimpleActivityToHostFragment.class);
            intent.putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getNextTrainFragment());
            intent.putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getToolbarSubtitle(), ((StationItem) tag).getName());

            Bundle extras = new Bundle();
            // StationItem supplies its line codes already comma-separated, the same format
            // MetroMapActivity builds from its colon-separated codes.
            extras.putString(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey(), ((StationItem) tag).getCommaSeparatedLineCodes());
            extras.putString(NextTrainFragment.ExtrasKeys.INSTANCE.stationNameKey(), ((StationItem) tag).getName());

            intent.putExtras(extras);

            startActivity(intent);
        }
    }
}
