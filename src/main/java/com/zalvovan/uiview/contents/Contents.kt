/*
 * The base class a page type extends to fit into a web view dialog. It gives the URL, default
 * options and hardware acceleration, and it may replace the view manager and handle the host's
 * broadcasts. Its Global is shared by every contents of one kind: it names the preference file and
 * code, and it builds the WebViewController, so a kind can also replace the controller.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebView

/**
 * What a web view dialog shows: its URL, its defaults and the view manager that lays it out.
 */
abstract class Contents {

    abstract val hardwareAcceleration: Boolean

    abstract val defaultConfig: WebViewConfig

    abstract val global: Global

    /**
     * WebViewController.loadUrlOnCreate calls this once when the dialog is shown, with the host
     * activity as context.
     */
    abstract fun onLoadUrl(context: Context): URLResult

    open fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return ViewManager(controller, config)
    }

    /**
     * Passes the host's resume, pause and activity results to the main web view; true when the
     * action is one of those.
     */
    open fun onReceivedBroadcast(activity: Activity, action: String, extras: Bundle, controller: WebViewController): Boolean {
        // The main web view may be null; the known actions still return true, so nothing else
        // handles them.
        val webView = controller.viewManager.webView
        when (action) {
            WebViewBroadcast.ACTION_ON_RESUME -> webView?.onResume()
            WebViewBroadcast.ACTION_ON_PAUSE -> webView?.onPause()
            // Only an NMWebView takes activity results; any other web view leaves them unused.
            WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT -> (webView as? NMWebView)?.onActivityResult(extras)
            else -> return false
        }
        return true
    }

    /**
     * The URL to load, with extra HTTP headers when not null.
     */
    class URLResult(val url: String, val headers: Map<String, String>?)

    /**
     * What all contents of one kind share.
     */
    abstract class Global {
        abstract val preferenceConfig: WebViewPreference.Config
        abstract val contentsCode: Int
        abstract val contentsName: String

        open fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController {
            return WebViewController(activity, dialog, contents, listener, config)
        }
    }
}
