/*
 * Stores the latest RemoteServiceStatus in a static volatile field, so a value set on one thread
 * is seen by others. It reads null before the first set.
 */
package com.huawei.idea.ideasharesdk.utils;

import com.huawei.idea.ideasharesdk.object.RemoteServiceStatus;

/**
 * RemoteServiceStatusUtil
 */
public class RemoteServiceStatusUtil {
    /**
     * 公用的RemoteServiceStatus
     */
    private static volatile RemoteServiceStatus remoteServiceStatus;

    public static RemoteServiceStatus getRemoteServiceStatus() {
        return remoteServiceStatus;
    }

    public static void setRemoteServiceStatus(
            RemoteServiceStatus remoteServiceStatus) {
        RemoteServiceStatusUtil.remoteServiceStatus = remoteServiceStatus;
    }
}
