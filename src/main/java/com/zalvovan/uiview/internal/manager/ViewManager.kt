/*
 * Builds the plain layout from nm_webview; BaseViewManager.setContentView calls initTitleBar and
 * initWebView here after inflation. Views are looked up in the current root each time they are
 * used, but the web view is a single NMWebView kept for the dialog's whole life.
 */
package com.zalvovan.uiview.internal.manager

import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.webkit.NMWebView

/**
 * The plain layout: an optional title bar with a close button above the web view.
 */
open class ViewManager(controller: WebViewController, config: WebViewConfig.Value) : BaseViewManager(controller, config) {

    override val webView: WebView? by lazy { NMWebView(activity) }
    /**
     * These are getters, so after a reinflate they find the views of the new root; before
     * setContentView they return null.
     */
    override val progressBar: ProgressBar?
        get() = findViewById(R.id.nm_webview_progressbar)
    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_webview_error_layout)
    override val safeArea: ViewGroup?
        get() = findViewById(R.id.nm_webview_safe_area)
    override val mainFrame: ViewGroup?
        get() = findViewById(R.id.nm_webview_main_frame)
    override val titleBar: ViewGroup?
        get() = findViewById(R.id.nm_webview_title_bar)
    override val titleText: TextView?
        get() = findViewById(R.id.nm_webview_title)
    override val cutoutManager: BaseCutoutManager by lazy { CutoutManager(activity, this, config) }

    override fun inflate(): View = inflate(R.layout.nm_webview)

    override fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?) {
        // GONE, not INVISIBLE, so the bar's space collapses when config.titleBar is false.
        titleBar?.visibility = if (config.titleBar) View.VISIBLE else View.GONE
        // This close reports the default close result to the caller.
        findViewById<Button>(R.id.nm_webview_close)?.setOnClickListener { controller.close() }
    }

    /**
     * Sets the user agent, shows the progress bar until the page is loaded and the error layout
     * when it fails, and puts the web view into the plain layout's frame.
     */
    override fun initWebView(view: WebView?) {
        view ?: return
        // With user agents a and b, the string is the default agent, then a, then b, joined by
        // single spaces; the contents' defaults come before the caller's.
        view.settings.userAgentString = (listOf(WebSettings.getDefaultUserAgent(activity)) + config.userAgents).joinToString(" ")
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                progressBar?.visibility = View.GONE
                titleText?.text = view.title
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of images, scripts or frames inside the page are ignored; only a failed
                // main page shows the error layout.
                if (request.isForMainFrame) errorLayout?.visibility = View.VISIBLE
            }
        }
        // Index 0 puts the web view under the frame's other children, which are drawn over it.
        findViewById<ViewGroup>(R.id.nm_webview_main_frame)?.addView(view, 0)
    }
}
