package com.huawei.idea.ideasharesdk.interfaces;

/**
 * A view that listens to hub events delivered by the SDK
 */
public interface IViewDataObserver {
    /**
     * register for the events the view handles
     */
    void registerListenerService();

    /**
     * unregister from all events
     */
    void unRegisterListenService();

    /**
     * an event arrived, on the main thread
     *
     * @param what event code
     * @param obj event data
     */
    void viewDataChanged(int what, Object obj);
}
