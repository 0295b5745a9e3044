/*
 * Null-tolerant emptiness checks: null and "" are empty, while " " is not.
 */
package com.huawei.airpresenceservice.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
