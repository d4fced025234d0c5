/*
 * Adds a banner ad to a pull-to-refresh list screen. onCreateView inflates a layout that holds
 * both the list and an ad container, and onViewCreated requests the ad before the parent class
 * sets up refreshing and loads data. The ad unit id depends on the concrete subclass, and the load
 * itself is deferred through a posted AdLoader. Views come from findCachedView, whose id-to-view
 * map is emptied in onDestroyView so a recreated view hierarchy does not get old views.
 */
package elrorio.newviews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashMap;

import elrorio.newviews.R;
import elrorio.newviews.ViewIds.Id;
import kotlin.jvm.internal.Ref;

public abstract class AdFragment extends PullToRefreshFragment {

    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_with_pull_to_refresh_recyclerview_and_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated, so the ad is set up before initViews and the first
        // refreshData; getView() already returns the inflated root here, which findCachedView
        // needs.
        this.loadAd();
        super.onViewCreated(view, savedInstanceState);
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

    // Adds an ad view for the fragment's ad unit and loads it once the view is attached
    public final void loadAd() {
        final Ref.ObjectRef publisherAdViewRef;
        publisherAdViewRef = new Ref.ObjectRef();
        String adUnitId;
        if (this instanceof StationsListFragment) {
            adUnitId = this.getString((int)R.string.stations_adUnitID);
        } else if (this instanceof NewsFragment) {
            adUnitId = this.getString((int)R.string.news_adUnitID);
        } else if (this instanceof AlertsFragment) {
            adUnitId = this.getString((int)R.string.alerts_adUnitID);
        } else {
            // Any other subclass falls back to the homepage ad unit.
            adUnitId = this.getString((int)R.string.homepage_adUnitID);
        }
        // Only the BANNER size is allowed, and the view is added to the layout_adView container
        // before any request goes out.
        publisherAdViewRef.element = new PublisherAdView((Context)this.getActivity());
        ((PublisherAdView)publisherAdViewRef.element).setAdUnitId(adUnitId);
        ((PublisherAdView)publisherAdViewRef.element).setAdSizes(new AdSize[]{AdSize.BANNER});
        ((FrameLayout)this.findCachedView(Id.layout_adView)).addView((View)publisherAdViewRef.element);
        final PublisherAdRequest build = new PublisherAdRequest.Builder().build();
        ((PublisherAdView)publisherAdViewRef.element).post((Runnable)new AdLoader(publisherAdViewRef, build));
    }

    @Override
    public View findCachedView(int n) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        // A missing id stores null, which reads back like a miss, so it is looked up again on the
        // next call; with no root view nothing is cached and null is returned.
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
