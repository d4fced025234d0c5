/*
 * Shows a web page in a WebView that fills the fragment, with JavaScript and DOM storage turned
 * on. The URL is read from the host activity's intent extras in onAttach and loaded in
 * onViewCreated, so nothing loads when the extra is absent. The WebView is resumed in onStart,
 * paused in onStop and destroyed with the view, and views are looked up through a per-id cache.
 */
package elrorio.newviews.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/**
*   Fragment for viewing web pages
*/
class WebPageFragment : SnackbarFragment() {
    private var webView : WebView? = null
    private var url : String? = null

    object UrlArgs {
        val urlKey = "url"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = WebView(activity!!)
        webView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.domStorageEnabled = true
        return webView
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val extras = activity?.intent?.extras
        if (extras != null) {
            // The cast throws if the extra holds a non-String value; a missing key yields null.
            this.url = extras.get(UrlArgs.urlKey) as String?
        }
    }

    override fun onStart() {
        super.onStart()
        webView?.onResume()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The root returned by onCreateView is the WebView itself, so this check holds for views
        // this fragment creates.
        if (view is WebView ) {
            url?.let { view.loadUrl(it) }
        }
    }

        private var viewCache  : HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        return viewCache?.get(id) ?: let {
            val foundView = view?.findViewById<View>(id)
            viewCache?.put(id, foundView)
            return@let foundView
        }
    }



    override fun clearViewCache() {
        viewCache?.clear()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.destroy()
        // Dropping the reference keeps onStart and onStop from touching the destroyed WebView
        // until onCreateView makes a new one.
        webView = null
        clearViewCache()
    }

}
