// Stand-in for the ads SDK's ad view (the SDK is not served here): a plain grey box labelled "Ad"
// at the ad's size; it makes no network request.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setAdSizes(AdSize.BANNER);
    }

    public void setAdUnitId(String adUnitId) {
        // no ad server here: the unit is not used
    }

    public void setAdSizes(AdSize... adSizes) {
        setMinHeight((int) (adSizes[0].getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd(PublisherAdRequest request) {
        setText("Ad");
    }
}
