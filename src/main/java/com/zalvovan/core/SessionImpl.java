/*
 * Keeps the answer from sign-in in one process-wide object, which Push, TosLog and the public
 * Session interface read. Each signIn replaces every field together. Before the first signIn, the
 * getters return null and every URL lookup misses.
 */
package com.zalvovan.core;

import com.zalvovan.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * What sign-in gives: the player, the game token, the country and the game platform's URLs
 * (and flags) by key.
 */
public class SessionImpl implements Session {

    private static final SessionImpl instance = new SessionImpl();

    private String playerID;
    private String gameToken;
    private String countryCode;
    private Map<String, String> urls = new HashMap<>();

    public static SessionImpl getInstance() {
        return instance;
    }

    /**
     * Sign-in calls this with what the game platform answered.
     */
    public void signIn(String playerID, String gameToken, String countryCode, Map<String, String> urls) {
        this.playerID = playerID;
        this.gameToken = gameToken;
        this.countryCode = countryCode;
        // Copies the map, so later changes to the caller's map don't reach the session; a null map
        // throws.
        this.urls = new HashMap<>(urls);
    }

    public String getPlayerID() {
        return playerID;
    }

    @Override
    public String getGameToken() {
        return gameToken;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUrl(String key) {
        // Returns null for an unknown key, which callers treat as a missing endpoint.
        return urls.get(key);
    }
}
