/*
 * POSTs JSON bodies with HttpAsyncTask and only logs the outcome; callers get no result back.
 */
package com.zalvovan.uiview.tos

import com.zalvovan.Log
import com.zalvovan.network.HttpAsyncTask

import org.json.JSONObject

/**
 * Requests of the terms to the game platform's servers.
 */
object TosNetwork {
    private const val TAG = "TosNetwork"

    /**
     * Registers the player's location information agreement at url.
     */
    fun registerLBSAgreement(url: String, playerID: String?, gameCode: String?, gameToken: String?) {
        // A null argument is left out of the body, because org.json's put removes the key when the
        // value is null.
        val body = JSONObject()
                .put("playerId", playerID)
                .put("gameCode", gameCode)
                .put("gameToken", gameToken)
        post(url, body)
    }

    internal fun post(url: String, body: JSONObject) {
        val task = HttpAsyncTask(url, "POST")
        task.addHeader("Content-Type", "application/json")
        // The log line shows the url, the Result's code and message, and the response text.
        task.execute(body) { result, response ->
            Log.i(TAG, "$url : ${result.code} ${result.message} $response")
        }
    }
}
