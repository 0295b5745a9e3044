/*
 * Process-wide connection flag that starts false; volatile makes writes visible across threads.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * ConnectionStatus, used to callback connection Status.
 */
public class ConnectionStatus {
    private static volatile boolean isConnected;

    public static boolean isConnected() {
        return isConnected;
    }

    public static void setConnected(boolean status) {
        isConnected = status;
    }
}
