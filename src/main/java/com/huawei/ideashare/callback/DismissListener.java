package com.huawei.ideashare.callback;

/**
 * Told when an auto-dismissing view's time is up.
 */
public interface DismissListener {
    void onDismiss();
}
