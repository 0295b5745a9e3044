package com.huawei.ideashare.listener;

/**
 * Told what becomes of a call placed through the hub.
 */
public interface ConfCallback {
    void onCancelCall();

    void onCallResult();
}
