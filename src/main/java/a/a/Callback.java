/*
 * Declares the engine's reports as default methods with empty bodies, so a listener overrides only
 * those it handles and every other report is silently dropped. CameraEventSink is such a listener:
 * it overrides the connect, site, upgrade, mail, command, mic/camera and log-upload reports and
 * turns them into state on itself, AppConfig updates or numbered events for its own listeners.
 * Several report objects here are the ones MessageParser builds from the engine's XML.
 */
package a.a;

import ralbelor.object.CauseOfMsg;
import ralbelor.object.CertfileIssuerInfo;
import ralbelor.object.RemoteDeviceCapabilities;
import ralbelor.object.SearchDevNotify;
import ralbelor.object.VerQuerySoftTerminalRes;
import ralbelor.object.WebCtrlMailContent;

/**
 * The engine's reports, one method per message type (0-49) of TupRalbeLorManager.notifyCallback.
 * A listener overrides the reports it acts on.
 */
public interface Callback {
    /**
     * Receives a SearchDevNotify of the kind MessageParser.parseSearchDevNotify fills, where a
     * missing number element reads as 0.
     */
    default void onSearchDevNotify(SearchDevNotify searchDevNotify) {
    }

    /**
     * CameraEventSink records status.isConnected() in AppConfig, asks for upgrade info when
     * connected, and forwards status.getCode() under EVENT_CONNECT.
     */
    default void onConnectStatus(CallStatusConverter status, int param) {
    }

    default void onDevAddr(int result, String devAddr) {
    }

    default void onStatusChanged(int result) {
    }

    default void onReadyState(int result) {
    }

    default void onCauseOfMsg(int result, CauseOfMsg causeOfMsg) {
    }

    default void onProtocol(int protocol) {
    }

    default void onMsgResult(int result) {
    }

    default void onRequestResult(int result) {
    }

    default void onNotifyResult(int result) {
    }

    default void onVideoState(int result) {
    }

    /**
     * ValueConverter.fromCode turns any code other than 0 or 1 into UNKNOWN, so a listener should
     * expect UNKNOWN as well as ON and OFF.
     */
    default void onPairValues(ValueConverter result, ValueConverter param) {
    }

    /**
     * CameraEventSink stores appVersion and downloadAddress in AppConfig only when result is 0.
     */
    default void onUpgradeInfo(int result, String appVersion, String downloadAddress) {
    }

    default void onAirSolution(String airSolution, String airSiteName, String supportRemote, String terminalType) {
    }

    default void onCtrlSession(String ctrlSessInfo) {
    }

    default void onCtrlQuery(int result) {
    }

    default void onFlag(int result) {
    }

    default void onCode17(int result) {
    }

    default void onPairResult(int param, int result) {
    }

    default void onTimer(int result) {
    }

    default void onMailContent(WebCtrlMailContent webCtrlMailContent) {
    }

    default void onSession21(int result, int param) {
    }

    default void onSession22(int result, int param) {
    }

    default void onSession23(int result, int param) {
    }

    default void onSession24(int result, int param) {
    }

    default void onSession25(int result, int param) {
    }

    default void onResultDetail26(int result, int errorId, int errorCode) {
    }

    default void onSession27(int result, int param) {
    }

    default void onSession28(int result, int param) {
    }

    default void onResultDetail29(int result, int errorId, int errorCode) {
    }

    default void onSession30(int result, int param) {
    }

    default void onSession31(int result, int param) {
    }

    default void onSession32(int result, int param) {
    }

    default void onSession33(int result, int param) {
    }

    default void onTempKey(int result, String termIpAddress, String tempKey, int remainTimes, int remainLockTime) {
    }

    default void onEuaDetectIp(int result, String euaDetectIp) {
    }

    default void onCertfileIssuer(int result, CertfileIssuerInfo certfileIssuerInfo) {
    }

    /**
     * CameraEventSink wraps the three strings in a ConfCtrlCMD and forwards it under
     * EVENT_CONF_RESULT.
     */
    default void onCmdResult(String cmdId, String param1, String param2) {
    }

    default void onMicCamStatus(String micStatus, String camStatus, String volume, String reserve1, String reserve2,
        String isBase) {
    }

    /**
     * CameraEventSink also reads param2 here as the new volume when cmdId is "2" and as the mic
     * state when it is "0".
     */
    default void onCmdResultEx(String cmdId, String param1, String param2) {
    }

    default void onSoftTerminalVersion(int result, VerQuerySoftTerminalRes verQuerySoftTerminalRes) {
    }

    default void onSupport(int result, int isSupport) {
    }

    default void onChipPlatform(int result, String chipPlatform) {
    }

    /** Internet check for the log upload. */
    default void onInternetCheck(int result) {
    }

    /** Pin code for the log upload. */
    default void onPinCode(int result) {
    }

    /** Upload path (OBS) for the log upload. */
    default void onObsPath(int result) {
    }

    /** Log upload done. */
    default void onLogUploaded(int result) {
    }

    default void onCode47(int result) {
    }

    default void onRemoteDeviceCapabilities(RemoteDeviceCapabilities remoteDeviceCapabilities) {
    }

    default void onCode49(int result) {
    }
}
