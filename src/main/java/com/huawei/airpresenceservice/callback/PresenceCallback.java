package com.huawei.airpresenceservice.callback;

/**
 * Listener of the engine's events. Screens name its methods in three ways; the sink calls onEvent,
 * which reaches whichever of them a screen overrides.
 */
public interface PresenceCallback {
    default void registerCallback() {
        registerListeners();
    }

    default void registerListeners() {
    }

    default void unregisterCallback() {
        unregisterListeners();
    }

    default void unregisterListeners() {
    }

    default void onEvent(int cbId, Object object) {
        onDataChanged(cbId, object);
    }

    default void onDataChanged(int cbId, Object object) {
        onViewDataChanged(cbId, object);
    }

    default void onViewDataChanged(int cbId, Object object) {
    }
}
