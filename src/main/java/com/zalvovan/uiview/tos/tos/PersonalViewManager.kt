/*
 * Builds the views for the personal page. A lazily created NMWebView is inserted into the personal
 * WebView container of the inflated layout. The progress bar and error layout are looked up by id
 * in that same layout. Keyboard and orientation changes are deliberately ignored.
 */
package com.zalvovan.uiview.tos.tos

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar

import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.webkit.NMWebView

internal class PersonalViewManager(controller: WebViewController, config: WebViewConfig.Value) :
        ViewManager(controller, config) {

    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {

    }

    override fun onOrientationChanged(orientation: Int) {

    }

    /**
     * Created once on first access, so every later read returns the same instance, including the
     * one in TermsOfServiceController.loadUrlOnCreate.
     */
    override val webView: WebView by lazy { NMWebView(activity) }

    override val progressBar
        get() = findViewById<ProgressBar>(R.id.nm_tos_personal_progressbar)

    override val errorLayout
        get() = findViewById<ViewGroup>(R.id.nm_tos_personal_error_layout)

    override fun initWebView(view: WebView?) {
        super.initWebView(view)

        // Software rendering matches hardwareAcceleration = false in PersonalContents.
        view?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // A view can have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is detached first, for example when initWebView runs again for the same
        // lazy instance.
        if(view?.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }

        // Index 0 puts the WebView first in drawing order, beneath any siblings already in the
        // container; if the container id is not found, the WebView stays unattached.
        findViewById<ViewGroup>(R.id.nm_tos_personal_webview_layout)?.addView(view, 0)
    }
}
