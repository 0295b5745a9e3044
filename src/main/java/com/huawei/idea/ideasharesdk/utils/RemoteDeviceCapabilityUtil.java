/*
 * Holds a single static RemoteDeviceCapability that any code can publish and read, and volatile
 * makes a newly set reference visible to other threads. It stays null until the setter runs, and
 * each set replaces the previous value.
 */
package com.huawei.idea.ideasharesdk.utils;

import com.huawei.idea.ideasharesdk.object.RemoteDeviceCapability;

/**
 * RemoteDeviceCapabilityUtil
 */
public class RemoteDeviceCapabilityUtil {
    /**
     * 公用的RemoteDeviceCapability
     */
    private static volatile RemoteDeviceCapability remoteDeviceCapability;

    public static RemoteDeviceCapability getRemoteDeviceCapability() {
        return remoteDeviceCapability;
    }

    public static void setRemoteDeviceCapability(
            RemoteDeviceCapability remoteDeviceCapability) {
        RemoteDeviceCapabilityUtil.remoteDeviceCapability =
                remoteDeviceCapability;
    }
}
