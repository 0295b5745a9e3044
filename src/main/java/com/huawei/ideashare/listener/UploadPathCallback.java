package com.huawei.ideashare.listener;

/**
 * Told where the collected log archive was written.
 */
public interface UploadPathCallback {
    void onSuccess(String zipPath);
}
