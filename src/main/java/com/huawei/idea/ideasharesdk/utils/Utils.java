package com.huawei.idea.ideasharesdk.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * screen helpers
 */
public class Utils {
    /**
     * whether the device is a tablet (large screen or more)
     *
     * @param context context
     * @return true on a tablet
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * dp to px
     *
     * @param context context
     * @param dp value in dp
     * @return value in px
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
