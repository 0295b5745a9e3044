package com.huawei.idea.ideasharesdk.utils;

import android.content.Context;

/**
 * Obtain the Context object of the application.
 *
 */
public class ContextUtils {
    private static Context mContext;

    private ContextUtils() {
    }

    /**
     * Obtains the Context object of the application.
     */
    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Set Context object.
     */
    public static void setApplicationContext(Context applicationContext) {
        if (applicationContext != null) {
            mContext = applicationContext.getApplicationContext();
        }
    }
}
