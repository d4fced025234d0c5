/*
 * A generic host activity that shows a single fragment chosen by an intent extra and can set a
 * toolbar subtitle from another extra. onCreate sets the layout, installs the toolbar as the
 * support action bar, applies the subtitle, then replaces the fragment container with the named
 * fragment. ExtraKeys holds both the extra key strings and the fragment-name values that callers
 * such as MetroMapActivity and RouteDetailsActivity put into their intents. A missing or
 * unrecognised fragment name leaves the container empty.
 */
package elrorio.newviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import elrorio.newviews.fragment.NextTrainFragment;
import elrorio.newviews.fragment.WebPageFragment;

import java.util.HashMap;

public final class SimpleActivityToHostFragment extends ElroRioBaseActivity {

    /**
     * The static initializer builds the only instance, and the constructor stores itself in
     * instance, so instance is non-null once the class has been initialized by its first use.
     */
    public final static class ExtraKeys {
        public static ExtraKeys instance = null;

        private static String extraFragmentName = "extra_fragment_name";
        private static String nextTrainFragment = "next_train_fragment";
        private static String webViewFragment = "web_view_fragment";
        private static String toolbarSubtitle = "toolbar_subtitle";

        static {
            new ExtraKeys();
        }

        private ExtraKeys() {
            instance = this;

            extraFragmentName = "extra_fragment_name";
            nextTrainFragment = "next_train_fragment";
            webViewFragment = "web_view_fragment";
            toolbarSubtitle = "toolbar_subtitle";
        }

        public final String getExtraFragmentName() {
            return extraFragmentName;
        }

        public final String getNextTrainFragment() {
            return nextTrainFragment;
        }

        public final String getWebViewFragment() {
            return webViewFragment;
        }

        public final String getToolbarSubtitle() {
            return toolbarSubtitle;
        }
    }

    /**
     * Lazily created map from view id to the View that findViewById returned.
     */
    private HashMap viewCache;

    /**
     * A missing toolbar makes this a no-op.
     */
    public final void setToolbarSubtitle(String subtitle) {
        Toolbar toolbar = (Toolbar) findCachedView(ViewIds.Id.toolbar);
        if (toolbar != null) {
            toolbar.setSubtitle((CharSequence) subtitle);
        }
    }

    public final void showFragment(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                // replace removes any fragment already in the container; the transaction is not
                // added to the back stack.
                FragmentTransaction replaceFragmentTransaction = fragmentTransaction.replace(R.id.fragment_container, fragment);
                if (replaceFragmentTransaction != null) {
                    replaceFragmentTransaction.commit();
                }
            }
        }

    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A lookup that found null stores null, so that id is searched again on the next call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public final void showSubtitleFromIntent() {
        Intent intent = getIntent();
        String subtitle = intent != null ? intent.getStringExtra(ExtraKeys.instance.getToolbarSubtitle()) : null;
        // The subtitle is applied only when it is non-null and non-empty.
        if (!TextUtils.isEmpty((CharSequence) subtitle)) {
            Intent subtitleIntent = this.getIntent();
            String subtitleExtra = subtitleIntent != null ? subtitleIntent.getStringExtra(ExtraKeys.instance.getToolbarSubtitle()) : null;
            this.setToolbarSubtitle(subtitleExtra);
        }

    }

    public final void loadInitialFragment() {
        String fragmentName = this.getFragmentNameFromIntent();
        // areEqual is null-safe, so a missing name matches neither branch and no fragment is
        // shown.
        if (Intrinsics.areEqual(fragmentName, ExtraKeys.instance.getNextTrainFragment())) {
            this.showFragment(new NextTrainFragment());
        } else if (Intrinsics.areEqual(fragmentName, ExtraKeys.instance.getWebViewFragment())) {
            this.showFragment(new WebPageFragment());
        }
    }

    public final String getFragmentNameFromIntent() {
        Intent intent = this.getIntent();
        return intent != null ? intent.getStringExtra(ExtraKeys.instance.getExtraFragmentName()) : null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_to_host_fragment);
        // The toolbar goes through the view cache, so setToolbarSubtitle later gets the same
        // instance.
        this.setSupportActionBar((Toolbar) this.findCachedView(ViewIds.Id.toolbar));
        this.showSubtitleFromIntent();
        this.loadInitialFragment();
    }
}
