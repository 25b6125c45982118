/*
 * Describes the main terms page, which loads termsUrl with dimming and a tagged user agent. When
 * paired with a TermsOfServiceController, it creates a TermsOfServiceViewManager that receives
 * location and personalUrl. It also forwards resume, pause and activity-result broadcasts to the
 * personal page's WebView, which belongs to the controller's personalController, before the usual
 * handling runs.
 */
package com.zalvovan.uiview.tos.tos

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.webkit.NMWebView

/**
 * location selects the agreement flow in TermsOfServiceController; personalUrl may be null, and
 * then no personal page is loaded.
 */
class TermsOfServiceContents(internal val location: Int, private val termsUrl: String, internal val personalUrl: String?) : Contents() {

    override val hardwareAcceleration: Boolean = false

    override val defaultConfig = WebViewConfig()
            .useDim(true)
            .addUserAgent("TermsOfService/4.7.0.1.8")

    override val global: Contents.Global
        get() = TermsOfServiceGlobal

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value) : BaseViewManager {
        if (controller is TermsOfServiceController)
            return TermsOfServiceViewManager(controller, config, location, personalUrl)
        // Any other controller type falls back to the generic ViewManager.
        return ViewManager(controller, config)
    }

    override fun onLoadUrl(context: Context) : URLResult {
        return URLResult(termsUrl, null)
    }

    override fun onReceivedBroadcast(activity: Activity, action: String, extras: Bundle, controller: WebViewController): Boolean {

        // The result is null for controllers of other types; reading personalController here
        // creates it lazily on the first broadcast if it does not exist yet.
        val tosController = controller as? TermsOfServiceController
        val personalWebView = tosController?.personalController?.viewManager?.webView

        when (action) {
            WebViewBroadcast.ACTION_ON_RESUME -> {
                personalWebView?.onResume()

            }

            WebViewBroadcast.ACTION_ON_PAUSE -> {
                personalWebView?.onPause()
            }

            // Only NMWebView has onActivityResult, so the safe cast skips a plain WebView.
            WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT -> {
                (personalWebView as? NMWebView)?.onActivityResult(extras)
            }
        }

        // The personal WebView is handled in addition to, not instead of, the normal path; the
        // base handler still processes the broadcast for the main page and supplies the return
        // value.
        return super.onReceivedBroadcast(activity, action, extras, controller);
    }

    companion object {
        private val TAG = TermsOfServiceContents::class.java.name
    }
}
