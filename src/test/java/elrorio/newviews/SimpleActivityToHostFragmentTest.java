/*
 * Starts SimpleActivityToHostFragment with the web-view fragment chosen by extra. It checks that
 * the hosted WebPageFragment's view is a WebView that loads the passed URL while the toolbar shows
 * the passed subtitle. Without a URL extra, the WebView loads nothing.
 */
package elrorio.newviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import elrorio.newviews.fragment.WebPageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimpleActivityToHostFragmentTest {
    @Rule
    public AppTestRule appTestRule = new AppTestRule();

    @Test
    public void webViewFragmentLoadsTheUrlUnderTheSubtitle() {
        // The fragment name extra picks the hosted fragment; the URL goes in as an activity extra
        // and reaches the fragment from there.
        Intent intent = new Intent(ElroRio.instance, SimpleActivityToHostFragment.class)
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getWebViewFragment())
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getToolbarSubtitle(), "Service notice")
                .putExtra(WebPageFragment.UrlArgs.INSTANCE.getUrlKey(), "https://news.example/notice.html");
        SimpleActivityToHostFragment host = Robolectric.buildActivity(SimpleActivityToHostFragment.class, intent).setup().get();
        // Runs posted work so the fragment's view is created and its load is requested.
        ShadowLooper.idleMainLooper();

        WebPageFragment page = (WebPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page.getView() instanceof WebView);
        // getLastLoadedUrl reports the URL handed to loadUrl.
        assertEquals("https://news.example/notice.html", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals("Service notice", ((Toolbar) host.findViewById(ViewIds.Id.toolbar)).getSubtitle());
    }

    @Test
    public void webViewFragmentWithoutAUrlLoadsNothing() {
        Intent intent = new Intent(ElroRio.instance, SimpleActivityToHostFragment.class)
                .putExtra(SimpleActivityToHostFragment.ExtraKeys.instance.getExtraFragmentName(), SimpleActivityToHostFragment.ExtraKeys.instance.getWebViewFragment());
        SimpleActivityToHostFragment host = Robolectric.buildActivity(SimpleActivityToHostFragment.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        WebPageFragment page = (WebPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A null last URL means no load was requested at all.
        assertNull(shadowOf((WebView) page.getView()).getLastLoadedUrl());
    }
}
