/*
 * Wraps android.util.Log calls, passing each message through String.valueOf so that a null message
 * is logged as the text "null" rather than handed on as null.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * The kit's log calls, passed on to {@link Log}.
 */
public final class LogUtils {
    /**
     * Only static methods, so no instances.
     */
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
