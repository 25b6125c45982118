/*
 * Records in a private SharedPreferences file that a player agreed to the terms, under a key for
 * each player. The code here only ever stores true.
 */
package com.zalvovan.storage;

import android.content.Context;

/**
 * Keeps the session's data on the device.
 */
public final class SessionDataManager {

    public static final String PREFERENCE_NAME = "ZalvovanS.Session";

    private SessionDataManager() {
    }

    public static void setAgreeTermsOfService(Context context, String playerID) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("agreeTermsOfService." + playerID, true).apply();
    }
}
