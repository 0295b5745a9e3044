/*
 * Stand-in for the native projection engine (libtup_air_client and the libraries TupRalbeLorManager.loadLib
 * loads): its natives go to the in-process IdeaHub, which answers through processNotifyCallback.
 * Natives not listed here do nothing and return 0.
 */
package ideahub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import ralbelor.sdk.TupRalbeLorManager;

@Implements(value = TupRalbeLorManager.class, isInAndroidSdk = false)
public class ShadowTupRalbeLorManager {
    @RealObject
    private TupRalbeLorManager engine;

    private IdeaHub hub() {
        IdeaHub hub = IdeaHub.get();
        hub.attach(engine);
        return hub;
    }

    @Resetter
    public static void reset() {
        IdeaHub.reset();
    }

    @Implementation
    protected void tupSetClientNameC(String clientName) {
        hub().setClientName(clientName);
    }

    @Implementation
    protected void tupSetConnectSendTypeC(int connectSendType) {
        hub().setConnectSendType(connectSendType);
    }

    @Implementation
    protected int tupAirConnectDevC(String conInfo) {
        return hub().connect(conInfo);
    }

    @Implementation
    protected int tupAirDisconnectDevC(String conInfo) {
        return hub().disconnect();
    }

    @Implementation
    protected int tupAirConfCtrlQueryStatusC() {
        return hub().queryStatus();
    }

    @Implementation
    protected int tupAirConfCtrlSetStatusC(String confCtrlCmd) {
        return hub().setStatus(confCtrlCmd);
    }

    @Implementation
    protected int tupAirCheckCertValidityByFileC(String certfilePath) {
        return hub().checkCertificate(certfilePath);
    }

    @Implementation
    protected int tupAirCheckInternetC(String devInfo) {
        return hub().checkInternet(devInfo);
    }

    @Implementation
    protected int tupAirGetPinCodeC(String devInfo) {
        return hub().getPinCode(devInfo);
    }

    @Implementation
    protected int tupAirGetOBSPathC(String devInfo) {
        return hub().getObsPath(devInfo);
    }

    @Implementation
    protected int tupAirGetUpgradeInfoC(int pluginType) {
        return hub().getUpgradeInfo(pluginType);
    }

    @Implementation
    protected int tupAirSendAudBuffC(byte[] packet, int length) {
        return hub().receiveAudio(packet, length);
    }

    @Implementation
    protected int tupAirWebCtrMicC(int micOrder) {
        return hub().webMic(micOrder);
    }

    @Implementation
    protected int tupAirWebCtrSpeakC(int volOrder, int volIndex) {
        return hub().webSpeak(volOrder, volIndex);
    }

    @Implementation
    protected int tupAirWebCtrlCallNumberC(String number) {
        return hub().callNumber(number);
    }

    @Implementation
    protected int tupAirWebCtrlCamControlC(String camCmdStr) {
        return hub().camControl(camCmdStr);
    }

    @Implementation
    protected int tupAirWebCtrlRemoteKeyOprC(int remoteKeyValue, int remoteKeyState) {
        return hub().remoteKey(remoteKeyValue, remoteKeyState);
    }

    @Implementation
    protected int tupAirWebCtrlSetEditBoxStringC(String text) {
        return hub().setEditBox(text);
    }
}
