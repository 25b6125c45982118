/*
 * Base class for the Robolectric tests. Before each test it registers an activity, starts a
 * PlatformServer on a free port, initializes the configuration with GAME01 and signs PLAYER in
 * with URLs on that server; after each test it stops the server. Subclasses use signIn to replace
 * the session, preferences to read what was stored, and idle or waitUntil to let asynchronous work
 * finish.
 */
package com.zalvovan

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Looper

import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.stubs.PlatformServer

import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the game: an activity that handles its own configuration changes, the servers' stand-in,
 * the game code, and a signed-in KR player.
 */
abstract class GameHost {
    lateinit var host: ActivityController<Activity>
    lateinit var activity: Activity
    lateinit var server: PlatformServer

    @Before
    fun startHost() {
        val app = RuntimeEnvironment.getApplication()
        // Registered before buildActivity so Robolectric reads these configChanges; with every bit
        // set, host.configurationChange() passes changes to the running activity instead of
        // recreating it, so shown dialogs survive.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = Activity::class.java.name
            packageName = app.packageName
            configChanges = 0x7fffffff
        })
        host = Robolectric.buildActivity(Activity::class.java).setup()
        activity = host.get()
        server = PlatformServer(0).start()
        ConfigurationImpl.getInstance().initialize(activity, GAME_CODE)
        signIn()
    }

    @After
    fun stopHost() {
        server.stop()
    }

    /**
     * Pairs in urls replace defaults with the same key, since later entries win in map plus; a
     * null value drops that key, e.g. "agreementUrl" to null signs in with no agreement URL at
     * all.
     */
    fun signIn(gameToken: String? = GAME_TOKEN, countryCode: String = "KR", vararg urls: Pair<String, String?>) {
        val all = mapOf(
                "agreementUrl" to server.url(PlatformServer.AGREEMENT),
                "logUrl" to server.url(PlatformServer.LOG),
                "pushUrl" to server.url(PlatformServer.PUSH),
                "integrateLBS" to "true",
                "tosSubTitle" to "true") + urls
        SessionImpl.getInstance().signIn(PLAYER, gameToken, countryCode, all.filterValues { it != null }.mapValues { it.value!! })
    }

    fun preferences(name: String): SharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The condition is checked before each idle, so one already true returns at once; after 15
     * seconds the test fails with "timed out".
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            idle()
            Thread.sleep(10)
        }
    }

    companion object {
        const val PLAYER = "player-1"
        const val GAME_CODE = "GAME01"
        const val GAME_TOKEN = "token-1"
        const val TERMS_URL = "https://terms.example/terms"
        const val PERSONAL_URL = "https://terms.example/personal"
        const val LBS_URL = "https://terms.example/lbs"
    }
}
