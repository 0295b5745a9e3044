/*
 * Sits between the screens and the projection engine: command methods pass settings straight to
 * the engine, while the engine's reports arrive through the Callback and ExtCallback overrides,
 * update AppConfig or the shared micState and volume fields, and are republished as numbered
 * events. Listeners register per event id and each event is posted to the main thread, where
 * PresenceCallback.onEvent reaches the screen. setEngine must be called before any command or
 * onDisplayConfigChanged, and before a connected status report, since those use the engine field
 * without a check.
 */
package com.huawei.airpresenceservice.service;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.huawei.airpresenceservice.DisplayConfig;
import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.model.ConfStateInfo;
import com.huawei.airpresenceservice.model.ConnectResponse;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import a.a.CallStatusConverter;
import a.a.Callback;
import a.a.CodeHolder;
import a.a.ExtCallback;
import ralbelor.object.ConfCtrlCMD;
import ralbelor.object.DevInfoForUploadLog;
import ralbelor.object.WebCtrlCamCtrl;
import ralbelor.object.WebCtrlKeyState;
import ralbelor.object.WebCtrlMailContent;
import ralbelor.sdk.TupParser;
import ralbelor.sdk.TupRalbeLorManager;

/**
 * The screens' side of the projection engine: commands go out through the engine, its events come back to the
 * listeners registered under their ids, on the main thread.
 */
public class CameraEventSink implements Callback, ExtCallback {
    /** Connect response, a ConnectResponse. */
    public static final int EVENT_CONNECT = 100019;

    /** Leave/end conference result, a ConfCtrlCMD. */
    public static final int EVENT_CONF_RESULT = 100027;

    /** Conference state, a ConfStateInfo. */
    public static final int EVENT_CONF_STATE = 100028;

    /** A conference setting changed, a ConfCtrlCMD. */
    public static final int EVENT_CONF_CHANGED = 100029;

    /** Log upload steps, each an Integer result (0 = ok). */
    public static final int EVENT_INTERNET_CHECK = 100032;

    /**
     * Like EVENT_INTERNET_CHECK, this and the next two carry an Integer result, posted by
     * onPinCode, onObsPath and onLogUploaded respectively.
     */
    public static final int EVENT_PIN_CODE = 100033;

    public static final int EVENT_OBS_PATH = 100034;

    public static final int EVENT_UPLOAD = 100035;

    /**
     * Posted from checkCertificate with whatever tupAirCheckCertValidityByFile returns, not from
     * an engine report.
     */
    public static final int EVENT_CERT_CHECK = 100036;

    /** Volume order of the web control: set the speaker to the given volume. */
    private static final int VOLUME_SET = 0;

    public static int trackMode;

    /**
     * Hub microphone state: sendMicState sends it, and onMailContent, onMicCamStatus and
     * onCmdResultEx overwrite it from reports, so a value set by a screen can be replaced by the
     * next report before it is sent.
     */
    public int micState;

    public String version;

    /**
     * Speaker volume sent by sendVolume; onMicCamStatus and onCmdResultEx (cmdId "2") overwrite
     * it, keeping the old value when the reported text does not parse.
     */
    public int volume;

    /**
     * Event id to listeners; CopyOnWriteArrayList lets notifyEvent iterate while other threads
     * register or unregister.
     */
    private final Map<Integer, List<PresenceCallback>> listeners = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TupRalbeLorManager engine;

    private DisplayConfig displayConfig;

    public void setEngine(TupRalbeLorManager engine) {
        this.engine = engine;
    }

    /**
     * A callback may sit under several ids; registering it twice for the same id is ignored, so it
     * gets each event once.
     */
    public void registerListener(int id, PresenceCallback callback) {
        List<PresenceCallback> list = listeners.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>());
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    /**
     * Removes the callback from every id; emptied lists stay in the map, and events already posted
     * still reach it.
     */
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
        // Posts one task per listener, captured at this moment: a listener registered later misses
        // this event, and one unregistered before the task runs still gets it. An id with no list
        // drops the event.
        for (PresenceCallback callback : new ArrayList<>(list)) {
            mainHandler.post(() -> callback.onEvent(id, data));
        }
    }

    public void sendCommand(ConfCtrlCMD cmd) {
        engine.tupAirConfCtrlSetStatus(cmd);
    }

    /**
     * Asks the hub for its conference state (answered as EVENT_CONF_STATE).
     */
    public void queryConfState() {
        engine.tupAirConfCtrlQueryStatus();
    }

    /**
     * A key of the hub's remote: pressed and released.
     */
    public void sendKeyEvent(int keyCode) {
        // Sends the press before the release, the order of a full key stroke.
        sendKeyEvent(keyCode, WebCtrlKeyState.WEB_CTRL_PRESS);
        sendKeyEvent(keyCode, WebCtrlKeyState.WEB_CTRL_UPSPRING);
    }

    public void sendKeyEvent(int keyCode, WebCtrlKeyState keyState) {
        engine.tupAirWebCtrlRemoteKeyOpr(keyCode, keyState);
    }

    public void sendCamControl(WebCtrlCamCtrl camCtrl) {
        engine.tupAirWebCtrlCamControl(camCtrl);
    }

    public void setEditBoxText(String text) {
        engine.tupAirWebCtrlSetEditBoxString(text);
    }

    public void callNumber(String number) {
        engine.tupAirWebCtrlCallNumber(number);
    }

    /**
     * Sends micState (1 = muted) to the hub's microphone.
     */
    public void sendMicState() {
        engine.tupAirWebCtrMic(micState);
    }

    /**
     * Sends volume to the hub's speaker.
     */
    public void sendVolume() {
        // The first argument VOLUME_SET (0) selects setting the volume to the given value.
        engine.tupAirWebCtrSpeak(VOLUME_SET, volume);
    }

    public void checkInternet(DevInfoForUploadLog info) {
        engine.tupAirCheckInternet(info);
    }

    public void requestPinCode(DevInfoForUploadLog info) {
        engine.tupAirGetPinCode(info);
    }

    public void uploadLog(DevInfoForUploadLog info) {
        engine.tupAirGetOBSPath(info);
    }

    public void checkCertificate(String path) {
        // The engine answers synchronously, yet its result still goes through notifyEvent and
        // reaches EVENT_CERT_CHECK listeners later on the main thread.
        notifyEvent(EVENT_CERT_CHECK, engine.tupAirCheckCertValidityByFile(path));
    }

    public void setDisplayConfig(DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
    }

    public void onDisplayConfigChanged(DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
        // Asks the engine to refresh the video capability after the new config is stored.
        engine.tupAirForceRefreshVideoCap();
    }

    @Override
    public void onConnectStatus(CallStatusConverter status, int param) {
        AppConfig appConfig = AppConfig.getInstance();
        // AppConfig is updated before the event is posted, so listeners that read it see the new
        // state.
        appConfig.connected = status.isConnected();
        appConfig.connecting = false;
        if (!appConfig.connected) {
            appConfig.connectedDevice = null;
        } else {
            // Picks the upgrade package by layout: PAD on a tablet layout, PHONE otherwise.
            engine.tupAirGetUpgradeInfo(
                ConfigManager.getInstance().isTabletLayout() ? CodeHolder.PAD : CodeHolder.PHONE);
        }
        ConnectResponse response = new ConnectResponse();
        response.resultCode = status.getCode();
        notifyEvent(EVENT_CONNECT, response);
    }

    @Override
    public void onAirSolution(String airSolution, String airSiteName, String supportRemote, String terminalType) {
        version = airSolution;
        // Each report replaces connectedDevice with a new Device holding only the site name;
        // supportRemote is not kept.
        AppConfig.Device device = new AppConfig.Device();
        device.deviceName = airSiteName;
        AppConfig.getInstance().connectedDevice = device;
        AppConfig.getInstance().deviceType = terminalType;
    }

    @Override
    public void onUpgradeInfo(int result, String appVersion, String downloadAddress) {
        if (result == 0) {
            AppConfig.getInstance().latestVersion = appVersion;
            AppConfig.getInstance().updateUrl = downloadAddress;
        }
    }

    @Override
    public void onMailContent(WebCtrlMailContent webCtrlMailContent) {
        micState = webCtrlMailContent.getMicState();
    }

    @Override
    public void onCmdResult(String cmdId, String param1, String param2) {
        notifyEvent(EVENT_CONF_RESULT, confCtrlCmd(cmdId, param1, param2));
    }

    @Override
    public void onMicCamStatus(String micStatus, String camStatus, String volume, String reserve1, String reserve2,
        String isBase) {
        // reserve1 carries the speaker state, reserve2 the chairman state
        this.volume = TupParser.stringToInt(volume, this.volume);
        // Strings that do not parse leave the previous value in place; the raw strings, not the
        // parsed ones, go to listeners.
        micState = TupParser.stringToInt(micStatus, micState);
        notifyEvent(EVENT_CONF_STATE, new ConfStateInfo(micStatus, camStatus, volume, reserve1, reserve2));
    }

    @Override
    public void onCmdResultEx(String cmdId, String param1, String param2) {
        // Only cmdId "2" (volume in param2) and "0" (mic state in param2) update local state;
        // every cmdId is still forwarded as EVENT_CONF_CHANGED.
        if ("2".equals(cmdId)) {
            volume = TupParser.stringToInt(param2, volume);
        } else if ("0".equals(cmdId)) {
            micState = TupParser.stringToInt(param2, micState);
        }
        notifyEvent(EVENT_CONF_CHANGED, confCtrlCmd(cmdId, param1, param2));
    }

    private static ConfCtrlCMD confCtrlCmd(String cmdId, String param1, String param2) {
        ConfCtrlCMD cmd = new ConfCtrlCMD();
        cmd.setCmdId(cmdId);
        cmd.setParam1(param1);
        cmd.setParam2(param2);
        return cmd;
    }

    @Override
    public void onInternetCheck(int result) {
        notifyEvent(EVENT_INTERNET_CHECK, result);
    }

    @Override
    public void onPinCode(int result) {
        notifyEvent(EVENT_PIN_CODE, result);
    }

    @Override
    public void onObsPath(int result) {
        notifyEvent(EVENT_OBS_PATH, result);
    }

    @Override
    public void onLogUploaded(int result) {
        notifyEvent(EVENT_UPLOAD, result);
    }

    @Override
    public String calcEncParams(String cryptoParam, boolean utf8Param, boolean libEncryptParam) {
        // Returns cryptoParam unchanged; both flags are ignored.
        return cryptoParam;
    }

    /**
     * The phone's screen as the engine encodes it.
     */
    @Override
    public String getScreenInfo() {
        // Uses the system display metrics, e.g. 1080x2340 at 440 dpi gives
        // "<width>1080</width><height>2340</height><dpi>440</dpi>".
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return "<width>" + metrics.widthPixels + "</width><height>" + metrics.heightPixels + "</height><dpi>"
            + metrics.densityDpi + "</dpi>";
    }

    @Override
    public void reportHidData(String msg) {
        Logger.debug("reportHidData " + msg);
    }

    @Override
    public String setLocalCapByUser(boolean videoDecAttrIsChanged) {
        return "";
    }
}
