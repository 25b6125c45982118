/*
 * Shows a dimmed modal dialog over the given activity where the player ticks terms, personal-info,
 * optional LBS and push items, then records the agreement. onCreate inflates the layout by
 * resource name and wires the listeners in adjustLayout. Each checkbox change re-runs
 * checkAgreeButtonEnable and checkAllSelected, which look the views up by name each time rather
 * than keeping references. The agree button runs agree, which stores the agreement for the current
 * player, optionally registers LBS consent, applies the push choice through setPushAllow and sends
 * a log event; then isAgree is set and the dialog closes. The session values "tosSubTitle" and
 * "integrateLBS", when equal to the string "true", decide which parts appear and whether LBS is
 * required.
 */
package com.zalvovan.uiview.tos.tos

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.zalvovan.Push
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.storage.SessionDataManager
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.tos.TosDataManager
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.uiview.tos.TosNetwork
import com.zalvovan.util.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class TermsOfServiceKrDialog(
    val activity: Activity,
    val termsUrl: String,
    val personalUrl: String,
    val lbsUrl: String,
    themeResId: Int
) : Dialog(activity, themeResId) {
    /**
     * Stays false unless the agree button was pressed; it is set after agree() finishes and before
     * dismiss(), so code reacting to the dismissal can tell acceptance from any other close.
     */
    var isAgree: Boolean = false

    init {
        // Requesting a window feature must come before content is set; setContentView only runs
        // later, from onCreate through adjustLayout, so this order holds.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#7F000000")))
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Copies the host activity's system UI visibility flags so the dialog keeps the same bar
        // visibility as the activity; onWindowFocusChanged repeats the copy.
        val systemUiVisibility = activity.window?.decorView?.systemUiVisibility
        if (systemUiVisibility != null) {
            window?.decorView?.systemUiVisibility = systemUiVisibility
        }
        // From API 28 the activity's display cutout mode is copied too, so the dialog lays out
        // around a cutout the same way the activity does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cutoutMode = activity.window?.attributes?.layoutInDisplayCutoutMode
            window?.attributes?.layoutInDisplayCutoutMode = cutoutMode!!
        }
    }

    /**
     * Must run after the window features above; every lookup uses a view id resolved from a name
     * through Utils, and a view that is not found simply gets no listener or visibility change.
     */
    private fun adjustLayout() {
        this.setContentView(Utils.getLayoutId(context, "nm_tos_kr"))

        val detailLayout = findViewById<LinearLayout>(Utils.getViewId(context, "nm_toskr_select_all_detail"))
        if (hasSubTitle()) {
            detailLayout?.visibility = View.VISIBLE
        } else {
            detailLayout?.visibility = View.GONE
        }

        val selectAllCheckBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        // The select-all control is a RelativeLayout that uses isSelected instead of a checked
        // state, so a click flips it: if it was selected, selectAll(false) clears every box.
        selectAllCheckBox?.setOnClickListener {
            selectAll(!selectAllCheckBox.isSelected)
            checkAgreeButtonEnable()
        }

        val termsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        // Terms, personal and LBS boxes feed both the agree button state and the select-all state.
        termsCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAgreeButtonEnable()
            checkAllSelected()
        }

        val personalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        personalCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAgreeButtonEnable()
            checkAllSelected()
        }

        val lbsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_lbs_checkbox"))
        lbsCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAgreeButtonEnable()
            checkAllSelected()
        }

        val pushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        // Push is optional, so its box only updates the select-all state and never the agree
        // button.
        pushCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAllSelected()
        }

        val agreeButton = findViewById<Button>(Utils.getViewId(context, "nm_toskr_agree_button"))
        agreeButton?.setOnClickListener {
            // agree() runs before isAgree is set and before the dialog is dismissed.
            agree()
            isAgree = true
            dismiss()
        }

        findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_terms_detail_button"))?.setOnClickListener {
            showWebView(termsUrl)
        }

        findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_personal_detail_button"))?.setOnClickListener {
            showWebView(personalUrl)
        }

        findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_lbs_detail_button"))?.setOnClickListener {
            showWebView(lbsUrl)
        }

        // With LBS integrated the background height comes from the "nm_tos_background_height"
        // dimen and the LBS box and its detail button are shown; otherwise both are hidden.
        if (isIntegrateLBS()) {
            val backgroundView = findViewById<View>(Utils.getViewId(context, "nm_toskr_background_view"))
            val layoutParams = backgroundView.layoutParams
            layoutParams.height = context.resources.getDimensionPixelSize(
                Utils.getResourceId(context, "dimen", "nm_tos_background_height"))
            lbsCheckBox?.visibility = View.VISIBLE
            findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_lbs_detail_button"))?.visibility = View.VISIBLE
        } else {
            lbsCheckBox?.visibility = View.GONE
            findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_lbs_detail_button"))?.visibility = View.GONE
        }
    }

    /**
     * Opens the given URL in the library WebView with a dimmed background and no title bar.
     */
    private fun showWebView(url: String) {
        WebView.contents(url).config(
            WebViewConfig().useDim(true).useTitleBar(false)).show()
    }

    /**
     * Enables the agree button only when terms and personal are checked, plus LBS when
     * isIntegrateLBS() is true. Example: LBS not integrated, terms and personal checked, LBS
     * unchecked gives enabled; if any of the three boxes is missing from the layout the button
     * stays disabled, and without a button nothing happens.
     */
    private fun checkAgreeButtonEnable() {
        val termsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val personalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val lbsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_lbs_checkbox"))
        val agreeButton = findViewById<Button>(Utils.getViewId(context, "nm_toskr_agree_button")) ?: return
        val checked = if (termsCheckBox != null && personalCheckBox != null && lbsCheckBox != null) {
            termsCheckBox.isChecked && personalCheckBox.isChecked && (!isIntegrateLBS() || lbsCheckBox.isChecked)
        } else {
            false
        }
        agreeButton.isEnabled = checked
    }

    /**
     * Select-all is shown selected only when the required boxes and push are all checked, with LBS
     * counted only when integrated. Example: everything checked except push gives not selected. If
     * any box is missing, both the image and the container are cleared.
     */
    private fun checkAllSelected() {
        val checkBoxImage = findViewById<View>(Utils.getViewId(context, "nm_toskr_select_all_checkbox_image"))
        val checkBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        val termsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val personalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val lbsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_lbs_checkbox"))
        val pushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        if (termsCheckBox == null || personalCheckBox == null || lbsCheckBox == null || pushCheckBox == null) {
            checkBoxImage?.isSelected = false
            checkBox?.isSelected = false
            return
        }
        checkBoxImage?.isSelected = termsCheckBox.isChecked && personalCheckBox.isChecked && pushCheckBox.isChecked && (!isIntegrateLBS() || lbsCheckBox.isChecked)
        checkBox?.isSelected = termsCheckBox.isChecked && personalCheckBox.isChecked && pushCheckBox.isChecked && (!isIntegrateLBS() || lbsCheckBox.isChecked)
    }

    /**
     * setChecked fires each box's change listener, so the agree button and select-all state are
     * recomputed per box; the LBS box is set even while hidden.
     */
    private fun selectAll(isSelected: Boolean) {
        val checkBoxImage = findViewById<View>(Utils.getViewId(context, "nm_toskr_select_all_checkbox_image"))
        val checkBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        val termsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val personalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val lbsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_lbs_checkbox"))
        val pushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        checkBoxImage?.isSelected = isSelected
        checkBox?.isSelected = isSelected
        termsCheckBox?.setChecked(isSelected)
        personalCheckBox?.setChecked(isSelected)
        lbsCheckBox?.setChecked(isSelected)
        pushCheckBox?.setChecked(isSelected)
    }

    /**
     * Only the exact string "true" counts; a null or any other value gives false.
     */
    private fun hasSubTitle(): Boolean {
        SessionImpl.getInstance().getUrl("tosSubTitle")?.let {
            return (it == "true")
        }
        return false
    }

    /**
     * Read from the session on every call, so each check uses the session's current value instead
     * of a cached one.
     */
    private fun isIntegrateLBS(): Boolean {
        SessionImpl.getInstance().getUrl("integrateLBS")?.let {
            return (it == "true")
        }
        return false
    }

    private fun agree() {

        // Records the terms agreement locally for the current player id.
        SessionDataManager.setAgreeTermsOfService(context, SessionImpl.getInstance().getPlayerID())
        if (isIntegrateLBS()) {
            TosDataManager.setLocalLBSAgreement(context, SessionImpl.getInstance().getPlayerID())
            // The LBS agreement is stored locally in every integrated case, but sent to the
            // network only when an "agreementUrl" value exists.
            SessionImpl.getInstance().getUrl("agreementUrl")?.let {
                com.zalvovan.Log.i("TOSKrDialog", "agreementUrl : $it")
                TosNetwork.registerLBSAgreement(it, SessionImpl.getInstance().getPlayerID(), ConfigurationImpl.getInstance().getGameCode(), SessionImpl.getInstance().getGameToken())
            }
        }

        // The push box decides the push setting and the logged value: 1 when checked, 2 when
        // unchecked or when the box is missing.
        val pushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        if (pushCheckBox != null) {
            if (pushCheckBox.isChecked) {
                setPushAllow(true)

                // 마케팅 정보 수신동의 Toast 출력
                if (SessionImpl.getInstance().getCountryCode() == "KR") {
                    // The toast, showing the app name and today's date from getCurrentTime,
                    // appears only when the session country code is "KR".
                    Toast.makeText(
                        activity,
                        "[ ${Utils.getApplicationName(activity)} ] ${getCurrentTime()} 게임 소식 및 광고성 정보 수신 동의가 처리되었습니다.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                val data = HashMap<String, Any>().apply {
                    put("serviceGroupCode", "TERMS_OF_SERVICE")
                    put("serviceCode", "TermsOfServiceKit")
                    put("eventType", "AGREE")
                    put("value", 1)
                }
                TosLog.send(401, 1, data)
            } else {
                setPushAllow(false)
                val data = HashMap<String, Any>().apply {
                    put("serviceGroupCode", "TERMS_OF_SERVICE")
                    put("serviceCode", "TermsOfServiceKit")
                    put("eventType", "AGREE")
                    put("value", 2)
                }
                TosLog.send(401, 1, data)
            }
        } else {
            // A missing push box is handled the same as an unchecked one.
            setPushAllow(false)
            val data = HashMap<String, Any>().apply {
                put("serviceGroupCode", "TERMS_OF_SERVICE")
                put("serviceCode", "TermsOfServiceKit")
                put("eventType", "AGREE")
                put("value", 2)
            }
            TosLog.send(401, 1, data)
        }
    }

    private fun setPushAllow(isAllow: Boolean) {
        val allowPushNotification: Push.AllowPushNotification = if (isAllow)
            Push.AllowPushNotification.ON
        else
            Push.AllowPushNotification.OFF
        // The flag value is stored only on the local path or after a failed API call.
        val pushAllowFlag = if (isAllow) 1000110 else 1000010
        val pushDataManager = PushDataManager(context)
        val session = com.zalvovan.Session.getInstance()
        // With no session or an empty game token, no API call is made: push info is saved as an
        // empty string and the flag is stored for the player id.
        if (session?.getGameToken().isNullOrEmpty()) {
            pushDataManager.savePushInfo("")
            pushDataManager.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), pushAllowFlag)
        }
        else {
            // A failed update keeps the choice on the device for the player, as without a game token.
            Push.setAllowPushNotification(allowPushNotification, Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, object : Push.APIListener<Void> {

                override fun onFailure(error: Error?) {
                    pushDataManager.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), pushAllowFlag)
                }

                // A successful update leaves local storage untouched.
                override fun onSuccess(result: Void?) {
                }

            })
        }
    }

    /**
     * Formats the time from Utils.getCurrentTimeMillis as a four-digit year, two-digit month and
     * two-digit day separated by ". ", using the Korean locale.
     */
    private fun getCurrentTime(): String {
        val date = Date(Utils.getCurrentTimeMillis())
        val sdf = SimpleDateFormat("yyyy. MM. dd", Locale.KOREAN)
        return sdf.format(date)
    }

    /**
     * Not an override of a Dialog callback, so it takes effect only where other code calls it.
     * Width is always reset from the "nm_tos_background_width" dimen, while height is reset only
     * when LBS is integrated; otherwise it keeps its current value.
     */
    public fun onConfigurationChanged() {
        val backgroundView = findViewById<View>(Utils.getViewId(context, "nm_toskr_background_view"))
        backgroundView.layoutParams.width = context.resources.getDimensionPixelSize(
            Utils.getResourceId(context, "dimen", "nm_tos_background_width"))

        if (isIntegrateLBS()) {
            backgroundView.layoutParams.height = context.resources.getDimensionPixelSize(
                Utils.getResourceId(context, "dimen", "nm_tos_background_height"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hardware acceleration is turned on before the layout is built.
        window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        adjustLayout()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On every focus gain the activity's current system UI flags are copied again, so the
        // dialog follows any change made to them while it was open.
        if (hasFocus) {
            val systemUiVisibility = activity.window?.decorView?.systemUiVisibility
            if (systemUiVisibility != null) {
                window?.decorView?.systemUiVisibility = systemUiVisibility
            }
        }
    }
}
