package com.huawei.ideashare.listener;

/**
 * Told when the remote-control panel hides.
 */
public interface RemoteCallback2 {
    void onHide();
}
