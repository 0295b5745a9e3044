/*
 * Holds one process-wide P2P search flag; volatile makes reads see the latest value from any
 * thread.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * P2pConfig, used to callback P2p config.
 */
public class P2pConfig {
    private static volatile boolean p2pSearch;

    public static boolean isP2pSearch() {
        return p2pSearch;
    }

    public static synchronized void setP2pSearch(boolean p2pSearch) {
        P2pConfig.p2pSearch = p2pSearch;
    }
}
