/*
 * Returns the build's manufacturer and model strings as the system reports them.
 */
package com.huawei.ideashare.util;

import android.os.Build;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
