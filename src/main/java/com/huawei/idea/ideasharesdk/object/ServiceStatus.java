/*
 * Process-wide online flag that starts false; volatile makes writes visible across threads.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * ServiceStatus
 */
public class ServiceStatus {
    private static volatile boolean serviceOnline;

    public static boolean isServiceOnline() {
        return serviceOnline;
    }

    public static void setServiceOnline(boolean status) {
        serviceOnline = status;
    }
}
