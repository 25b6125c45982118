/*
 * The host sends these actions to WebViewController's receiver, which passes them to
 * Contents.onReceivedBroadcast; no other action is registered.
 */
package com.zalvovan.uiview.internal.util

/**
 * Actions that the host broadcasts to the open web view dialog from its onResume, onPause and
 * onActivityResult. An activity result carries the extras requestCode, resultCode and data.
 */
object WebViewBroadcast {
    const val ACTION_ON_RESUME = "com.zalvovan.uiview.ON_RESUME"
    const val ACTION_ON_PAUSE = "com.zalvovan.uiview.ON_PAUSE"
    const val ACTION_ON_ACTIVITY_RESULT = "com.zalvovan.uiview.ON_ACTIVITY_RESULT"
}
