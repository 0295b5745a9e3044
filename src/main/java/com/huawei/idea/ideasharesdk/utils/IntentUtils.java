/*
 * Reads extras from an Android Intent so that a null intent or a BadParcelableException never
 * reaches the caller. Failures are logged and replaced by null or by a default the caller
 * supplies.
 */
package com.huawei.idea.ideasharesdk.utils;

import android.content.Intent;
import android.os.BadParcelableException;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Intent工具类
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * The private constructor blocks instantiation from outside the class, leaving only the static
     * helpers.
     */
    private IntentUtils() {
    }

    /**
     * 取出传递过来的Serializable
     *
     * @return Serializable对象
     */
    public static Serializable getSerializableExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }

        // The exception is caught, logged under TAG and turned into a null return, the same result
        // as a missing key.
        try {
            return intent.getSerializableExtra(key);
        } catch (BadParcelableException e) {
            LogUtil.error(TAG, "getSerializableExtra BadParcelableException");
        }
        return null;
    }

    /**
     * 取出传递过来的String
     *
     * @return 传递过来的String数值，为空或者出现异常则返回defaultValue
     */
    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        // An empty or null key skips the lookup entirely and returns the default.
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String value = intent.getStringExtra(key);
            // An absent (null) or empty extra both yield defaultValue, so an empty string comes
            // back only if the caller passes one as the default.
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        } catch (BadParcelableException e) {
            LogUtil.error(TAG, "getStringExtra BadParcelableException");
        }
        return defaultValue;
    }
}
