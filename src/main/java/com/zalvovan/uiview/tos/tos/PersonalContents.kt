/*
 * Describes the personal page shown next to the terms page. It turns off hardware acceleration,
 * dims the background and tags the user agent. It hands view setup to PersonalViewManager.
 * TermsOfServiceController loads personalUrl straight into this page's WebView.
 */
package com.zalvovan.uiview.tos.tos

import android.content.Context

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager

class PersonalContents : Contents() {

    override val hardwareAcceleration: Boolean = false

    override val defaultConfig = WebViewConfig()
            .useDim(true)
            .addUserAgent("TermsOfService/4.7.0.1.8")

    /**
     * Shared with TermsOfServiceContents, so both kinds of contents resolve controllers and
     * preferences through the same global object.
     */
    override val global: Contents.Global
        get() = TermsOfServiceGlobal

    override fun onLoadUrl(context: Context): URLResult {
        return URLResult("", null)
    }

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return PersonalViewManager(controller, config)
    }
}
