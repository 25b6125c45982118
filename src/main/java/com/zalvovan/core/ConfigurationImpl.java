/*
 * Holds the game code and the activity in one process-wide object. initialize sets them, and push
 * requests, logs and web view dialogs read them. Until initialize runs, both getters return null.
 */
package com.zalvovan.core;

import android.app.Activity;

/**
 * What the game sets once at start-up: its game code and the activity that dialogs open over.
 */
public class ConfigurationImpl {

    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private String gameCode;
    private Activity activity;

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String gameCode) {
        this.activity = activity;
        this.gameCode = gameCode;
    }

    public String getGameCode() {
        return gameCode;
    }

    public Activity getActivity() {
        return activity;
    }
}
