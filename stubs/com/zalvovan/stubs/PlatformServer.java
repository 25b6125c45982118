/*
 * Stand-in for the servers this module talks to and that can't be had here: the game platform's
 * agreement, log and push servers and the billing server. A small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver), started in-process by the example and the tests.
 * It keeps what it is sent, per path and player, and answers {"errorCode":0}, or errorCode 400
 * when a field that the module always sends is missing, or 415 when a POST is not JSON. As a billing server it answers unpaid:
 * no subscription is active and no purchase token verifies.
 */
package com.zalvovan.stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

    public static final String AGREEMENT = "/agreement";
    public static final String LOG = "/log";
    public static final String PUSH = "/push";
    public static final String SUBSCRIPTION_STATUS = "/subscription/status";
    public static final String SUBSCRIPTION_VERIFY = "/subscription/verify";

    private static final Map<String, String[]> REQUIRED = Map.of(
            AGREEMENT, new String[]{"playerId", "gameCode", "gameToken"},
            LOG, new String[]{"playerId", "gameCode", "code", "subCode"},
            PUSH, new String[]{"playerId", "gameCode", "gameToken", "adPush", "noticePush", "nightPush"},
            SUBSCRIPTION_STATUS, new String[]{"playerId", "gameCode", "gameToken"},
            SUBSCRIPTION_VERIFY, new String[]{"playerId", "gameCode", "gameToken"});

    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 at port, or at a free port when port is 0. */
    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : REQUIRED.keySet()) {
            server.createContext(path, exchange -> handle(path, exchange));
        }
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** What was sent to path for the player, oldest first. */
    public List<JSONObject> received(String path, String playerId) {
        return received.getOrDefault(path + " " + playerId, new ArrayList<>());
    }

    private void handle(String path, HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = read(exchange);
            answer.put("errorCode", 0);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (exchange.getRequestMethod().equals("POST") && !"application/json".equals(contentType)) {
                answer.put("errorCode", 415).put("errorMessage", "not JSON");
            }
            for (String field : REQUIRED.get(path)) {
                if (!request.has(field)) {
                    answer.put("errorCode", 400).put("errorMessage", "missing " + field);
                }
            }
            if (answer.getInt("errorCode") == 0) {
                received.computeIfAbsent(path + " " + request.getString("playerId"), key -> new ArrayList<>()).add(request);
            }
            if (path.equals(SUBSCRIPTION_STATUS)) {
                answer.put("subscriptions", new JSONArray());
            } else if (path.equals(SUBSCRIPTION_VERIFY)) {
                answer.put("verifiedPurchaseTokens", new JSONArray());
            }
        } catch (JSONException e) {
            answer = new JSONObject(Map.of("errorCode", 400, "errorMessage", e.toString()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject read(HttpExchange exchange) throws IOException, JSONException {
        if (exchange.getRequestMethod().equals("GET")) {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            JSONObject query = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                query.put(name, uri.getQueryParameter(name));
            }
            return query;
        }
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }
}
