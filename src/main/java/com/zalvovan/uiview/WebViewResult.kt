package com.zalvovan.uiview

/**
 * What a web view dialog closed with; the caller's OnWebViewEventListener is told it.
 */
data class WebViewResult(val code: Int, val message: String)
