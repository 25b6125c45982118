/*
 * Tests the two subscription requests against PlatformServer and against small servers that answer
 * with a fixed status and body. The status helper sends one request, waits with waitUntil for its
 * callback, and returns code, message and response. Its results show how the error code is taken
 * from the body, the HTTP status or a network failure.
 */
package net.zalvovan.m.billing.raven.network.request

import com.sun.net.httpserver.HttpServer

import com.zalvovan.GameHost
import com.zalvovan.stubs.PlatformServer

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class SubscriptionRequestTest : GameHost() {

    private fun status(url: String, groupId: String? = "group-1"): Triple<Int, String?, String?> {
        var answer: Triple<Int, String?, String?>? = null
        SubscriptionStatusRequest(url) { code, message, response -> answer = Triple(code, message, response) }
                .apply { setParameters(groupId) }.send()
        waitUntil { answer != null }
        return answer!!
    }

    /** A server of the test's own that answers every request with status and body. */
    private fun answering(status: Int, body: String): String {
        val answers = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        answers.createContext("/") { exchange ->
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        answers.start()
        return "http://127.0.0.1:${answers.address.port}/"
    }

    @Test
    fun statusIsAskedWithThePlayersParameters() {
        val (code, message, response) = status(server.url(PlatformServer.SUBSCRIPTION_STATUS))
        assertEquals(Triple(0, "OK", "{\"errorCode\":0,\"subscriptions\":[]}"), Triple(code, message, response))
        // Sent with an empty group id, which the lines below expect to be left out of the query.
        status(server.url(PlatformServer.SUBSCRIPTION_STATUS), "")

        // The player's two recorded requests come back oldest first: with group, then without.
        val (withGroup, withoutGroup) = server.received(PlatformServer.SUBSCRIPTION_STATUS, PLAYER)
        assertEquals(listOf(GAME_CODE, GAME_TOKEN, "group-1"), listOf("gameCode", "gameToken", "groupId").map { withGroup.getString(it) })
        assertFalse(withoutGroup.has("groupId"))
    }

    @Test
    fun verifyPostsThePurchaseTokensAsJson() {
        var answer: Triple<Int, String?, String?>? = null
        val tokens = JSONArray().put("purchase-token-1")
        SubscriptionVerifyRequest(server.url(PlatformServer.SUBSCRIPTION_VERIFY)) { code, message, response -> answer = Triple(code, message, response) }
                .apply { setParameters(tokens) }.send()
        waitUntil { answer != null }

        // This success also shows the request was sent as application/json, since PlatformServer
        // answers 415 to any other POST.
        assertEquals(Triple(0, "OK", "{\"errorCode\":0,\"verifiedPurchaseTokens\":[]}"), answer)
        assertEquals(tokens.toString(), server.received(PlatformServer.SUBSCRIPTION_VERIFY, PLAYER)[0].getJSONArray("purchaseTokens").toString())
    }

    @Test
    fun errorCodeComesFromTheBodyThenTheHttpStatusThenTheNetwork() {
        // Without a token PlatformServer replies HTTP 200 with errorCode 400 in the body, and that
        // becomes the code.
        signIn(gameToken = null)
        assertEquals(400, status(server.url(PlatformServer.SUBSCRIPTION_STATUS)).first)
        // A 200 whose body is not JSON, or is empty, gives -999.
        assertEquals(-999, status(answering(200, "not json")).first)
        assertEquals(-999, status(answering(200, "")).first)
        // A 503 status wins over an errorCode of 0 in the body.
        assertEquals(503, status(answering(503, "{\"errorCode\":0}")).first)

        // Binds a free port and closes it at once, so nothing listens there and the connection
        // fails.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(65539 to "network unavailable", status("http://127.0.0.1:$closedPort/").let { it.first to it.second })
        // This socket is bound but never accepts or answers, so the request waits until it times
        // out; that answer must come within waitUntil's 15 seconds.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            assertEquals(65540 to "network timeout", status("http://127.0.0.1:${silent.localPort}/").let { it.first to it.second })
        }
    }
}
