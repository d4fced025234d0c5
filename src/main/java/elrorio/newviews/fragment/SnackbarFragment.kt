/*
 * Base fragment for screens that show snackbars, open links in Chrome custom tabs and look up
 * views by id through a cache. The cache is built lazily by findCachedView and emptied in
 * onDestroyView, so it only ever holds views from the current hierarchy. Snackbars are shown
 * indefinitely and are dismissed either by dismissSnackbar or automatically in onStop.
 */
package elrorio.newviews.fragment

import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import elrorio.newviews.R
import java.util.HashMap

open class SnackbarFragment: Fragment() {
    /**
     * Maps view ids to views found under the fragment's root view; null results are stored too but
     * are looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var snackbar: Snackbar? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStop() {
        super.onStop()
        snackbar?.dismiss()
        // Dropping the reference means no snackbar is held after onStop; showSnackbar sets a new
        // one.
        snackbar = null
    }

    /**
     * Nothing happens when the fragment has no activity or its activity is finishing.
     */
    protected fun openUrlInCustomTab(url: String) {
        activity?.also {
            if (!it.isFinishing) {
                val uri = Uri.parse(url)
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(it, R.color.blue))
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(it, uri)
            }
        }
    }

    fun showSnackbar(view: View?, message: CharSequence) {
        if (view != null) {
            // Because LENGTH_INDEFINITE never times out, the snackbar stays until dismissSnackbar
            // or onStop dismisses it. This field holds only the most recent snackbar.
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
            val newSnackbar = snackbar!!
            val layout = newSnackbar.view
            val params = layout.layoutParams
            // Moving the bottom margin up by the bottom navigation view's height keeps the
            // snackbar above it; other kinds of layout params keep the default position.
            if (params is ViewGroup.MarginLayoutParams) {
                params.bottomMargin = resources.getDimension(R.dimen.bottom_navigation_view_height).toInt()
            }
            newSnackbar.show()
        }
    }

    fun dismissSnackbar() {
        snackbar?.dismiss()
    }

    fun trackContent(contentName: String, contentId: String) {
        com.b.a.a.a_2.c().a(com.b.a.a.k().b(contentName).a(contentId))
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A cached null counts as a miss, so findViewById is tried again. Before onCreateView or after
     * the view is destroyed, getView is null and the method returns null without caching anything.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Declares an expanded height and a collapsed height, both as Float values.
     */
    interface LayoutSizes {
        val expandedHeight: Float
        val collapsedHeight: Float
    }
}
