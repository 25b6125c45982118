/*
 * Builds a JSON event from the session's player, the game code, the two codes and a data map. It
 * posts the event through TosNetwork without waiting for the answer.
 */
package com.zalvovan.uiview.tos

import com.zalvovan.Log
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl

import org.json.JSONObject

/**
 * Sends the terms' events to the game platform's log server, the session's logUrl.
 */
object TosLog {

    fun send(code: Int, subCode: Int, data: Map<String, Any>) {
        // Without a logUrl, the event is dropped after an info log line.
        val url = SessionImpl.getInstance().getUrl("logUrl") ?: return Log.i("TosLog", "logUrl is null")
        val body = JSONObject()
                .put("playerId", SessionImpl.getInstance().playerID)
                .put("gameCode", ConfigurationImpl.getInstance().gameCode)
                .put("code", code)
                .put("subCode", subCode)
                .put("data", JSONObject(data))
        TosNetwork.post(url, body)
    }
}
