/*
 * Static wrappers send every message to logcat under one fixed tag, at verbose, debug, info, warn
 * or error level.
 */
package com.huawei.airpresenceservice.log;

import android.util.Log;

/**
 * The app's logger: every message goes to logcat under one tag.
 */
public final class Logger {
    private static final String TAG = "IdeaShare";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Short aliases forward to the named methods, so both spellings log identically.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void e(String msg) {
        error(msg);
    }
}
