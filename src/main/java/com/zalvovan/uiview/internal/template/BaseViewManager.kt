/*
 * A template for a dialog's layout: subclasses provide the inflated root and getters for its
 * views. setContentView stores the root, then runs initMain, initTitleBar, initCustomViews and
 * initWebView in that order. WebViewController and reinflate both call it before handing the root
 * to the dialog.
 */
package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController

/**
 * Lays out one web view dialog. Subclasses name the views of their layout; setContentView runs
 * the init steps on each new root.
 */
abstract class BaseViewManager(val controller: WebViewController, val config: WebViewConfig.Value) {

    val activity: Activity
        get() = controller.activity

    /**
     * Inflation uses this context, so a subclass can override it to inflate with a different
     * context.
     */
    open val localeContext: Context
        get() = activity

    var contentView: View? = null
        private set

    abstract val webView: WebView?
    abstract val progressBar: ProgressBar?
    abstract val errorLayout: ViewGroup?
    abstract val safeArea: ViewGroup?
    abstract val mainFrame: ViewGroup?
    abstract val titleBar: ViewGroup?
    abstract val titleText: TextView?
    abstract val cutoutManager: BaseCutoutManager

    abstract fun inflate(): View

    fun inflate(layoutId: Int): View = LayoutInflater.from(localeContext).inflate(layoutId, null)

    /**
     * Replaces the dialog's content with a new root of layoutId.
     */
    fun reinflate(layoutId: Int) {
        val root = inflate(layoutId)
        // The init steps run before the dialog takes the new root, so the dialog never shows a
        // layout that hasn't been set up.
        setContentView(root)
        controller.dialog.setContentView(root)
    }

    /**
     * Returns null before the first setContentView, and when the id is absent from the current
     * root.
     */
    fun <T : View> findViewById(id: Int): T? = contentView?.findViewById(id)

    fun setContentView(root: View?) {
        contentView = root
        initMain(mainFrame, safeArea, null)
        initTitleBar(titleBar, titleText, null)
        initCustomViews(null)
        // The web view is set up last, after the frame it is added to.
        initWebView(webView)
    }

    open fun initMain(mainFrame: ViewGroup?, safeArea: ViewGroup?, dimmedLayout: ViewGroup?) {}

    open fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?) {}

    open fun initCustomViews(customViews: Map<String, View>?) {}

    open fun initWebView(view: WebView?) {}

    open fun onOrientationChanged(orientation: Int) {}

    open fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {}
}
