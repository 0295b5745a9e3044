package com.huawei.ideashare.util;

import android.content.Context;

/**
 * Connects to a hub by its projection code.
 */
public final class ConnectionLauncher {
    private static final ConnectionLauncher INSTANCE = new ConnectionLauncher();

    private ConnectionLauncher() {
    }

    public static ConnectionLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, String addressId, int connectType) {
    }

    public void disconnect() {
    }
}
