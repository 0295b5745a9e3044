/*
 * Shares one RemoteDeviceStatus across the process through a static volatile field. The getter
 * returns null until it is set, and the last setter call wins.
 */
package com.huawei.idea.ideasharesdk.utils;

import com.huawei.idea.ideasharesdk.object.RemoteDeviceStatus;

/**
 * RemoteDeviceStatusUtil
 */
public class RemoteDeviceStatusUtil {
    /**
     * 公用的RemoteDeviceStatus
     */
    private static volatile RemoteDeviceStatus remoteDeviceStatus;

    public static RemoteDeviceStatus getRemoteDeviceStatus() {
        return remoteDeviceStatus;
    }

    public static void setRemoteDeviceStatus(RemoteDeviceStatus remoteDeviceStatus) {
        RemoteDeviceStatusUtil.remoteDeviceStatus = remoteDeviceStatus;
    }

}
