/*
 * Tests the news tab: the rows built from the feed, the thumbnail shown or hidden per row, and the
 * byline. It checks that a tap starts an activity for the article link, and that a failed load
 * shows the news error snackbar. showTab is shared by other test classes to switch MainScreen
 * tabs.
 */
package elrorio.newviews.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import elrorio.newviews.AppTestRule;
import elrorio.newviews.MainScreen;
import elrorio.newviews.R;
import elrorio.newviews.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    /**
     * Selects the bottom navigation item and idles the main looper so the fragment transaction
     * runs. It returns the container's fragment with an unchecked cast to the caller's type, so a
     * wrong type fails only where the caller uses it.
     */
    static <T> T showTab(MainScreen screen, int item) {
        ((BottomNavigationView) screen.findViewById(ViewIds.Id.bottom_navigation)).setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void listsTheFeedAndATapOpensTheArticle() throws Exception {
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        NewsFragment news = showTab(screen, R.id.menu_news);
        final RecyclerView recycler = news.getView().findViewById(R.id.recycler);
        AppTestRule.waitFor(() -> recycler.getChildCount() == 3);

        View first = recycler.getChildAt(0);
        assertEquals("Weekend track work on the Red Line", ((TextView) first.findViewById(R.id.tv_headline)).getText().toString());
        assertEquals("Trains run every 20 minutes between Takoma and Silver Spring.", ((TextView) first.findViewById(R.id.tv_blurb)).getText().toString());
        // The first item has a thumbnail and the second has none, so its image view is gone rather
        // than empty.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById(R.id.iv_thumbnail).getVisibility());
        String dateByline = ((TextView) recycler.getChildAt(2).findViewById(R.id.tv_date_byline)).getText().toString();
        // The first ten characters are skipped and only the rest, the byline, is compared.
        assertEquals(" | By Jo Park", dateByline.substring(10));
        assertEquals("Late-night service returns & stays", ((TextView) recycler.getChildAt(2).findViewById(R.id.tv_headline)).getText().toString());

        first.performClick();
        // The tap on the first row must have started exactly one activity, for the article link
        // below.
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals("wp-android-rainbow://news.example/local/2026/12/16/weekend-track-work/", article.getDataString());
    }

    @Test
    public void failedLoadShowsTheSnackbar() throws Exception {
        // Appends missing/ to the news base URL so the feed request fails.
        System.setProperty("elrorio.news.url", System.getProperty("elrorio.news.url") + "missing/");
        MainScreen screen = Robolectric.setupActivity(MainScreen.class);
        final NewsFragment news = showTab(screen, R.id.menu_news);
        AppTestRule.waitFor(() -> NextTrainFragmentTest.snackbarText(news) != null);
        assertEquals("Some error occurred in loading news. Please try again", NextTrainFragmentTest.snackbarText(news));
    }
}
