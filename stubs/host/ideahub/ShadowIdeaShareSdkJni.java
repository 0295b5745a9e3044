/*
 * Stand-in for the IdeaShare SDK engine (the natives of IdeaShareSdkJni) and the IdeaHub behind it: keeps a small
 * hub state, answers the SDK's calls from it and reports every change back through processNotifyCallback, in the
 * message format the SDK parses. The video decoder is absent: the render view stays blank.
 */
package ideahub;

import com.huawei.idea.ideasharesdk.jni.IdeaShareSdkJni;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;
import com.huawei.idea.ideasharesdk.sdk.ShareServiceController;
import com.huawei.videoengine.ViERenderer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(IdeaShareSdkJni.class)
public class ShadowIdeaShareSdkJni {
    /** Size of the hub screen, which is also the size of the mirrored video. */
    public static final int HUB_WIDTH = 1920;
    public static final int HUB_HEIGHT = 1080;

    public static final long SELF_ID = 1;
    public static final long ROOM_PC_ID = 2;

    private static final int MAX_VOLUME = 100;
    private static final int MAX_BRIGHTNESS = 100;
    /** Bit of each authType of setCastAuth: 0 mirror, 1 moderator, 2 projection. */
    private static final int[] AUTH_BITS = {1, 4, 2};

    @RealObject
    private IdeaShareSdkJni realJni;

    private static IdeaShareSdkJni sdk;
    private static boolean micMuted;
    private static boolean cameraOff;
    private static boolean speakerMute;
    private static int volume;
    private static int brightness;
    private static int projectedScreen;
    private static int pageDepth;
    private static int annotations;
    private static boolean inCall;
    private static boolean chairman;
    private static boolean conferenceEnded;
    private static boolean mirroring;
    private static int boundRender;
    private static int mirrorControlType;
    private static int[] lastTouch;
    private static final Map<Long, Object[]> CLIENTS = new LinkedHashMap<>();

    /**
     * The phone connects to the hub: the hub reports its capability and state to the SDK, which fills its holders.
     *
     * @param controlType mirror control type of the hub (0 allow, 1 auth, 2 watch only, 3 prohibited)
     * @param selfAuth rights of this phone (CastAuth bits)
     * @return the rights the host passes to the mirror control screen
     */
    public static ShareAppCastAuthInfo connect(int controlType, int selfAuth) {
        micMuted = false;
        cameraOff = false;
        speakerMute = false;
        volume = 30;
        brightness = 60;
        projectedScreen = 1;
        pageDepth = 2;
        annotations = 0;
        inCall = true;
        chairman = true;
        conferenceEnded = false;
        mirroring = false;
        boundRender = 0;
        lastTouch = null;
        mirrorControlType = controlType;
        CLIENTS.clear();
        CLIENTS.put(SELF_ID, new Object[] {"This phone", 1, selfAuth});
        CLIENTS.put(ROOM_PC_ID, new Object[] {"Room PC", 0, 3});
        sdk = ShareServiceController.getInstance().getIdeaShareSdkJni();
        report(IdeaShareSdkJni.REMOTE_DEVICE_CAPABILITY_NOTIFY, json("issupportannotate", true,
                "maxvolume", MAX_VOLUME, "maxbrightness", MAX_BRIGHTNESS));
        report(100005, deviceStatus().toString());
        report(100022, json("speakerMute", speakerMute, "volume", volume,
                "callStatus", inCall ? "CALLING" : "IDLE", "chairman", chairman));
        ShareAppCastAuthInfo authInfo = new ShareAppCastAuthInfo();
        authInfo.setMirrorControlType(controlType);
        authInfo.setMirrorAuthValue(selfAuth);
        return authInfo;
    }

    /** The hub cancels the mirror on its side. */
    public static void cancelMirror() {
        mirroring = false;
        report(100010, "");
    }

    @Implementation
    protected static void loadLib() {
    }

    @Implementation
    protected void jniInit() {
        sdk = realJni;
    }

    @Implementation
    protected int bindRenderC(int surfaceIndex) {
        if (ViERenderer.getSurfaceFromIndex(surfaceIndex) == null) {
            return -1;
        }
        boundRender = surfaceIndex;
        mirroring = true;
        report(IdeaShareSdkJni.START_MIRROR_CONTROL_NOTIFY, json("startMirrorControlResult", 0,
                "width", HUB_WIDTH, "height", HUB_HEIGHT));
        return 0;
    }

    @Implementation
    protected int mirrorControlC(String controlInfo) {
        try {
            JSONObject info = new JSONObject(controlInfo);
            JSONObject position = info.getJSONObject("position");
            JSONObject viewSize = info.getJSONObject("viewsize");
            if (!mirroring || viewSize.getInt("width") <= 0 || viewSize.getInt("height") <= 0) {
                return -1;
            }
            lastTouch = new int[] {info.getInt("action"),
                    position.getInt("x") * HUB_WIDTH / viewSize.getInt("width"),
                    position.getInt("y") * HUB_HEIGHT / viewSize.getInt("height")};
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    @Implementation
    protected int mirrorSwitchScreenC(int screenIndex) {
        if (screenIndex != 1 && screenIndex != 2) {
            return -1;
        }
        if (screenIndex == projectedScreen) {
            return 0;
        }
        projectedScreen = screenIndex;
        report(100017, String.valueOf(screenIndex));
        return 0;
    }

    @Implementation
    protected int setRemoteBrightnessC(int value) {
        brightness = Math.max(0, Math.min(MAX_BRIGHTNESS, value));
        report(100009, String.valueOf(brightness));
        return 0;
    }

    @Implementation
    protected int mirrorAnnotationC() {
        annotations++;
        return 0;
    }

    @Implementation
    protected int mirrorBackHomePageC() {
        pageDepth = 0;
        reportToolbar();
        return 0;
    }

    @Implementation
    protected int mirrorRollbackC() {
        pageDepth = Math.max(0, pageDepth - 1);
        reportToolbar();
        return 0;
    }

    @Implementation
    protected int setRemoteSpeakerVolumeC(int value) {
        volume = Math.max(0, Math.min(MAX_VOLUME, value));
        speakerMute = false;
        report(100008, String.valueOf(volume));
        return 0;
    }

    @Implementation
    protected int setRemoteMicMuteC(boolean isMute) {
        micMuted = isMute;
        report(100006, String.valueOf(micMuted));
        return 0;
    }

    @Implementation
    protected int setRemoteCameraMuteC(boolean isMute) {
        cameraOff = isMute;
        report(100007, String.valueOf(cameraOff));
        return 0;
    }

    @Implementation
    protected int leaveConferenceC(boolean isEndConf) {
        if (!inCall) {
            return -1;
        }
        inCall = false;
        conferenceEnded = isEndConf;
        chairman = false;
        report(100016, "IDLE");
        report(100015, "false");
        return 0;
    }

    @Implementation
    protected int stopReverseShareC() {
        if (!mirroring) {
            return -1;
        }
        mirroring = false;
        boundRender = 0;
        return 0;
    }

    @Implementation
    protected int setCastAuthC(long clientId, int authType, int value) {
        Object[] client = CLIENTS.get(clientId);
        if (client == null || authType < 0 || authType >= AUTH_BITS.length) {
            return -1;
        }
        int auth = (int) client[2];
        client[2] = value == 1 ? auth | AUTH_BITS[authType] : auth & ~AUTH_BITS[authType];
        report(100028, clientList());
        if (clientId == SELF_ID) {
            report(100027, json("mirrorcontroltype", mirrorControlType, "mirrorauthvalue", client[2]));
        }
        return 0;
    }

    @Implementation
    protected int getCastClientAuthListC() {
        report(100028, clientList());
        return 0;
    }

    public static boolean isMicMuted() {
        return micMuted;
    }

    public static boolean isCameraOff() {
        return cameraOff;
    }

    public static int getVolume() {
        return volume;
    }

    public static int getBrightness() {
        return brightness;
    }

    public static int getProjectedScreen() {
        return projectedScreen;
    }

    public static int getPageDepth() {
        return pageDepth;
    }

    public static int getAnnotations() {
        return annotations;
    }

    public static boolean isInCall() {
        return inCall;
    }

    public static boolean isConferenceEnded() {
        return conferenceEnded;
    }

    public static boolean isMirroring() {
        return mirroring;
    }

    public static int getBoundRender() {
        return boundRender;
    }

    /** @return {action, x, y} of the last touch injected on the hub, in hub pixels, or null */
    public static int[] getLastTouch() {
        return lastTouch;
    }

    public static int getClientAuth(long clientId) {
        return (int) CLIENTS.get(clientId)[2];
    }

    private static void reportToolbar() {
        report(100032, json("homePageState", pageDepth > 0 ? 1 : 0, "rollbackState", pageDepth > 0 ? 1 : 0));
    }

    private static JSONObject deviceStatus() {
        try {
            JSONObject screenInfo = new JSONObject().put("screenNum", 2).put("mirrorProjectScreen", projectedScreen)
                    .put("screen1", new JSONObject().put("index", 1).put("property", 0))
                    .put("screen2", new JSONObject().put("index", 2).put("property", 1));
            return new JSONObject(json("mic", micMuted, "camera", cameraOff, "volume", volume,
                    "brightness", brightness, "annotationState", 1, "homePageState", pageDepth > 0 ? 1 : 0,
                    "rollbackState", pageDepth > 0 ? 1 : 0, "screenshotState", 0)).put("screenInfo", screenInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String clientList() {
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Object[]> entry : CLIENTS.entrySet()) {
            list.put(new JSONObject(Map.of("clientid", entry.getKey(), "clientname", entry.getValue()[0],
                    "clienttype", entry.getValue()[1], "castauthvalue", entry.getValue()[2], "servicestatus", 1)));
        }
        return list.toString();
    }

    private static String json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static void report(int msgType, String msgContents) {
        if (sdk != null) {
            sdk.processNotifyCallback(msgType, msgContents);
        }
    }
}
