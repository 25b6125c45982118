/*
 * Takes one dialog from creation to dismissal. show sets window flags from the config, inflates
 * through the view manager and loads the contents' URL. It then registers a broadcast receiver and
 * configuration callbacks on the activity and shows the dialog. The dismiss listener unregisters
 * both and destroys the web view, while close dismisses the dialog and tells the caller's
 * listener.
 */
package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.util.WebViewBroadcast

/**
 * Runs one web view dialog: lays out its contents, loads the URL, and while the dialog is open
 * hands the host's broadcasts and orientation changes on.
 */
open class WebViewController(
        val activity: Activity,
        val dialog: Dialog,
        val contents: Contents,
        private val listener: OnWebViewEventListener,
        val config: WebViewConfig.Value) {

    /**
     * Created on first use, which is the setContentView call in show.
     */
    val viewManager: BaseViewManager by lazy { contents.getViewManager(this, config) }

    private var orientation = activity.resources.configuration.orientation

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action is dropped; missing extras become an empty Bundle, so
            // reading requestCode gives 0.
            contents.onReceivedBroadcast(activity, intent.action ?: return, intent.extras ?: Bundle(), this@WebViewController)
        }
    }

    private val componentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            // Only a real orientation change is passed on. Turning from portrait to landscape
            // calls onOrientationChanged, while a font change that keeps the orientation returns
            // here.
            if (newConfig.orientation == orientation) return
            orientation = newConfig.orientation
            viewManager.onOrientationChanged(orientation)
        }

        override fun onLowMemory() {}
    }

    open fun setContentView() {
        val root = viewManager.inflate()
        viewManager.setContentView(root)
        dialog.setContentView(root)
        dialog.window?.decorView?.setOnApplyWindowInsetsListener { view, insets ->
            insets.displayCutout?.let { viewManager.cutoutManager.onChangedCutout(it) }
            // The insets still go to the view's default handling after the cutout is reported; a
            // window with no cutout skips the report.
            view.onApplyWindowInsets(insets)
        }
    }

    open fun loadUrlOnCreate() {
        val result = contents.onLoadUrl(activity)
        // Missing headers are sent as an empty map.
        viewManager.webView?.loadUrl(result.url, result.headers ?: emptyMap())
    }

    fun show() {
        dialog.window?.let {
            if (config.dim) it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (contents.hardwareAcceleration) it.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        setContentView()
        loadUrlOnCreate()

        val filter = IntentFilter()
        listOf(WebViewBroadcast.ACTION_ON_RESUME, WebViewBroadcast.ACTION_ON_PAUSE,
                WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT).forEach { filter.addAction(it) }
        // Not exported, so only broadcasts from within the app or the system reach the receiver.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        activity.registerComponentCallbacks(componentCallbacks)
        // The cleanup is in the dismiss listener so that it runs however the dialog closes, not
        // only through close.
        dialog.setOnDismissListener {
            activity.unregisterReceiver(receiver)
            activity.unregisterComponentCallbacks(componentCallbacks)
            onDismiss()
        }
        dialog.show()
    }

    fun close(result: WebViewResult = RESULT_CLOSED) {
        dialog.dismiss()
        listener.onClosed(result)
    }

    open fun onDismiss() {
        viewManager.webView?.destroy()
    }

    companion object {
        private val RESULT_CLOSED = WebViewResult(0, "")
    }
}
