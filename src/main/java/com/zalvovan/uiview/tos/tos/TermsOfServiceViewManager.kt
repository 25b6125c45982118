/*
 * Drives a two-section terms-of-service screen: a terms page and an optional personal-information
 * page, each with an agree and a cancel check button. It inflates one layout, hands that root to
 * the personal controller's view manager, and moves its web view into the terms web view slot.
 * Clicks toggle a button's selected look and record it in an id-keyed state map. After each change
 * the map is rechecked, and the controller is told when both agree or both cancel buttons are set.
 * The location value picks the title, hides the cancel buttons outside the info location, and
 * highlights the terms agree button there.
 */
package com.zalvovan.uiview.tos.tos

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.DisplayCutout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.TermsOfService
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.manager.CutoutManager
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.webkit.NMWebView

@Suppress(names = ["NOTHING_TO_INLINE"])
internal class TermsOfServiceViewManager(
    private val tosController: TermsOfServiceController,
    config: WebViewConfig.Value,
    private val location: Int,
    private val personalUrl: String?
) : ViewManager(tosController, config) {
    /**
     * Its margins follow the cutout insets in onChangedCutout below.
     */
    override val safeArea: ViewGroup?
        get() = findViewById(R.id.nm_tos_agree_total_layout)
    override val mainFrame: ViewGroup?
        get() = findViewById(R.id.nm_tos_agree_layout)
    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_tos_terms_error_layout)
    override val progressBar: ProgressBar?
        get() = findViewById(R.id.nm_tos_terms_progressbar)
    /**
     * Lazy, so one web view serves the whole life of this manager; initWebView detaches it from
     * any old parent before adding it to the current layout.
     */
    override val webView: WebView by lazy { NMWebView(activity) }
    override val cutoutManager: BaseCutoutManager by lazy {
        object : CutoutManager(activity, this, config){
            override val jsCutoutFunctionName:String? = null
            override val jsCutoutFunctionParam:String? = null

            // Applies the display cutout insets as margins of the safe area.
            override fun onChangedCutout(cutout: DisplayCutout) {
                // DisplayCutout safe insets exist from API 28, so older devices keep their
                // margins.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
                // If the parent gives params without margins, the cast yields null and nothing
                // changes.
                val layoutParams = viewManager.safeArea?.layoutParams as? ViewGroup.MarginLayoutParams
                viewManager.safeArea?.let { safeArea->
                    layoutParams?.let {param->
                        param.topMargin = cutout.safeInsetTop
                        param.leftMargin = cutout.safeInsetLeft
                        param.bottomMargin = cutout.safeInsetBottom
                        param.rightMargin = cutout.safeInsetRight
                        // Reassigning layoutParams makes the view request a new layout, so the new
                        // margins take effect.
                        safeArea.layoutParams = param
                    }
                }
            }
        }
    }

    /**
     * Keyed by view id, and each entry starts unchecked. A missing button falls back to key 0,
     * which is absent, so it reads null and counts as not checked.
     */
    private val buttonStates: HashMap<Int, Boolean> by lazy {
        hashMapOf<Int, Boolean>(
            R.id.nm_tos_terms_button_layout to false,
            R.id.nm_tos_terms_cancel_button_layout to false,
            R.id.nm_tos_personal_button_layout to false,
            R.id.nm_tos_personal_cancel_button_layout to false
        )
    }
    /**
     * The buttons that may be toggled; setChecked ignores any view not in this list. It is
     * refilled in initCustomViews.
     */
    private val buttons = ArrayList<ViewGroup?>();
    /**
     * These getters call findViewById on every access, so after reinflating they return views from
     * the new layout.
     */
    private inline val termsAgreeButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_terms_button_layout)

    private inline val termsCancelButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_terms_cancel_button_layout)

    private inline val personalAgreeButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_personal_button_layout)

    private inline val personalCancelButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_personal_cancel_button_layout)

    private inline val termsFrame: View?
        get() = findViewById(R.id.nm_tos_terms_layout)

    private inline val personalFrame: View?
        get() = findViewById(R.id.nm_tos_personal_layout)

    private inline val personalViewManager: BaseViewManager
        get() = tosController.personalController.viewManager

    // Notifies the controller once both agree buttons or both cancel buttons are checked.
    private fun checkButtonState() {
        // Example: terms agree true and personal agree true gives agree. Without a personal page,
        // initMain presets both personal states to true, so the terms buttons alone decide.
        val agree = buttonStates[termsAgreeButton?.id ?: 0] == true &&
                buttonStates[personalAgreeButton?.id ?: 0] == true
        val cancel = buttonStates[termsCancelButton?.id ?: 0] == true &&
                buttonStates[personalCancelButton?.id ?: 0] == true

        // Agree is tested first, so if all four are checked only onAllAgree fires.
        if (agree) {
            tosController.onAllAgree()
        } else if (cancel) tosController.onAllCancel()
    }

    private fun getTextViewInButton(button: ViewGroup?): TextView? {
        // Expects each button to wrap a ViewGroup whose child 0 is the check image and child 1 the
        // label; any other shape gives null.
        return (button?.getChildAt(0) as? ViewGroup)?.getChildAt(1) as? TextView
    }

    private fun setChecked(button: ViewGroup?, isChecked: Boolean? = null) {
        if (!buttons.contains(button)) return
        // With no explicit value the stored state is reapplied, as during setup; an unknown id
        // reads as false.
        val checked = isChecked ?: buttonStates[button?.id ?: 0] ?: false
        button?.isSelected = checked

        val img = (button?.getChildAt(0) as? ViewGroup)?.getChildAt(0)
        if (checked) {
            img?.setBackgroundResource(R.drawable.nm_tos_agree_check_pressed)
        } else {
            img?.setBackgroundResource(R.drawable.nm_tos_agree_check)
        }
        buttonStates[button?.id ?: 0] = checked
        checkButtonState()
    }

    override fun inflate(): View {
        // The personal view manager gets this same root, so both sections live in one hierarchy.
        val root = inflate(R.layout.nm_tos)
        personalViewManager.setContentView(root)
        return root
    }

    override fun initCustomViews(customViews: Map<String, View>?) {
        super.initCustomViews(customViews)

        // Cleared first so that initializing again after reinflating does not keep views from the
        // old layout.
        buttons.also {
            it.clear()
            it.add(termsAgreeButton)
            it.add(personalAgreeButton)
            it.add(termsCancelButton)
            it.add(personalCancelButton)
        }

        getTextViewInButton(termsAgreeButton)?.text =
            localeContext.getString(R.string.nm_terms_of_service_accept)

        getTextViewInButton(termsCancelButton)?.text =
            localeContext.getString(R.string.nm_terms_of_service_cancel)

        getTextViewInButton(personalAgreeButton)?.text =
            localeContext.getString(R.string.nm_terms_of_service_accept)

        getTextViewInButton(personalCancelButton)?.text =
            localeContext.getString(R.string.nm_terms_of_service_cancel)

        if (location == TermsOfService.LOCATION_INFO) {
            termsAgreeButton?.let {
                it.setBackgroundResource(R.drawable.nm_tos_agree_pressed)
                getTextViewInButton(it)?.setTextColor(Color.BLACK)
            }
        }

        buttons.forEach {
            // A click flips the clicked button's current selected state.
            it?.setOnClickListener { view ->
                setChecked(view as? ViewGroup, !view.isSelected)
            }
            // Reapplying also runs checkButtonState, so if both agree states are already true, the
            // controller is notified during setup.
            setChecked(it)
        }
    }

    override fun initMain(mainFrame: ViewGroup?, safeArea: ViewGroup?, dimmedLayout: ViewGroup?) {
        super.initMain(mainFrame, safeArea, dimmedLayout)

        if (personalUrl == null) {
            personalFrame?.visibility = View.GONE
            (mainFrame as? LinearLayout)?.let {
                // With the personal frame gone, weighted children share space out of a total of
                // one.
                it.weightSum = 1F
                it.gravity = Gravity.NO_GRAVITY
            }
            // Without a personal-information page its buttons count as already checked.
            buttonStates[personalAgreeButton?.id ?: 0] = true
            buttonStates[personalCancelButton?.id ?: 0] = true
        }

        activity.applicationContext.resources.let {
            // Padding is in raw pixels: 50 at top and bottom in portrait, 50 at left and right
            // otherwise.
            if (it.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                safeArea?.setPadding(0, 50, 0, 50)
            } else {
                safeArea?.setPadding(50, 0, 50, 0)
            }
        }

        // Outside the info location only the agree buttons are shown, so only the agree path can
        // complete.
        if (location != TermsOfService.LOCATION_INFO) {
            termsCancelButton?.visibility = View.GONE
            personalCancelButton?.visibility = View.GONE
        }
    }

    override fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline:  View?) {
        super.initTitleBar(titleBar, titleText, titleUnderline)

        val titleView = findViewById<TextView>(R.id.nm_tos_title)

        if (location == TermsOfService.LOCATION_INFO) {
            titleView?.text = localeContext.getString(R.string.nm_terms_of_service_lbs_title)
        } else {
            titleView?.text = localeContext.getString(R.string.nm_terms_of_service_title)
        }
    }

    override fun initWebView(view: WebView?) {
        super.initWebView(view)
        view?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        (view?.parent as? ViewGroup)?.removeView(view)
        // A view that still has a parent cannot be added again, hence the removal first. Index 0
        // places the web view below the layout's other children in drawing order.
        findViewById<ViewGroup>(R.id.nm_tos_terms_webview_layout)?.addView(view, 0)
    }

    override fun onOrientationChanged(orientation: Int) {
        // Rebuilds from the same layout and hands the new content view to the personal manager
        // again, as inflate does.
        reinflate(R.layout.nm_tos)
        personalViewManager.setContentView(contentView)
    }

    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {}
}
