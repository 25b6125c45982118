/*
 * A builder for a web view dialog. contents(...) chooses what to show, config(...) may replace the
 * options, and show() creates the dialog over ConfigurationImpl's activity. The contents' Global
 * then makes the WebViewController that runs the dialog, and a bare URL is wrapped in URLContents.
 */
package com.zalvovan.uiview

import android.app.Dialog
import android.content.Context

import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * Shows a web view dialog over the host's activity: a plain page by URL, or the given contents.
 */
class WebView private constructor(private val contents: Contents) {
    private var config = WebViewConfig()

    fun config(config: WebViewConfig) = apply { this.config = config }

    /**
     * The default listener ignores the close result, and ConfigurationImpl.initialize must have
     * set an activity before this runs.
     */
    fun show(listener: OnWebViewEventListener = OnWebViewEventListener { }) {
        val activity = ConfigurationImpl.getInstance().activity
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        contents.global.getWebViewController(activity, dialog, contents, listener,
                WebViewConfig.Value(contents.defaultConfig, config)).show()
    }

    private class URLContents(private val url: String) : Contents() {
        override val hardwareAcceleration = true
        /**
         * Every option is unset, so a URL page has no dim and does have a title bar unless the
         * caller says otherwise.
         */
        override val defaultConfig = WebViewConfig()
        override val global: Global = URLGlobal

        override fun onLoadUrl(context: Context) = URLResult(url, null)
    }

    private object URLGlobal : Contents.Global() {
        override val preferenceConfig = WebViewPreference.Config("ZalvovanS.WebView")
        override val contentsCode = 1
        override val contentsName = "webview"
    }

    companion object {
        @JvmStatic
        fun contents(url: String) = WebView(URLContents(url))

        @JvmStatic
        fun contents(contents: Contents) = WebView(contents)
    }
}
