/*
 * Holds the page's file chooser callback until Contents.onReceivedBroadcast forwards the activity
 * result here, and sends back exactly one answer for each callback.
 */
package com.zalvovan.uiview.internal.webkit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * A web view whose pages can pick files: the chooser is started on the activity, and its result
 * comes back through onActivityResult.
 */
class NMWebView(activity: Activity) : WebView(activity) {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    init {
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                // A chooser that is still waiting is answered with null first, so no callback is
                // left unanswered when a new one replaces it.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER)
                // Returning true tells the web view that the chooser is handled here.
                return true
            }
        }
    }

    /**
     * Hands the activity result in extras (requestCode, resultCode, data) to the file chooser that
     * is waiting for it.
     */
    @Suppress("DEPRECATION")
    fun onActivityResult(extras: Bundle) {
        // Results for other request codes, or with no requestCode extra (read as 0), are ignored
        // here.
        if (extras.getInt("requestCode") != REQUEST_FILE_CHOOSER) return
        val callback = filePathCallback ?: return
        // Cleared before answering so that a repeated result is ignored; a cancelled or empty pick
        // is answered with null.
        filePathCallback = null
        val uri = extras.getParcelable<Intent>("data")?.data
        callback.onReceiveValue(if (extras.getInt("resultCode") == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
    }

    companion object {
        const val REQUEST_FILE_CHOOSER = 0x4E4D
    }
}
