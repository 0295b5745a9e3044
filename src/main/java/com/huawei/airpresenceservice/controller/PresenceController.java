package com.huawei.airpresenceservice.controller;

import android.content.Context;

/**
 * The app's entry to the projection engine.
 */
public final class PresenceController {
    private static final PresenceController INSTANCE = new PresenceController();

    private PresenceController() {
    }

    public static PresenceController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void register(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    public String getDeviceName() {
        return null;
    }

    public void setDeviceName(String name) {
    }

    public String getUuid() {
        return null;
    }

    public boolean hasNewVersion() {
        return false;
    }

    public void setNewVersionViewed(boolean viewed) {
    }
}
