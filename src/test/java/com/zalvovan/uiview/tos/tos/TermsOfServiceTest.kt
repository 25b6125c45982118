/*
 * Tests the web-page terms dialog that WebView.contents shows for TERMS_OF_SERVICE and for
 * LOCATION_INFO, with a terms page and an optional personal page. show() opens it, collects every
 * listener result into results and returns the latest dialog. The Dialog.click extension clicks
 * views, then idles the main looper so posted work runs. The tests check titles, loaded URLs and
 * visible rows, and what was stored per player. They also check what PlatformServer received, how
 * host broadcasts and configuration changes reach the dialog, and how a display cutout sets
 * margins.
 */
package com.zalvovan.uiview.tos.tos

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.LinearLayout
import android.widget.TextView

import com.zalvovan.GameHost
import com.zalvovan.storage.SessionDataManager
import com.zalvovan.stubs.PlatformServer
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.TermsOfService
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.webkit.NMWebView

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TermsOfServiceTest : GameHost() {
    /**
     * Shared by every show in a test, so a test that shows two dialogs sees both results in order.
     */
    private val results = ArrayList<WebViewResult>()

    /**
     * A null personalUrl shows the dialog without its personal page.
     */
    private fun show(location: Int, personalUrl: String? = PERSONAL_URL): Dialog {
        WebView.contents(TermsOfServiceContents(location, TERMS_URL, personalUrl)).show { results.add(it) }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(vararg ids: Int) {
        ids.forEach { findViewById<View>(it).performClick() }
        idle()
    }

    /**
     * Each holder layout carries its WebView as the first child.
     */
    private fun Dialog.webView(id: Int) = findViewById<ViewGroup>(id).getChildAt(0) as android.webkit.WebView

    private fun lbsAgreed() = preferences(TermsOfServiceGlobal.preferenceConfig.name).getBoolean("lbsAgreement.$PLAYER", false)

    @Test
    fun termsOfServiceAgreedWithBothButtons() {
        val dialog = show(TermsOfService.TERMS_OF_SERVICE)
        assertEquals("Terms of Service", dialog.findViewById<TextView>(R.id.nm_tos_title).text)
        assertEquals(TERMS_URL, shadowOf(dialog.webView(R.id.nm_tos_terms_webview_layout)).lastLoadedUrl)
        assertEquals(PERSONAL_URL, shadowOf(dialog.webView(R.id.nm_tos_personal_webview_layout)).lastLoadedUrl)
        // The terms WebView's user agent must end with the TermsOfService suffix and the version
        // written here.
        assertTrue(dialog.webView(R.id.nm_tos_terms_webview_layout).settings.userAgentString.endsWith(" TermsOfService/4.7.0.1.8"))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.nm_tos_personal_cancel_button_layout).visibility)

        // Agreement needs both buttons: after the terms button alone the dialog stays open and
        // nothing is reported.
        dialog.click(R.id.nm_tos_terms_button_layout)
        assertTrue(dialog.isShowing)
        dialog.click(R.id.nm_tos_personal_button_layout)

        assertFalse(dialog.isShowing)
        // Agreeing reports WebViewResult(1, "") once, stores the terms flag under the player and
        // shows the ad consent toast.
        assertEquals(listOf(WebViewResult(1, "")), results)
        assertTrue(preferences(SessionDataManager.PREFERENCE_NAME).getBoolean("agreeTermsOfService.$PLAYER", false))
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("게임 소식 및 광고성 정보 수신 동의가 처리되었습니다."))
    }

    @Test
    fun termsOfServiceWithoutPersonalPageAgreedWithOneButton() {
        // Without a personal page its frame is hidden, and the terms button alone completes
        // agreement.
        val dialog = show(TermsOfService.TERMS_OF_SERVICE, null)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.nm_tos_personal_layout).visibility)

        dialog.click(R.id.nm_tos_terms_button_layout)

        assertEquals(listOf(WebViewResult(1, "")), results)
    }

    @Test
    fun locationInfoAgreedIsStoredAndSent() {
        val dialog = show(TermsOfService.LOCATION_INFO)
        assertEquals("Location Information Terms", dialog.findViewById<TextView>(R.id.nm_tos_title).text)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.nm_tos_terms_cancel_button_layout).visibility)

        dialog.click(R.id.nm_tos_terms_button_layout, R.id.nm_tos_personal_button_layout)

        // A location agreement is stored under lbsAgreement and sent to the agreement path with
        // the session's game code and token, but the terms flag stays unset.
        assertTrue(lbsAgreed())
        waitUntil { server.received(PlatformServer.AGREEMENT, PLAYER).isNotEmpty() }
        val sent = server.received(PlatformServer.AGREEMENT, PLAYER)[0]
        assertEquals(listOf(GAME_CODE, GAME_TOKEN), listOf(sent.getString("gameCode"), sent.getString("gameToken")))
        assertEquals(listOf(WebViewResult(1, "")), results)
        assertFalse(preferences(SessionDataManager.PREFERENCE_NAME).contains("agreeTermsOfService.$PLAYER"))
    }

    @Test
    fun cancelClosesOnlyTheLocationInfoDialog() {
        val terms = show(TermsOfService.TERMS_OF_SERVICE)
        // In the terms dialog both cancel buttons do nothing: the dialog stays and no result is
        // reported.
        terms.click(R.id.nm_tos_terms_cancel_button_layout, R.id.nm_tos_personal_cancel_button_layout)
        assertTrue(terms.isShowing)
        assertTrue(results.isEmpty())

        val location = show(TermsOfService.LOCATION_INFO)
        // In the location dialog a cancel closes it with WebViewResult(0, "") and stores no
        // location agreement.
        location.click(R.id.nm_tos_terms_cancel_button_layout, R.id.nm_tos_personal_cancel_button_layout)
        assertFalse(location.isShowing)
        assertEquals(listOf(WebViewResult(0, "")), results)
        assertFalse(lbsAgreed())
    }

    @Test
    fun agreementWithoutUrlOrOutsideKrIsOnlyStoredLocally() {
        // Outside KR and with the agreement URL removed, agreeing still stores locally and reports
        // both results, but shows no toast and sends nothing.
        signIn(countryCode = "US", urls = arrayOf("agreementUrl" to null))
        show(TermsOfService.LOCATION_INFO).click(R.id.nm_tos_terms_button_layout, R.id.nm_tos_personal_button_layout)
        show(TermsOfService.TERMS_OF_SERVICE).click(R.id.nm_tos_terms_button_layout, R.id.nm_tos_personal_button_layout)

        assertTrue(lbsAgreed())
        assertEquals(2, results.size)
        assertNull(ShadowToast.getLatestToast())
        // The short sleep and idle give any background send time to show up before its absence is
        // checked.
        Thread.sleep(200)
        idle()
        assertTrue(server.received(PlatformServer.AGREEMENT, PLAYER).isEmpty())
    }

    @Test
    fun hostLifecycleReachesBothWebViews() {
        val dialog = show(TermsOfService.TERMS_OF_SERVICE)
        val webViews = listOf(R.id.nm_tos_terms_webview_layout, R.id.nm_tos_personal_webview_layout).map { dialog.webView(it) }
        val chosen = HashMap<Int, Array<Uri>?>()
        // Each WebView's chrome client opens a file chooser, and its callback writes what it gets
        // into chosen under that view's index.
        webViews.forEachIndexed { index, webView ->
            shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen[index] = it }, FileChooser())
        }
        val picked = Uri.parse("content://files/picked.png")

        // These broadcasts carry the host's pause, resume and activity result to the dialog; the
        // result uses the WebView's file chooser request code with RESULT_OK and the picked URI as
        // data.
        activity.sendBroadcast(Intent(WebViewBroadcast.ACTION_ON_PAUSE))
        activity.sendBroadcast(Intent(WebViewBroadcast.ACTION_ON_RESUME))
        activity.sendBroadcast(Intent(WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT)
                .putExtra("requestCode", NMWebView.REQUEST_FILE_CHOOSER)
                .putExtra("resultCode", Activity.RESULT_OK)
                .putExtra("data", Intent().setData(picked)))
        // Idles so the broadcasts are delivered before the checks.
        idle()

        webViews.forEachIndexed { index, webView ->
            assertTrue(shadowOf(webView).wasOnPauseCalled() && shadowOf(webView).wasOnResumeCalled())
            // Both WebViews are expected to see the pause and resume and to receive the same
            // picked URI.
            assertArrayEquals(arrayOf(picked), chosen[index])
        }
    }

    @Test
    fun rotationReinflatesAndKeepsCheckedButtons() {
        val dialog = show(TermsOfService.TERMS_OF_SERVICE)
        // The terms button is selected before the rotation so the test can check that the choice
        // survives it.
        dialog.click(R.id.nm_tos_terms_button_layout)
        val oldTitle = dialog.findViewById<View>(R.id.nm_tos_title)

        RuntimeEnvironment.setQualifiers("+land")
        // With GameHost's configChanges the activity stays and the dialog inflates its layout
        // again, so the title view below is a new object.
        host.configurationChange()

        assertTrue(oldTitle !== dialog.findViewById<View>(R.id.nm_tos_title))
        // In landscape the agree buttons sit side by side.
        assertEquals(LinearLayout.HORIZONTAL, dialog.findViewById<LinearLayout>(R.id.nm_tos_agree_layout).orientation)
        assertTrue(dialog.findViewById<View>(R.id.nm_tos_terms_button_layout).isSelected)
        // The existing WebView has been moved into the new holder layout rather than left in the
        // old one.
        assertSame(dialog.findViewById(R.id.nm_tos_personal_webview_layout),
                dialog.webView(R.id.nm_tos_personal_webview_layout).parent)
        // Only the personal button is clicked after rotation; agreement completes because the
        // terms choice was kept.
        dialog.click(R.id.nm_tos_personal_button_layout)
        assertEquals(listOf(WebViewResult(1, "")), results)
    }

    @Test
    fun displayCutoutSetsSafeAreaMargins() {
        val dialog = show(TermsOfService.TERMS_OF_SERVICE)
        // Cutout insets are left 10, top 20, right 30, bottom 40.
        val cutout = DisplayCutout(Insets.of(10, 20, 30, 40), null, null, null, null)

        dialog.window!!.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setDisplayCutout(cutout).build())

        // The same four values land as margins on the agree layout, in the same order.
        val margins = dialog.findViewById<View>(R.id.nm_tos_agree_total_layout).layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(10, 20, 30, 40), listOf(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin))
    }

    /**
     * Minimal file chooser parameters asking for one image, used only to call onShowFileChooser.
     */
    private class FileChooser : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }
}
