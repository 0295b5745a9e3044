package com.huawei.idea.ideasharesdk.sdk;

/**
 * Result of an SDK request
 *
 * @param <T> type of the data on success
 */
public interface Callback<T> {
    /**
     * the request succeeded
     *
     * @param data result data
     */
    void onSuccess(T data);

    /**
     * the request failed
     *
     * @param errCode error code from the engine
     * @param errMsg error message
     */
    void onFailed(int errCode, String errMsg);
}
