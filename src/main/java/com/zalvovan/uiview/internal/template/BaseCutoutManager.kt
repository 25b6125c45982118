/*
 * An abstract hook that WebViewController's insets listener calls whenever the dialog window
 * reports a display cutout; each subclass decides how to react.
 */
package com.zalvovan.uiview.internal.template

import android.view.DisplayCutout

/**
 * Told the display cutout of the dialog's window. A page that lays itself out around the cutout
 * names the JavaScript function to call.
 */
abstract class BaseCutoutManager {
    abstract val viewManager: BaseViewManager
    abstract val jsCutoutFunctionName: String?
    abstract val jsCutoutFunctionParam: String?

    abstract fun onChangedCutout(cutout: DisplayCutout)
}
