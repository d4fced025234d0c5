/*
 * Shows the rail map as a zoomable image and turns single taps into station lookups. A confirmed
 * tap is converted from screen to image coordinates and matched through StationLookup. A match
 * opens SimpleActivityToHostFragment hosting the next-train fragment for that station. Window
 * content transitions are requested before super.onCreate so the shared-element image transition
 * can run, and the back key leaves through finishAfterTransition so the reverse transition plays.
 */
package elrorio.newviews;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import elrorio.lookup.StationLookup;
import elrorio.model.AnalyticsEvent;
import elrorio.model.FavoriteItem;
import elrorio.newviews.fragment.NextTrainFragment;
import elrorio.tracking.ViewName;
import elrorio.utils.TouchImageView;

public class MetroMapActivity extends ElroRioBaseActivity implements GestureDetector.OnDoubleTapListener
{
    private TouchImageView mapView;

    @SuppressWarnings("unused")
    public void openStationDetails(FavoriteItem favoriteItem) {
        // Falls back to the name when no title is set; the chosen string is used both as the
        // toolbar subtitle and as the station name extra.
        String title =  favoriteItem.getTitle() == null ? favoriteItem.getName() : favoriteItem.getTitle();

        Log.d(MetroMapActivity.class.getSimpleName(), "Selected Station is : " + title);

        Intent intent = new Intent(this, SimpleActivityToHostFragment.class);
        intent.putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getNextTrainFragment());
        intent.putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getToolbarSubtitle(), title);

        Bundle extras = new Bundle();
        // Stored station codes are colon-separated and the fragment gets them comma-separated, e.g.
        // "A01:C01" becomes "A01,C01".
        extras.putString(NextTrainFragment.ExtrasKeys.INSTANCE.stationCodeKey(), favoriteItem.getLineCodes().replace(":", ","));
        extras.putString(NextTrainFragment.ExtrasKeys.INSTANCE.stationNameKey(), title);

        intent.putExtras(extras);

        startActivity(intent);
    }

    public void setupWindowTransitions() {
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to be called before content is set, which is why onCreate calls
            // this method ahead of super.onCreate and setContentView.
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            if (ElroRio.isLollipopOrLater) {
                window.setSharedElementEnterTransition(new ChangeImageTransform());
                window.setSharedElementExitTransition(new ChangeImageTransform());
                window.setAllowEnterTransitionOverlap(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindowTransitions();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metrorailmap);
        mapView = (TouchImageView) findViewById(R.id.img);
        mapView.setOnDoubleTapListener(this);
        trackAction("map", "MetroMapActivity");
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Returning false reports the double tap as not handled by this activity.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key ends the activity through finishAfterTransition so the
                // shared-element exit transition can play; any other key returns false.
                android.support.v4.app.ActivityCompat.finishAfterTransition(this);
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        ElroRio.tracker.logEvent(new AnalyticsEvent( 
                "view_map_activity",
                null,
                null,
                null,
                null,
                null));
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Screen coordinates are mapped into the image's own coordinate space, then passed to the
        // lookup as strings.
        PointF points = mapView.touchToImagePoint(e.getX(), e.getY(), true);
        FavoriteItem favoriteItem = StationLookup.findStation(String.valueOf(points.x), String.valueOf(points.y));
        if (favoriteItem != null) {
            com.adobe.mobile.Analytics.trackAction(ViewName.STATION_ON_MAP_CLICK.toString(), null);
            openStationDetails(favoriteItem);
        }
        
        // Returns true even when no station matches, so every confirmed single tap counts as
        // consumed.
        return true;
    }
}
