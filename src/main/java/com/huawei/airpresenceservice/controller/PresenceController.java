package com.huawei.airpresenceservice.controller;

import android.content.Context;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.ideashare.app.AppConfig;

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
        AppConfig config = AppConfig.getInstance();
        if (config.cameraEventSink == null) {
            CameraEventSink sink = new CameraEventSink();
            config.cameraEventSink = sink;
            config.eventSink = sink;
            config.presenceManager = sink;
            config.connectionService = sink;
            config.audioSender = new AudioSender();
        }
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
