/*
 * Passes debug and info messages unchanged to Android's log, under the tag the caller gives.
 */
package com.zalvovan;

/**
 * The SDK's log: Android's log under the caller's tag.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
