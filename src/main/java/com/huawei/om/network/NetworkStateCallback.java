package com.huawei.om.network;

public interface NetworkStateCallback {
    /**
     * onConnected
     * @param data Network Data
     */
    public void onConnected(NetworkData data);

    /**
     * onDisconnectNet
     * @param lostNet lostNet
     */
    public void onDisconnectNet(NetworkData lostNet);
    /**
     * onDisconnected
     */
    public void onDisconnected();

    /**
     * onNetChanged
     * @param data Network Data
     */
    public void onNetChanged(NetworkData data);
}
