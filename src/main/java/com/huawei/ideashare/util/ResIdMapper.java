package com.huawei.ideashare.util;

import android.util.SparseIntArray;

import com.huawei.ideashare.R;

/**
 * Maps the app's message codes to their string resources.
 */
public final class ResIdMapper {
    private static final SparseIntArray STRING_IDS = new SparseIntArray();

    static {
        // 40: the conference state has not come from the hub yet
        STRING_IDS.put(40, R.string.air_presence_conf_not_ready);
    }

    private ResIdMapper() {
    }

    public static int getStringResId(int code) {
        return STRING_IDS.get(code);
    }
}
