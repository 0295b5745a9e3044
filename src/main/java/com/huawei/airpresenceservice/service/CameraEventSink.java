package com.huawei.airpresenceservice.service;

import android.os.Handler;
import android.os.Looper;

import com.huawei.airpresenceservice.DisplayConfig;
import com.huawei.airpresenceservice.callback.PresenceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ralbelor.object.ConfCtrlCMD;
import ralbelor.object.DevInfoForUploadLog;
import ralbelor.object.WebCtrlCamCtrl;

/**
 * The screens' side of the projection engine: commands go out through the engine, its events come back to the
 * listeners registered under their ids, on the main thread.
 */
public class CameraEventSink {
    public static int trackMode;

    public int micState;

    public String version;

    public int volume;

    private final Map<Integer, List<PresenceCallback>> listeners = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void registerListener(int id, PresenceCallback callback) {
        List<PresenceCallback> list = listeners.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>());
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void unregisterListener(PresenceCallback callback) {
        for (List<PresenceCallback> list : listeners.values()) {
            list.remove(callback);
        }
    }

    /**
     * Hands an engine event to the listeners of its id.
     */
    public void notifyEvent(int id, Object data) {
        List<PresenceCallback> list = listeners.get(id);
        if (list == null) {
            return;
        }
        for (PresenceCallback callback : new ArrayList<>(list)) {
            mainHandler.post(() -> callback.onEvent(id, data));
        }
    }

    public void sendCommand(ConfCtrlCMD cmd) {
    }

    public void connect() {
    }

    public void sendKeyEvent(int keyCode) {
    }

    public void sendVolume() {
    }

    public void sendMicState() {
    }

    public void sendCamControl(WebCtrlCamCtrl camCtrl) {
    }

    public void setEditBoxText(String text) {
    }

    public void callNumber(String number) {
    }

    public void checkInternet(DevInfoForUploadLog info) {
    }

    public void requestPinCode(DevInfoForUploadLog info) {
    }

    public void uploadLog(DevInfoForUploadLog info) {
    }

    public void checkCertificate(String path) {
    }

    public void setDisplayConfig(DisplayConfig displayConfig) {
    }

    public void onDisplayConfigChanged(DisplayConfig displayConfig) {
    }
}
