package com.pelvera.internal.utilities;

import android.util.Log;

/**
 * Stands in for the location-tips SDK's DebugLog (served by no registry): the SDK's log calls,
 * written to android.util.Log.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
