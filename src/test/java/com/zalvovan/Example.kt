/*
 * A single Robolectric test sets up ConfigurationImpl and SessionImpl first, because the requests
 * carry the game code and token set there (the tests check this). Each dialog is shown through the
 * module and then read back with ShadowDialog, so every show must be followed by its print before
 * the next show. The two subscription requests answer asynchronously, so the method counts
 * callbacks and pumps the main looper until both arrive or 15 seconds pass. Nothing is asserted,
 * so a missing answer only shortens the output.
 */
package com.zalvovan

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.stubs.PlatformServer
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.TermsOfService
import com.zalvovan.uiview.tos.tos.TermsOfServiceContents
import com.zalvovan.uiview.tos.tos.TermsOfServiceKrDialog

import net.zalvovan.m.billing.raven.network.request.SubscriptionStatusRequest
import net.zalvovan.m.billing.raven.network.request.SubscriptionVerifyRequest

import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Plays the game's part: starts, signs in as sign-in would, then shows each dialog and sends
 * each subscription request, printing what comes out. It presses no button: that is the user's part.
 * Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so it can host dialogs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Port 0 lets the system pick a free port; url() later builds addresses from whichever
        // port was chosen.
        val server = PlatformServer(0).start()
        ConfigurationImpl.getInstance().initialize(activity, "GAME01")
        SessionImpl.getInstance().signIn("player-1", "token-1", "KR", mapOf(
                "agreementUrl" to server.url(PlatformServer.AGREEMENT),
                "logUrl" to server.url(PlatformServer.LOG),
                "pushUrl" to server.url(PlatformServer.PUSH),
                "integrateLBS" to "true",
                "tosSubTitle" to "true"))

        // The listener runs only when the user agrees or cancels (the tests get WebViewResult(1,
        // "") or (0, "")), so with no button pressed it prints nothing.
        com.zalvovan.uiview.WebView.contents(TermsOfServiceContents(TermsOfService.TERMS_OF_SERVICE,
                "https://terms.example/terms", "https://terms.example/personal"))
                .show { println("terms listener heard: $it") }
        // Called straight after show because it reads whichever dialog is latest.
        printTermsDialog("Terms of service dialog")

        com.zalvovan.uiview.WebView.contents(TermsOfServiceContents(TermsOfService.LOCATION_INFO,
                "https://terms.example/lbs", "https://terms.example/lbs-personal"))
                .show { println("location listener heard: $it") }
        printTermsDialog("Location information dialog")

        // The theme is the last argument; the tests pass 0 there instead.
        val kr = TermsOfServiceKrDialog(activity, "https://terms.example/terms", "https://terms.example/personal",
                "https://terms.example/lbs", android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        kr.show()
        // No box has been clicked, so the count and the agree state show the dialog as it first
        // appears.
        println("Korean consent dialog: detail row ${visibility(kr.findViewById(R.id.nm_toskr_select_all_detail))}, " +
                "location row ${visibility(kr.findViewById(R.id.nm_toskr_select_lbs_checkbox))}, " +
                "boxes checked ${listOf(R.id.nm_toskr_select_terms_checkbox, R.id.nm_toskr_select_personal_checkbox,
                        R.id.nm_toskr_select_lbs_checkbox, R.id.nm_toskr_select_push_checkbox)
                        .count { kr.findViewById<CheckBox>(it).isChecked }}, " +
                "agree enabled ${kr.findViewById<Button>(R.id.nm_toskr_agree_button).isEnabled}")

        // Counts callbacks so the loop below knows when both requests have answered.
        var answers = 0
        SubscriptionStatusRequest(server.url(PlatformServer.SUBSCRIPTION_STATUS)) { code, message, response ->
            println("subscription status: $code $message $response"); answers++
        }.apply { setParameters("group-1") }.send()
        // The token array is posted as JSON under purchaseTokens.
        SubscriptionVerifyRequest(server.url(PlatformServer.SUBSCRIPTION_VERIFY)) { code, message, response ->
            println("subscription verify: $code $message $response"); answers++
        }.apply { setParameters(JSONArray().put("purchase-token-1")) }.send()
        // A 15-second cap ends the wait if a callback never comes; unlike GameHost.waitUntil this
        // does not fail, it just goes on.
        val end = System.currentTimeMillis() + 15000
        while (answers < 2 && System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main thread, and the sleep gives the HTTP
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop()
    }

    /**
     * Reads the latest dialog, so it must run before another dialog is shown; it prints which
     * frames and button rows are visible and what each page loaded.
     */
    private fun printTermsDialog(name: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<TextView>(R.id.nm_tos_title).text
        println("$name: title \"$title\", terms frame ${visibility(dialog.findViewById(R.id.nm_tos_terms_layout))}, " +
                "personal frame ${visibility(dialog.findViewById(R.id.nm_tos_personal_layout))}, " +
                "agree buttons ${visibility(dialog.findViewById(R.id.nm_tos_terms_button_layout))}, " +
                "cancel buttons ${visibility(dialog.findViewById(R.id.nm_tos_terms_cancel_button_layout))}")
        for (layout in listOf(R.id.nm_tos_terms_webview_layout, R.id.nm_tos_personal_webview_layout)) {
            // The WebView is taken as the first child of each holder layout; lastLoadedUrl is what
            // Robolectric recorded from loadUrl, with no page actually fetched.
            val webView = dialog.findViewById<ViewGroup>(layout).getChildAt(0) as WebView
            println("  ${dialog.context.resources.getResourceEntryName(layout)} loaded ${shadowOf(webView).lastLoadedUrl}")
        }
    }

    /**
     * GONE and INVISIBLE both print as hidden.
     */
    private fun visibility(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
}
