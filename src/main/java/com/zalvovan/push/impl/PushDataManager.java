/*
 * Writes push data to a private SharedPreferences file. One pushInfo string is shared by all
 * players, and each player has an allow flag keyed by pushAllowFlag. plus the player ID. apply()
 * saves in the background without waiting.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push settings on the device.
 */
public class PushDataManager {

    public static final String PREFERENCE_NAME = "ZalvovanS.Push";

    private final SharedPreferences preferences;

    public PushDataManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void savePushInfo(String pushInfo) {
        preferences.edit().putString("pushInfo", pushInfo).apply();
    }

    public void savePushAllowFlag(String playerID, int pushAllowFlag) {
        preferences.edit().putInt("pushAllowFlag." + playerID, pushAllowFlag).apply();
    }
}
