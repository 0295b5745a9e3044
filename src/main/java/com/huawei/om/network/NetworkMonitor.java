/*
 * Watches networks that have the internet capability and reports connect, change and disconnect
 * events to a NetworkStateCallback. register lazily builds one ConnectivityManager.NetworkCallback
 * and registers it. Its onAvailable, onCapabilitiesChanged and onLost calls go to handlers that
 * keep a per-network map and, in curNetData, the last reported snapshot. Changes are confirmed by
 * re-reading the active network on a shared Timer after a delay, so callback methods also run on
 * the timer's thread. unregister drops the callback, and a later register builds a new one.
 */
package com.huawei.om.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    private final ConnectivityManager conManager;

    private final NetworkStateCallback callback;

    private NetworkData curNetData;

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Filled in onAvailable and emptied in onLost, so a disconnect can report the snapshot of the
     * exact network that went away.
     */
    private final Map<Network, NetworkData> activeNetworks = new ConcurrentHashMap<>();

    /**
     * A single Timer, so the delayed queries from every handler run one after another on its one
     * background thread.
     */
    private final Timer queryTimer = new Timer();

    /**
     * NetworkMonitor
     * @param callback NetworkStateCallback
     */
    public NetworkMonitor(NetworkStateCallback callback, ConnectivityManager conManager) {
        this.callback = callback;
        this.conManager = conManager;
    }

    private void createNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            /**
             * Called when the framework connects and has declared a new network ready for use.
             */
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                handleNetworkConnect(network);
            }

            /**
             * Called when access to the specified network is blocked or unblocked, or the connectivity
             * of that network changes in a way that causes it to become unsuitable for an ongoing
             * connection.
             */
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                super.onCapabilitiesChanged(network, capabilities);
                handleNetworkChange();
            }

            /**
             * Called when a network disconnects or otherwise no longer satisfies this request or
             * callback.
             */
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                handleNetworkDisconnect(network);
            }
        };
    }

    private void handleNetworkChange() {
        // After 1500 ms the active network is queried, not the one named in the callback. A null
        // result ends the task with curNetData unchanged, and a result equal to curNetData (same
        // type and IPv4) sends nothing.
        queryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NetworkData data = NetWorkUtil.getNetworkInfo(conManager.getActiveNetwork(), conManager);
                if (data == null) {
                    return;
                }

                if (!data.equals(curNetData)) {
                    callback.onNetChanged(data);
                    curNetData = data;
                }
            }
        }, 1500);
    }

    private void handleNetworkConnect(Network network) {
        NetworkData data = NetWorkUtil.getNetworkInfo(network, conManager);
        // A network whose info comes back null is neither stored nor reported, and nothing is
        // stored when there is no callback.
        if (callback == null || data == null) {
            return;
        }
        activeNetworks.put(network, data);
        // Only the first connection is reported directly through onConnected. Any later one just
        // schedules the delayed check, which sends onNetChanged only if the active network's
        // snapshot differs from curNetData.
        if (curNetData == null) {
            callback.onConnected(data);
            curNetData = data;
        } else {
            handleNetworkChange();
        }
    }

    private void handleNetworkDisconnect(Network network) {
        // The entry is removed before the callback check, so the map is cleaned even without a
        // callback. For a network that was never stored, data is null and onDisconnectNet receives
        // null.
        NetworkData data = activeNetworks.remove(network);
        if (callback == null) {
            return;
        }
        callback.onDisconnectNet(data);

        // After 500 ms the active network is read again. If it is null, onDisconnected fires;
        // otherwise onNetChanged fires even if the data equals curNetData. curNetData is
        // overwritten either way, and once it is null, the next onAvailable counts as a first
        // connection.
        queryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NetworkData curData = NetWorkUtil.getNetworkInfo(conManager.getActiveNetwork(), conManager);
                curNetData = curData;
                if (curData == null) {
                    callback.onDisconnected();
                } else {
                    callback.onNetChanged(curData);
                }
            }
        }, 500);
    }

    /**
     * register
     */
    public void register() {
        // The callback is created on first use and kept until unregister clears it.
        if (networkCallback == null) {
            createNetworkCallback();
        }
        // Only networks offering NET_CAPABILITY_INTERNET match this request, so other networks
        // never reach the handlers.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        if (conManager != null) {
            conManager.registerNetworkCallback(request, networkCallback);
        }
    }

    /**
     * unregister
     */
    public void unregister() {
        if (networkCallback != null && conManager != null) {
            conManager.unregisterNetworkCallback(networkCallback);
            // Clearing the reference makes the next register build a fresh callback. curNetData
            // and activeNetworks are left as they were.
            networkCallback = null;
        }
    }
}
