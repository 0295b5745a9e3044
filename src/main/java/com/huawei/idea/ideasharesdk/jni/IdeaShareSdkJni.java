package com.huawei.idea.ideasharesdk.jni;

import android.os.Handler;
import android.os.Looper;

import com.huawei.idea.ideasharesdk.interfaces.IViewDataObserver;
import com.huawei.idea.ideasharesdk.object.CallStatus;
import com.huawei.idea.ideasharesdk.object.ChangeMirrorControlStatus;
import com.huawei.idea.ideasharesdk.object.ControlInfo;
import com.huawei.idea.ideasharesdk.object.MirrorControlVideoResolution;
import com.huawei.idea.ideasharesdk.object.RemoteDeviceCapability;
import com.huawei.idea.ideasharesdk.object.RemoteDeviceStatus;
import com.huawei.idea.ideasharesdk.object.RemoteServiceStatus;
import com.huawei.idea.ideasharesdk.object.Screen1;
import com.huawei.idea.ideasharesdk.object.Screen2;
import com.huawei.idea.ideasharesdk.object.ScreenInfo;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;
import com.huawei.idea.ideasharesdk.object.ShareAppCastClientInfo;
import com.huawei.idea.ideasharesdk.object.StartMirrorControl;
import com.huawei.idea.ideasharesdk.utils.LogUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteDeviceCapabilityUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteDeviceStatusUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteServiceStatusUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JNI of the IdeaShare SDK engine: requests go down to the engine, the hub's reports come up through
 * processNotifyCallback and are delivered to the registered views on the main thread.
 */
public class IdeaShareSdkJni {
    private static final String TAG = "IdeaShareSdkJni";

    /**
     * capability of the hub (json)
     */
    public static final int REMOTE_DEVICE_CAPABILITY_NOTIFY = 100003;

    /**
     * mirror control started, with the video size (json)
     */
    public static final int START_MIRROR_CONTROL_NOTIFY = 100004;

    private final Map<Integer, List<IViewDataObserver>> observers = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IdeaShareSdkJni() {
        loadLib();
        jniInit();
    }

    private static void loadLib() {
        System.loadLibrary("ideasharesdk");
    }

    public int bindRender(int surfaceIndex) {
        return bindRenderC(surfaceIndex);
    }

    public void mirrorControlAsync(ControlInfo controlInfo) {
        if (controlInfo == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject()
                    .put("action", controlInfo.getAction())
                    .put("eventtime", controlInfo.getEventTime())
                    .put("downtime", controlInfo.getDownTime())
                    .put("position", new JSONObject()
                            .put("x", controlInfo.getPosition().getX())
                            .put("y", controlInfo.getPosition().getY()))
                    .put("viewsize", new JSONObject()
                            .put("width", controlInfo.getViewSize().getWidth())
                            .put("height", controlInfo.getViewSize().getHeight()));
            mirrorControlC(info.toString());
        } catch (JSONException e) {
            LogUtil.error(TAG, "mirrorControlAsync " + e.getMessage());
        }
    }

    public void mirrorSwitchScreenAsync(int screenIndex) {
        mirrorSwitchScreenC(screenIndex);
    }

    public void setRemoteBrightnessAsync(int brightness) {
        setRemoteBrightnessC(brightness);
    }

    public void mirrorAnnotationAsync() {
        mirrorAnnotationC();
    }

    public void mirrorBackHomePageAsync() {
        mirrorBackHomePageC();
    }

    public void mirrorRollbackAsync() {
        mirrorRollbackC();
    }

    public int setRemoteSpeakerVolume(int volume) {
        return setRemoteSpeakerVolumeC(volume);
    }

    public int setRemoteMicMute(boolean isMute) {
        return setRemoteMicMuteC(isMute);
    }

    public int setRemoteCameraMute(boolean isMute) {
        return setRemoteCameraMuteC(isMute);
    }

    public int leaveConference(boolean isEndConf) {
        return leaveConferenceC(isEndConf);
    }

    public int stopReverseShare() {
        return stopReverseShareC();
    }

    public int setCastAuth(long clientId, int authType, int value) {
        return setCastAuthC(clientId, authType, value);
    }

    public int getCastClientAuthList() {
        return getCastClientAuthListC();
    }

    /**
     * register a view for an event
     *
     * @param what event code
     * @param observer view
     */
    public void registerObserver(int what, IViewDataObserver observer) {
        List<IViewDataObserver> list = observers.computeIfAbsent(what, key -> new CopyOnWriteArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * unregister a view from all events
     *
     * @param observer view
     */
    public void unRegisterDataChangeListenerObj(IViewDataObserver observer) {
        for (List<IViewDataObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    /**
     * deliver an event to the views registered for it, on the main thread
     *
     * @param what event code
     * @param obj event data
     */
    public void noticeDataChange(int what, Object obj) {
        List<IViewDataObserver> list = observers.get(what);
        if (list == null || list.isEmpty()) {
            return;
        }
        mainHandler.post(() -> {
            for (IViewDataObserver observer : list) {
                observer.viewDataChanged(what, obj);
            }
        });
    }

    /**
     * called by the engine with a report of the hub
     *
     * @param msgType event code
     * @param msgContents json object, or the plain value of a simple event
     */
    public void processNotifyCallback(int msgType, String msgContents) {
        LogUtil.info(TAG, "processNotifyCallback " + msgType);
        try {
            noticeDataChange(msgType, parseNotify(msgType, msgContents));
        } catch (JSONException | IllegalArgumentException e) {
            LogUtil.error(TAG, "bad notify " + msgType + ": " + e.getMessage());
        }
    }

    private Object parseNotify(int msgType, String msgContents) throws JSONException {
        switch (msgType) {
            case REMOTE_DEVICE_CAPABILITY_NOTIFY:
                JSONObject cap = new JSONObject(msgContents);
                RemoteDeviceCapability capability = new RemoteDeviceCapability();
                capability.setIssupportannotate(cap.optBoolean("issupportannotate"));
                capability.setMaxvolume(cap.optInt("maxvolume"));
                capability.setMaxbrightness(cap.optInt("maxbrightness"));
                RemoteDeviceCapabilityUtil.setRemoteDeviceCapability(capability);
                return capability;
            case START_MIRROR_CONTROL_NOTIFY:
                JSONObject start = new JSONObject(msgContents);
                StartMirrorControl startMirrorControl = new StartMirrorControl();
                startMirrorControl.setStartMirrorControlResult(start.optInt("startMirrorControlResult"));
                startMirrorControl.setWidth(start.optInt("width"));
                startMirrorControl.setHeight(start.optInt("height"));
                if (startMirrorControl.getWidth() > 0 && startMirrorControl.getHeight() > 0) {
                    MirrorControlVideoResolution.setWidth(startMirrorControl.getWidth());
                    MirrorControlVideoResolution.setHeight(startMirrorControl.getHeight());
                }
                return startMirrorControl;
            case 100005:
                RemoteDeviceStatus deviceStatus = parseDeviceStatus(new JSONObject(msgContents));
                RemoteDeviceStatusUtil.setRemoteDeviceStatus(deviceStatus);
                return deviceStatus;
            case 100032:
                return parseDeviceStatus(new JSONObject(msgContents));
            case 100006:
            case 100007:
            case 100015:
                return Boolean.valueOf(msgContents);
            case 100008:
                return Integer.valueOf(msgContents);
            case 100013:
                ChangeMirrorControlStatus changeStatus = new ChangeMirrorControlStatus();
                changeStatus.setChangedstatus(new JSONObject(msgContents).getInt("changedstatus"));
                return changeStatus.getChangedstatus();
            case 100016:
                return CallStatus.valueOf(msgContents);
            case 100022:
                JSONObject service = new JSONObject(msgContents);
                RemoteServiceStatus serviceStatus = new RemoteServiceStatus();
                serviceStatus.setSpeakerMute(service.optBoolean("speakerMute"));
                serviceStatus.setVolume(service.optInt("volume"));
                serviceStatus.setCallStatus(CallStatus.valueOf(service.optString("callStatus", "IDLE")));
                serviceStatus.setChairman(service.optBoolean("chairman"));
                RemoteServiceStatusUtil.setRemoteServiceStatus(serviceStatus);
                return serviceStatus;
            case 100027:
                JSONObject auth = new JSONObject(msgContents);
                ShareAppCastAuthInfo authInfo = new ShareAppCastAuthInfo();
                authInfo.setMirrorControlType(auth.optInt("mirrorcontroltype"));
                authInfo.setProjectionControlType(auth.optInt("projectioncontroltype"));
                authInfo.setMirrorAuthValue(auth.optInt("mirrorauthvalue"));
                authInfo.setProjectionAuthValue(auth.optInt("projectionauthvalue"));
                return authInfo;
            case 100028:
                JSONArray clients = new JSONArray(msgContents);
                List<ShareAppCastClientInfo> clientList = new ArrayList<>();
                for (int i = 0; i < clients.length(); i++) {
                    JSONObject client = clients.getJSONObject(i);
                    clientList.add(new ShareAppCastClientInfo(client.getLong("clientid"),
                            client.optString("clientname"), client.optInt("clienttype"),
                            client.optInt("castauthvalue"), client.optInt("servicestatus")));
                }
                return clientList;
            case 100009:
            case 100017:
            case 100023:
            case 100024:
                return msgContents;
            default:
                return null;
        }
    }

    private static RemoteDeviceStatus parseDeviceStatus(JSONObject json) {
        RemoteDeviceStatus status = new RemoteDeviceStatus();
        status.setAnnotationState(json.optInt("annotationState"));
        status.setBrightness(json.optInt("brightness"));
        status.setCamera(json.optBoolean("camera"));
        status.setHomePageState(json.optInt("homePageState"));
        status.setMic(json.optBoolean("mic"));
        status.setRollbackState(json.optInt("rollbackState"));
        status.setScreenshotState(json.optInt("screenshotState"));
        status.setVolume(json.optInt("volume"));
        JSONObject screens = json.optJSONObject("screenInfo");
        if (screens != null) {
            ScreenInfo screenInfo = new ScreenInfo();
            screenInfo.setScreenNum(screens.optInt("screenNum"));
            screenInfo.setMirrorProjectScreen(screens.optInt("mirrorProjectScreen"));
            JSONObject one = screens.optJSONObject("screen1");
            if (one != null) {
                Screen1 screen1 = new Screen1();
                screen1.setIndex(one.optInt("index"));
                screen1.setProperty(one.optInt("property"));
                screenInfo.setScreen1(screen1);
            }
            JSONObject two = screens.optJSONObject("screen2");
            if (two != null) {
                Screen2 screen2 = new Screen2();
                screen2.setIndex(two.optInt("index"));
                screen2.setProperty(two.optInt("property"));
                screenInfo.setScreen2(screen2);
            }
            status.setScreenInfo(screenInfo);
        }
        return status;
    }

    /**
     * start the engine; it keeps this object for its reports
     */
    private native void jniInit();

    /**
     * bind the renderer registered at surfaceIndex (ViERenderer) to the mirror decoder
     *
     * @param surfaceIndex index of the renderer
     * @return int value
     */
    private native int bindRenderC(int surfaceIndex);

    /**
     * inject a touch on the hub
     *
     * @param controlInfo ControlInfo as json
     * @return int value
     */
    private native int mirrorControlC(String controlInfo);

    /**
     * mirror another screen of the hub
     *
     * @param screenIndex screen index
     * @return int value
     */
    private native int mirrorSwitchScreenC(int screenIndex);

    /**
     * set the brightness of the hub screen
     *
     * @param brightness brightness
     * @return int value
     */
    private native int setRemoteBrightnessC(int brightness);

    /**
     * open annotation on the hub
     *
     * @return int value
     */
    private native int mirrorAnnotationC();

    /**
     * go to the home page of the hub
     *
     * @return int value
     */
    private native int mirrorBackHomePageC();

    /**
     * go back one page on the hub
     *
     * @return int value
     */
    private native int mirrorRollbackC();

    /**
     * set the speaker volume of the hub
     *
     * @param volume volume
     * @return int value
     */
    private native int setRemoteSpeakerVolumeC(int volume);

    /**
     * mute the microphone of the hub
     *
     * @param isMute true to mute
     * @return int value
     */
    private native int setRemoteMicMuteC(boolean isMute);

    /**
     * turn the camera of the hub off
     *
     * @param isMute true to turn off
     * @return int value
     */
    private native int setRemoteCameraMuteC(boolean isMute);

    /**
     * leave the conference of the hub
     *
     * @param isEndConf true to end it as well
     * @return int value
     */
    private native int leaveConferenceC(boolean isEndConf);

    /**
     * stop the mirror of the hub screen
     *
     * @return int value
     */
    private native int stopReverseShareC();

    /**
     * grant or revoke a right of a client
     *
     * @param clientId client id
     * @param authType 0 mirror, 1 moderator, 2 projection
     * @param value 1 grant, 0 revoke
     * @return int value
     */
    private native int setCastAuthC(long clientId, int authType, int value);

    /**
     * ask for the clients of the hub and their rights
     *
     * @return int value
     */
    private native int getCastClientAuthListC();
}
