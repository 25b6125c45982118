/*
 * Gives the plain layout a cutout manager that does nothing: it names no JavaScript function and
 * ignores the cutouts that WebViewController's insets listener reports. Subclasses may override
 * both.
 */
package com.zalvovan.uiview.internal.manager

import android.app.Activity
import android.view.DisplayCutout

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager

/**
 * A plain page is laid out inside the window's content area, so it ignores the cutout.
 */
open class CutoutManager(val activity: Activity, override val viewManager: BaseViewManager, val config: WebViewConfig.Value) : BaseCutoutManager() {
    override val jsCutoutFunctionName: String? = null
    override val jsCutoutFunctionParam: String? = null

    override fun onChangedCutout(cutout: DisplayCutout) {}
}
