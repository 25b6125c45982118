/*
 * Static helpers over a Context: the app's label, resource IDs found by name and type in the host
 * package, and the wall-clock time.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.content.Context;

/**
 * Small helpers: the host's name, resources looked up by name, and the clock.
 */
public final class Utils {

    private Utils() {
    }

    public static String getApplicationName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource with that name and type exists, so a 0 here
        // means not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
