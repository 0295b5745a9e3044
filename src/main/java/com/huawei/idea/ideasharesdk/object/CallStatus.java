package com.huawei.idea.ideasharesdk.object;

/**
 * Call status of the hub
 */
public enum CallStatus {
    IDLE,
    CALLING
}
