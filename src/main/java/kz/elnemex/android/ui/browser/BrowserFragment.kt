/*
 * Shows a web page whose URL comes from the "EXTRA_LINK" argument, with JavaScript enabled, and
 * hides the progress layout once a page finishes loading. The back icon pops the navigation back
 * stack.
 */
package kz.elnemex.android.ui.browser

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.navigation.fragment.findNavController

import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseFragment

class BrowserFragment : BaseFragment() {

    override var layout: Int = R.layout.fragment_browser

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener { findNavController().popBackStack() }

        val webView = requireView().findViewById<WebView>(R.id.wv_browse)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("EXTRA_LINK"))
        // Replacing the client after loadUrl still catches the first page, because loading runs
        // asynchronously and callbacks go to whichever client is set when they fire.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Uses the fragment's view, which may be null if the view is gone, so the safe
                // calls skip the update.
                this@BrowserFragment.view?.findViewById<RelativeLayout>(R.id.ll_progress)?.visibility = View.GONE
            }
        }
    }
}
