/*
 * Has a single method, so Kotlin callers can pass a lambda.
 */
package com.zalvovan.uiview

/**
 * The caller's listener, told the result when a web view dialog closes.
 */
fun interface OnWebViewEventListener {
    fun onClosed(result: WebViewResult)
}
