/*
 * Starts a connection to a hub through the presence engine and keeps the ConnectInfo it sent, so
 * disconnect can address the same hub later. launch marks AppConfig as connecting, sets how the
 * engine sends the request from the given type index, and then asks it to connect. The outcome
 * arrives later from the engine, not from this call.
 */
package com.huawei.ideashare.util;

import android.content.Context;

import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.ideashare.app.AppConfig;

import ralbelor.object.ConnectInfo;
import ralbelor.object.ConnectSendType;
import ralbelor.sdk.TupRalbeLorManager;

/**
 * Connects to a hub by its projection code; the engine answers with its connect status (event 100019).
 */
public final class ConnectionLauncher {
    private static final ConnectionLauncher INSTANCE = new ConnectionLauncher();

    private ConnectInfo connectInfo;

    private ConnectionLauncher() {
    }

    public static ConnectionLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, String addressId, int connectType) {
        TupRalbeLorManager engine = PresenceController.getInstance().getEngine();
        AppConfig.getInstance().connecting = true;
        connectInfo = new ConnectInfo();
        connectInfo.setDevAddr(addressId);
        // The send type is set before tupAirConnectDev so the request goes out the chosen way.
        engine.tupSetConnectSendType(ConnectSendType.getByIndex(connectType));
        engine.tupAirConnectDev(connectInfo);
    }

    /**
     * Leaves the hub last launched.
     */
    public void disconnect() {
        // Without a prior launch there is nothing to leave. Clearing the info afterwards makes a
        // second call do nothing.
        if (connectInfo != null) {
            PresenceController.getInstance().getEngine().tupAirDisconnectDev(connectInfo);
            connectInfo = null;
        }
    }
}
