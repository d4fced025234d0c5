/*
 * Runs the trip screen: the two station fields and a button open a planner bottom sheet, a map
 * image opens the metro map with a shared-element transition, and an ad is loaded once the view
 * exists. The sheet reports its choice back through onTripRequested, which starts the route
 * details screen with both station names and codes. Views are looked up by id through a
 * per-fragment cache that lives from onViewCreated until onDestroyView. A counter in activity
 * preferences decides whether the map overlay hint appears.
 */
package elrorio.newviews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import elrorio.newviews.MetroMapActivity;
import elrorio.newviews.RouteDetailsActivity;
import elrorio.newviews.ViewIds;

import java.util.HashMap;

/**
 * Implements the sheet's search callback so a chosen trip comes back to this fragment.
 */
public final class TripFragment extends SnackbarFragment implements TripPlannerSheet.TripSearchListener {

    /**
     * Created lazily by findCachedView and emptied in onDestroyView, so it only holds views from
     * the current hierarchy.
     */
    private HashMap<Integer, View> viewCache;

    // Counts how often the map was opened; the overlay hint shows for the first two times.
    private final String prefKey = "elrorio.newviews.pref_show_overlay";

    public TripFragment() {

    }

    private final boolean shouldShowOverlay() {
        // Private preferences scoped to the host activity; with no live activity the
        // overlay stays hidden.
        return getActivity() != null && !getActivity().isFinishing() && getActivity().getPreferences(Context.MODE_PRIVATE).getInt(prefKey, 0) < 2;
    }

    /**
     * Posting to the ad view queues the load on the UI thread after pending view work; the inner
     * Runnable runs at once inside the posted one.
     */
    private final void loadAd() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        ((PublisherAdView)findCachedView(ViewIds.Id.publisherAdView)).post(new Runnable() {
            @Override
            public final void run() {
                new Runnable() {
                    @Override
                    public final void run() {
                        ((PublisherAdView) findCachedView(ViewIds.Id.publisherAdView)).loadAd(adRequest);
                    }
                }.run();
            }
        });
    }

    private final void launchMetroMap() {
        // The scene transition uses iv_map as the shared element, under the transition name taken
        // from the map_transition string.
        ActivityCompat.startActivity(getContext(), new Intent((Context)getActivity(), MetroMapActivity.class), ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)getActivity(), (ImageView)findCachedView(ViewIds.Id.iv_map), getString(elrorio.newviews.R.string.map_transition)).toBundle());
    }

    private final void showPlannerSheet() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The fragment is both the search listener and the target fragment, so the sheet can
            // reach it either way.
            TripPlannerSheet sheet = new TripPlannerSheet((TripPlannerSheet.TripSearchListener)this);
            sheet.setTargetFragment(this, 0);
            sheet.show(getActivity().getSupportFragmentManager(), "plannerBottomSheet");
        }

    }

    private final void incrementOverlayCount() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            int count = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(prefKey, 0);
            // Capped at 10 so the stored value stops growing; any value of 2 or more already hides
            // the overlay. For example, clicks take it 0, 1, 2, … up to 10 and then it stays
            // there.
            if (count < 10) {
                // commit() writes synchronously before the map activity starts.
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(prefKey, count + 1).commit();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackContent("trip", "TripFragment");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(elrorio.newviews.R.layout.fragment_trip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)findCachedView(ViewIds.Id.tv_trip_planner_title)).setVisibility(View.VISIBLE);
        ((ImageView)findCachedView(ViewIds.Id.iv_map)).setOnClickListener((new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Counted before launching, so the first two map opens use up the hint.
                incrementOverlayCount();
                launchMetroMap();
            }
        }));
        // Checked once per view creation, so the hint stays visible after a click until the view
        // is rebuilt.
        if (shouldShowOverlay()) {
            findCachedView(ViewIds.Id.v_map_overlay).setVisibility(View.VISIBLE);
            ((TextView)findCachedView(ViewIds.Id.tv_map_overlay)).setVisibility(View.VISIBLE);
        }

        // The station fields only open the planner sheet; they consume the touch instead of taking input.
        ((TextInputEditText)findCachedView(ViewIds.Id.et_to)).setOnTouchListener((new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent e) {
                // Only ACTION_DOWN opens the sheet, so one tap opens it once rather than on every
                // move or up event.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    showPlannerSheet();
                }

                return true;
            }
        }));
        ((TextInputEditText)findCachedView(ViewIds.Id.et_from)).setOnTouchListener((new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    showPlannerSheet();
                }

                return true;
            }
        }));
        ((Button)findCachedView(ViewIds.Id.button_trip_planner)).setOnClickListener((new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showPlannerSheet();
            }
        }));
        loadAd();
    }

    @Override
    public void onTripRequested(String fromStationName, String toStationName, String stationFrom, String stationTo) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent((Context)getActivity(), RouteDetailsActivity.class);
            intent.putExtra("station_from_name", fromStationName);
            intent.putExtra("station_to_name", toStationName);
            intent.putExtra("station_from_code", stationFrom);
            intent.putExtra("station_to_code", stationTo);
            this.startActivity(intent);
        }

    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null when the fragment has no view; nothing is cached then, so a later call can look
     * the view up again.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null from the map means either not cached yet or an id that was not found; both
        // trigger a fresh findViewById.
        if (view == null) {
            View root = getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the hierarchy is torn down so a rebuilt view never gets views from the old
        // one.
        this.clearViewCache();
    }

}
