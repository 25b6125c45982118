/*
 * Tests the Korean consent dialog, with its terms, personal, location and push boxes and a
 * select-all box. Each test starts from the GameHost session, may sign in again with other
 * settings, shows the dialog and clicks views in order. It then checks preferences, toasts and
 * what PlatformServer received. The agreement, push and log sends arrive asynchronously, so checks
 * on the server go through waitUntil. A check that something was not sent first waits for the log
 * entry.
 */
package com.zalvovan.uiview.tos.tos

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox

import com.zalvovan.GameHost
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.storage.SessionDataManager
import com.zalvovan.stubs.PlatformServer
import com.zalvovan.termsofservice.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TermsOfServiceKrDialogTest : GameHost() {
    private lateinit var dialog: TermsOfServiceKrDialog

    private fun show() {
        dialog = TermsOfServiceKrDialog(activity, TERMS_URL, PERSONAL_URL, LBS_URL, 0)
        dialog.show()
    }

    /**
     * Clicks run in the given order, and the order matters, e.g. select-all before agree.
     */
    private fun click(vararg ids: Int) = ids.forEach { dialog.findViewById<View>(it).performClick() }

    private fun agreeEnabled() = dialog.findViewById<View>(R.id.nm_toskr_agree_button).isEnabled

    /**
     * Select-all is read through isSelected, while the four boxes are read through isChecked.
     */
    private fun allSelected() = dialog.findViewById<View>(R.id.nm_toskr_select_all_checkbox).isSelected

    private fun waitForLog() = waitUntil { server.received(PlatformServer.LOG, PLAYER).isNotEmpty() }

    /**
     * Reads data.value of the player's first log entry: these tests expect 1 when push was agreed
     * and 2 when it was left unchecked.
     */
    private fun loggedValue() = server.received(PlatformServer.LOG, PLAYER)[0].getJSONObject("data").getInt("value")

    @Test
    fun agreeingToAllStoresSendsAndDismisses() {
        show()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.nm_toskr_select_all_detail).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.nm_toskr_select_lbs_checkbox).visibility)

        click(R.id.nm_toskr_select_all_checkbox, R.id.nm_toskr_agree_button)

        assertTrue(dialog.isAgree)
        assertFalse(dialog.isShowing)
        // Agreement is kept per player: the key carries the player id.
        assertTrue(preferences(SessionDataManager.PREFERENCE_NAME).getBoolean("agreeTermsOfService.$PLAYER", false))
        assertTrue(preferences(TermsOfServiceGlobal.preferenceConfig.name).getBoolean("lbsAgreement.$PLAYER", false))
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("게임 소식 및 광고성 정보 수신 동의가 처리되었습니다."))
        // The three sends are asynchronous, so the test waits until each path has an entry for the
        // player.
        waitUntil { listOf(PlatformServer.AGREEMENT, PlatformServer.PUSH, PlatformServer.LOG).all { server.received(it, PLAYER).isNotEmpty() } }
        assertEquals("ON", server.received(PlatformServer.PUSH, PLAYER)[0].getString("adPush"))
        assertEquals(1, loggedValue())
    }

    @Test
    fun agreeNeedsTheRequiredBoxesAndSelectAllFollowsEveryBox() {
        show()
        // With location integrated, terms, personal and push are not enough: agree stays disabled
        // until the location box is checked too.
        click(R.id.nm_toskr_select_push_checkbox, R.id.nm_toskr_select_terms_checkbox, R.id.nm_toskr_select_personal_checkbox)
        assertFalse(agreeEnabled())
        assertFalse(allSelected())
        click(R.id.nm_toskr_select_lbs_checkbox)
        assertTrue(agreeEnabled())
        assertTrue(allSelected())

        // Clicking select-all while every box is checked clears all four and disables agree again.
        click(R.id.nm_toskr_select_all_checkbox)
        assertFalse(agreeEnabled())
        assertTrue(listOf(R.id.nm_toskr_select_terms_checkbox, R.id.nm_toskr_select_personal_checkbox,
                R.id.nm_toskr_select_lbs_checkbox, R.id.nm_toskr_select_push_checkbox)
                .none { dialog.findViewById<CheckBox>(it).isChecked })
    }

    @Test
    fun withoutLbsTheLocationBoxIsNeitherNeededNorAgreed() {
        // Signs in again over the setup session with LBS off and tosSubTitle removed; the summary
        // detail and the location detail button are then expected hidden, and only terms and
        // personal are needed.
        signIn(urls = arrayOf("integrateLBS" to "false", "tosSubTitle" to null))
        show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.nm_toskr_select_all_detail).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.nm_toskr_lbs_detail_button).visibility)

        click(R.id.nm_toskr_select_terms_checkbox, R.id.nm_toskr_select_personal_checkbox)
        assertTrue(agreeEnabled())
        click(R.id.nm_toskr_agree_button)

        // With LBS off no location choice is stored at all, not even false.
        assertFalse(preferences(TermsOfServiceGlobal.preferenceConfig.name).contains("lbsAgreement.$PLAYER"))
        // Waiting for the log first gives the sends time to happen before the test checks that
        // nothing reached the agreement path.
        waitForLog()
        assertTrue(server.received(PlatformServer.AGREEMENT, PLAYER).isEmpty())
    }

    @Test
    fun pushLeftUncheckedIsDisallowedAndLogsTwo() {
        show()
        click(R.id.nm_toskr_select_terms_checkbox, R.id.nm_toskr_select_personal_checkbox, R.id.nm_toskr_select_lbs_checkbox,
                R.id.nm_toskr_agree_button)

        waitUntil { server.received(PlatformServer.PUSH, PLAYER).isNotEmpty() }
        // Push left unchecked gives adPush OFF and log value 2, against ON and 1 in the all-agreed
        // test, and no toast.
        assertEquals("OFF", server.received(PlatformServer.PUSH, PLAYER)[0].getString("adPush"))
        waitForLog()
        assertEquals(2, loggedValue())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun withoutGameTokenPushIsSavedOnTheDevice() {
        // With no game token the test expects the push choice in PushDataManager's preferences,
        // with the flag exactly 1000110, pushInfo an empty string, and no push request.
        signIn(gameToken = null)
        show()
        click(R.id.nm_toskr_select_all_checkbox, R.id.nm_toskr_agree_button)

        val push = preferences(PushDataManager.PREFERENCE_NAME)
        assertEquals(1000110, push.getInt("pushAllowFlag.$PLAYER", 0))
        assertEquals("", push.getString("pushInfo", null))
        waitForLog()
        assertTrue(server.received(PlatformServer.PUSH, PLAYER).isEmpty())
    }

    @Test
    fun aFailedPushUpdateKeepsTheChoiceOnTheDevice() {
        // pushUrl points at a path PlatformServer has no handler for, so the JDK server answers
        // 404; the choice must still be stored on the device as flag 1000110, which happens
        // asynchronously, hence waitUntil.
        signIn(urls = arrayOf("pushUrl" to server.url("/missing")))
        show()
        click(R.id.nm_toskr_select_all_checkbox, R.id.nm_toskr_agree_button)

        waitUntil { preferences(PushDataManager.PREFERENCE_NAME).getInt("pushAllowFlag.$PLAYER", 0) == 1000110 }
    }

    @Test
    fun detailButtonsOpenTheirPages() {
        show()
        mapOf(R.id.nm_toskr_terms_detail_button to TERMS_URL, R.id.nm_toskr_personal_detail_button to PERSONAL_URL,
                R.id.nm_toskr_lbs_detail_button to LBS_URL).forEach { (button, url) ->
            click(button)
            val page = ShadowDialog.getLatestDialog()
            assertTrue(page.isShowing)
            assertEquals(View.GONE, page.findViewById<View>(R.id.nm_webview_title_bar).visibility)
            // Checks the dim-behind bit of the window flags.
            assertTrue(page.window!!.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
            val webView = page.findViewById<ViewGroup>(R.id.nm_webview_main_frame).getChildAt(0) as android.webkit.WebView
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
        }
    }

    @Test
    fun configurationChangeReloadsTheBackgroundSize() {
        show()
        RuntimeEnvironment.setQualifiers("+land")
        // With every configChanges bit set in GameHost, this change reaches the same activity and
        // the same dialog.
        host.configurationChange()

        // The test calls the dialog's hook itself after the activity change.
        dialog.onConfigurationChanged()

        val size = dialog.findViewById<View>(R.id.nm_toskr_background_view).layoutParams
        val resources = dialog.context.resources
        assertEquals(resources.getDimensionPixelSize(R.dimen.nm_tos_background_width), size.width)
        assertEquals(resources.getDimensionPixelSize(R.dimen.nm_tos_background_height), size.height)
        // In landscape the width resolves to 480 dp; the 1-pixel delta allows for rounding between
        // density scaling and getDimensionPixelSize.
        assertEquals(480f * resources.displayMetrics.density, size.width.toFloat(), 1f)
    }
}
