/*
 * Base for list screens that refresh on a swipe gesture and on first display. onViewCreated wires
 * the swipe listener, lets the subclass build its views with initViews, and calls refreshData if
 * the activity is still usable. Subclasses register their work in the shared
 * CompositeSubscription, which onStop unsubscribes and onStart replaces. Clicks on list rows are
 * mapped to adapter positions and handed to onItemSelected, and the helper methods start
 * activities or open custom tabs only while the activity is alive.
 */
package elrorio.newviews.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import rx.subscriptions.CompositeSubscription;

import elrorio.feedback.ClickHandler;
import elrorio.newviews.R;
import elrorio.newviews.ViewIds.Id;

public abstract class PullToRefreshFragment extends SnackbarFragment implements ClickHandler {

    /**
     * Replaced rather than reused after unsubscribe, because an unsubscribed CompositeSubscription
     * immediately unsubscribes anything added to it later.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_with_pull_to_refresh_and_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The swipe listener and the subclass views from initViews must exist before the first
        // refreshData runs.
        setupSwipeRefresh();
        initViews();
        if (isActive()) {
            refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A stop/start cycle leaves the old composite unsubscribed, so a new one is created here.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelSubscriptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public abstract void refreshData();

    public abstract void initViews();

    public abstract void onItemSelected(Integer position);

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The returned object changes after each stop/start cycle, so fetch it when adding work
     * instead of keeping a reference.
     */
    public final CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    public final void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)findCachedView(Id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // If the activity is gone or finishing, the gesture does nothing; otherwise a
                // visible snackbar is dismissed before reloading.
                if (isActive()) {
                    Snackbar snackbar = getSnackbar();
                    if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                    refreshData();
                }
            }
        });
        swipeRefresh.setColorSchemeResources(new int[] { android.R.color.holo_red_dark, R.color.green, R.color.blue, R.color.orange,
                R.color.yellow, R.color.silver });
    }

    public final void setRefreshing(boolean refreshing) {
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)findCachedView(Id.swipe_refresh_layout);
        // Does nothing when the view or the swipe layout is absent.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
    }

    public final void cancelSubscriptions() {
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        // The spinner is stopped even when the subscriptions were already cancelled.
        setRefreshing(false);
    }

    // True while the hosting activity exists and is not finishing
    public final boolean isActive() {
        return (this.getActivity() != null) && !this.getActivity().isFinishing();
    }

    public final void startActivitySafely(Intent intent) {
        // The intent is dropped silently when the activity is missing or finishing.
        if ((this.getActivity() != null) && !this.getActivity().isFinishing()) {
            this.getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        Integer pos = null;
        final RecyclerView recyclerView = (RecyclerView)findCachedView(Id.recycler);
        if (recyclerView != null) {
            // Gives RecyclerView.NO_POSITION (-1) when the view has no adapter position, and pos
            // stays null when the list is not found, so onItemSelected must handle both cases.
            pos = recyclerView.getChildAdapterPosition(view);
        }
        onItemSelected(pos);
    }

    public final void openCustomTab(String url) {
        // TextUtils.isEmpty also rejects null, so a null or empty URL opens nothing.
        if (this.getActivity() == null || this.getActivity().isFinishing() || TextUtils.isEmpty((CharSequence) url)) {
            return;
        }
        final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(ContextCompat.getColor((Context)this.getActivity(), R.color.blue));
        intentBuilder.build().launchUrl((Context)this.getActivity(), Uri.parse(url));
    }

    @Override
    public View findCachedView(int n) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        // Same caching rule as in AdFragment: null results are stored but looked up again on the
        // next call, and nothing is cached without a root view.
        if ((view = (View)this.viewCache.get(n)) == null) {
            final View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }
}
