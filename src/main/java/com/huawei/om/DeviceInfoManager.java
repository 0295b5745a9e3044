/*
 * Process-wide singleton that watches connectivity and passes network events to the native layer
 * through JniService. init stores the context, gets the ConnectivityManager and registers a
 * NetworkMonitor with this object as its callback; unInit unregisters and drops the monitor.
 * Connected, disconnected and changed events go to JniService native methods, while
 * onDisconnectNet does nothing. getIPAddress queries the active network on demand and returns an
 * empty NetworkData instead of null.
 */
package com.huawei.om;

import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.om.network.NetWorkUtil;
import com.huawei.om.network.NetworkData;
import com.huawei.om.network.NetworkMonitor;
import com.huawei.om.network.NetworkStateCallback;

public class DeviceInfoManager implements NetworkStateCallback {
    /**
     * Log Tag
     */
    private final static String TAG = "DeviceInfoManager";

    /**
     * instance Context
     */
    private Context mContext;

    /**
     * Connectivity Manager
     */
    private ConnectivityManager conManager;

    private NetworkMonitor networkMonitor;

    /**
     * DeviceInfoManagerHolder
     */
    public static final class DeviceInfoManagerHolder {
        /**
         * Built when the holder class first loads, on the first getInstance call, which the JVM
         * makes lazy and thread-safe.
         */
        private final static DeviceInfoManager INSTANCE = new DeviceInfoManager();

        private DeviceInfoManagerHolder() {

        }
    }

    /**
     * getInstance
     *
     * @return DeviceInfoManager
     */
    public static DeviceInfoManager getInstance() {
        return DeviceInfoManagerHolder.INSTANCE;
    }

    /**
     * getIPAddress
     *
     * @return NetworkData
     */
    public NetworkData getIPAddress() {
        // Before init has run there is no manager, so callers get an empty NetworkData rather than
        // null.
        if (conManager == null) {
            return new NetworkData();
        }
        NetworkData info = NetWorkUtil.getNetworkInfo(conManager.getActiveNetwork(), conManager);
        // getNetworkInfo returns null when there is no active network, as when the device is
        // offline.
        if (info == null) {
            return new NetworkData();
        }
        return info;
    }

    /**
     * init
     * @param context Context
     */
    public void init(Context context) {
        mContext = context;
        // A second init only replaces the stored context; the existing monitor stays registered,
        // so callbacks are not doubled.
        if (networkMonitor != null) {
            return;
        }
        conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkMonitor = new NetworkMonitor(this, conManager);
        networkMonitor.register();
    }

    /**
     * onConnected
     *
     * @param data NetworkData
     */
    @Override
    public void onConnected(NetworkData data) {
        JniService.getInstance().onNetConnected(data);
    }

    /**
     * onDisconnectNet
     *
     * @param data   NetworkData
     */
    @Override
    public void onDisconnectNet(NetworkData data) {

    }

    /**
     * onDisconnected
     */
    @Override
    public void onDisconnected() {
        JniService.getInstance().onDisconnected();
    }

    /**
     * onNetChanged
     *
     * @param data   NetworkData
     */
    @Override
    public void onNetChanged(NetworkData data) {
        JniService.getInstance().onNetChanged(data);
    }

    public void unInit() {
        if (networkMonitor == null) {
            return;
        }
        networkMonitor.unregister();
        // Clearing the monitor lets a later init register again; conManager is kept, so
        // getIPAddress keeps working after unInit.
        networkMonitor = null;
    }
}
