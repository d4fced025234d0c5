/*
 * Sets up the toolbar and a bottom navigation whose items each put a new fragment into the
 * container, while the options menu's closest-stations item does the same from outside the bar.
 * Each resume builds a RatingPrompt that decides from the current time whether to show the rating
 * dialog. Every touch dispatched to the activity records its raw screen coordinates, which are
 * handed out through the LayoutSizes methods.
 */
package elrorio.newviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import elrorio.feedback.RatingPrompt;
import elrorio.newviews.fragment.AlertsFragment;
import elrorio.newviews.fragment.ClosestStationsList;
import elrorio.newviews.fragment.FavoriteStationsList;
import elrorio.newviews.fragment.NewsFragment;
import elrorio.newviews.fragment.SnackbarFragment;
import elrorio.newviews.fragment.StationsListFragment;
import elrorio.newviews.fragment.TripFragment;

import java.util.Calendar;

/**
 * Main screen: toolbar, one fragment at a time, and the bottom navigation that picks it. The last
 * touch on the screen is the centre of the stations reveal.
 */
public final class MainScreen extends ElroRioBaseActivity
        implements SnackbarFragment.LayoutSizes, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Raw screen coordinates of the most recent touch of any kind; both stay 0 until the first
     * touch.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(ViewIds.Id.toolbar));
        BottomNavigationView navigation = (BottomNavigationView) findViewById(ViewIds.Id.bottom_navigation);
        navigation.inflateMenu(R.menu.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the fragment already in the container, so a
        // TripFragment is added only on first launch.
        if (savedInstanceState == null) {
            showFragment(new TripFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new prompt is built on every resume, so the check runs each time the screen comes back
        // to the foreground.
        RatingPrompt ratingPrompt = new RatingPrompt(this);
        if (ratingPrompt.shouldShowRateDialog(Calendar.getInstance())) {
            ratingPrompt.createRatingFragment().show(getSupportFragmentManager(), "rating");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_closest) {
            showFragment(new ClosestStationsList());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An unknown id returns false, which leaves the tapped item unselected and the current
        // fragment in place.
        int id = item.getItemId();
        if (id == R.id.menu_trip) {
            showFragment(new TripFragment());
        } else if (id == R.id.menu_stations) {
            showFragment(new StationsListFragment());
        } else if (id == R.id.menu_favorite_stations) {
            showFragment(new FavoriteStationsList());
        } else if (id == R.id.menu_news) {
            showFragment(new NewsFragment());
        } else if (id == R.id.menu_alerts) {
            showFragment(new AlertsFragment());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stored before the event is passed on, so moves and lifts count too, including those
        // consumed by child views.
        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public float getExpandedHeight() {
        // The x of the last touch is handed out under this name, and the y under
        // getCollapsedHeight.
        return lastTouchX;
    }

    @Override
    public float getCollapsedHeight() {
        return lastTouchY;
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in the container; with no back stack entry, Back
        // leaves the activity instead of returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
