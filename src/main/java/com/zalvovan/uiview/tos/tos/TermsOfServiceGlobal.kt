/*
 * Global settings shared by the terms and personal contents: the preference store name, the
 * contents code and the contents name. It also chooses the controller class for a dialog. Only
 * TermsOfServiceContents gets a TermsOfServiceController; PersonalContents and any other contents
 * get a plain WebViewController.
 */
package com.zalvovan.uiview.tos.tos

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

object TermsOfServiceGlobal : Contents.Global() {

    override val preferenceConfig = WebViewPreference.Config("ZalvovanS.Tos")
    override val contentsCode = 0
    override val contentsName = "termsofservice"

    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController {
        if (contents is TermsOfServiceContents)
            return TermsOfServiceController(activity, dialog, contents, listener, config)
        return WebViewController(activity, dialog, contents, listener, config)
    }

    private val TAG = TermsOfServiceGlobal::class.java.name
}
