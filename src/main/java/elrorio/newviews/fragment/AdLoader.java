/*
 * Runnable posted by AdFragment.loadAd to the new ad view; when run, it loads the stored request
 * into the PublisherAdView held in the shared reference.
 */
package elrorio.newviews.fragment;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import kotlin.jvm.internal.Ref;

final class AdLoader implements Runnable {


    final Ref.ObjectRef publisherAdViewRef;
    final PublisherAdRequest adRequest;

    AdLoader(Ref.ObjectRef pubAdViewRef, PublisherAdRequest adRequest) {
        publisherAdViewRef = pubAdViewRef;
        this.adRequest = adRequest;
    }

    @Override
    public final void run() {
        ((PublisherAdView)this.publisherAdViewRef.element).loadAd(this.adRequest);
    }
}
