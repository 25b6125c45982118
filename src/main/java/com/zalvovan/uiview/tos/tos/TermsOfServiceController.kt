/*
 * Drives the terms dialog. Besides the main WebView, it owns a second controller for the personal
 * page, loads personalUrl into it after the main page and dismisses it together with the dialog.
 * onAllAgree stores the agreement locally according to location. For location agreements it also
 * registers the agreement with the server when an agreementUrl exists, then closes with a success
 * result. onAllCancel closes only for location agreements.
 */
package com.zalvovan.uiview.tos.tos

import android.app.Activity
import android.app.Dialog
import android.widget.Toast

import com.zalvovan.Log
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.storage.SessionDataManager
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.TermsOfService
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.tos.TosDataManager
import com.zalvovan.uiview.tos.TosNetwork
import com.zalvovan.util.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TermsOfServiceController(
        activity: Activity,
        dialog: Dialog,
        private val tosContents: TermsOfServiceContents,
        listener: OnWebViewEventListener,
        config: WebViewConfig.Value)
    : WebViewController(activity, dialog, tosContents, listener, config) {

    private val location: Int
        get() = tosContents.location

    /**
     * Shares activity, dialog, listener and config with the main controller; setContentView is
     * overridden empty so this controller sets no content of its own, and PersonalViewManager
     * places its WebView instead.
     */
    internal val personalController: WebViewController by lazy {
        object : WebViewController(activity, dialog, PersonalContents(), listener, config) {
            override fun setContentView() {

            }
        }
    }

    override fun loadUrlOnCreate() {
        super.loadUrlOnCreate()

        // The main page is already loaded by super; a null personalUrl or missing WebView simply
        // skips the personal page.
        val personalUrl = tosContents.personalUrl ?: return
        val personalWebView = personalController.viewManager.webView ?: return

        personalWebView.loadUrl(personalUrl)
    }

    fun onAllAgree() {
        // update tos agm local status
        if (TermsOfService.TERMS_OF_SERVICE == location) {
            SessionDataManager.setAgreeTermsOfService(activity, SessionImpl.getInstance().playerID)
        }
        // update location agm local status
        else if (TermsOfService.LOCATION_INFO == location) {
            TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().playerID)

            // Without an agreementUrl, server registration is skipped and only the local flag set
            // above is kept.
            val agreementUrl = SessionImpl.getInstance().getUrl("agreementUrl")
            if (agreementUrl != null) {
                Log.i(TAG, "agreementUrl : " + agreementUrl)
                // register location agm status to web
                TosNetwork.registerLBSAgreement(agreementUrl, SessionImpl.getInstance().playerID,
                        ConfigurationImpl.getInstance().getGameCode(), SessionImpl.getInstance().gameToken)
            } else {
                Log.i(TAG, "agreementUrl is null")
            }
        }

        // Marketing Agreement Toast Message
        if (TermsOfService.TERMS_OF_SERVICE == location) {
            // The toast combines the application name with today's date from currentTimeText.
            if (SessionImpl.getInstance().countryCode == "KR") {
                Toast.makeText(activity, "[ " + Utils.getApplicationName(activity) + " ] " + this.currentTimeText + " 게임 소식 및 광고성 정보 수신 동의가 처리되었습니다.", Toast.LENGTH_LONG).show()
            }
        }
        // Success is reported for every location, including values that match neither branch
        // above.
        close(RESULT_SUCCESS)
    }

    fun onAllCancel() {
        // For any other location cancel does nothing and the dialog stays open.
        if (TermsOfService.LOCATION_INFO == location) {
            close()
        }
    }

    private val currentTimeText: String
        get() {
            // The pattern gives the year, then the zero-padded month and day, separated by dots;
            // Locale.KOREA fixes the locale regardless of device settings.
            return SimpleDateFormat("yyyy. MM. dd", Locale.KOREA).format(Date(System.currentTimeMillis()))
        }

    override fun onDismiss() {
        super.onDismiss()
        // Also dismisses the personal controller, creating it first if it was never accessed, so
        // its dismissal logic runs alongside the main one.
        personalController.onDismiss()
    }

    companion object {
        private val TAG = TermsOfServiceController::class.java.name
        private val RESULT_SUCCESS = WebViewResult(1, "")
    }
}
