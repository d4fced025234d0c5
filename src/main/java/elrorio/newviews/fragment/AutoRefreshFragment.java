package elrorio.newviews.fragment;

import android.os.Handler;
import android.view.View;

import java.util.HashMap;

/**
 * Calls refreshData() once, 20 seconds after startAutoRefresh(), and only if isActive() holds when
 * the runnable fires. At most one refresh is pending; it is armed again when the fragment starts.
 */
public abstract class AutoRefreshFragment extends AdFragment {

    private HashMap viewCache;
    private long refreshIntervalMs;
    private Handler handler;
    private Runnable refreshRunnable;

    @Override
    public void onStart() {
        super.onStart();
        // onStop dropped the pending refresh; coming back arms it again
        startAutoRefresh();
    }

    /**
     * The pending refresh is dropped first. super.onStop() then cancels the subscriptions and stops
     * the refresh spinner.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(refreshRunnable);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Schedules a single refresh after the refresh interval, replacing the one still pending
    public final void startAutoRefresh() {
        handler.removeCallbacks(refreshRunnable);
        refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                if (isActive()) {
                    refreshData();
                }
            }
        };
        handler.postDelayed(refreshRunnable, refreshIntervalMs);
    }

    public AutoRefreshFragment() {
        // 20000 ms is the 20-second delay between startAutoRefresh() and the refresh.
        refreshIntervalMs = 20000L;
        // new Handler() binds to the looper of the constructing thread, which is where the posted
        // runnable will run.
        handler = new Handler();
    }

    @Override
    public View findCachedView(int n) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        // A missing id is stored as null and looked up again on the next call. A null getView()
        // returns null without caching anything.
        if ((view = (View)this.viewCache.get(n)) == null) {
            final View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }
}
