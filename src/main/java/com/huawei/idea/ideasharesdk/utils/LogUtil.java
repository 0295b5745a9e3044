/*
 * Writes info and error lines to the Android log with a shared prefix on each tag, so the tag
 * "Jni" becomes "IdeaShareSdk_Jni".
 */
package com.huawei.idea.ideasharesdk.utils;

import android.util.Log;

/**
 * log of the SDK
 */
public class LogUtil {
    private static final String PREFIX = "IdeaShareSdk_";

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
