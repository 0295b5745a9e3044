package ralbelor.sdk;

import a.a.CallStatusConverter;
import a.a.Callback;
import a.a.CodeHolder;
import a.a.ExtCallback;
import a.a.Logger;
import a.a.ValueConverter;
import a.b.MessageParser;

import ralbelor.object.AuthInfo;
import ralbelor.object.AuxFrameTable;
import ralbelor.object.CauseOfMsg;
import ralbelor.object.CertfileIssuerInfo;
import ralbelor.object.CipherList;
import ralbelor.object.ConfCtrlCMD;
import ralbelor.object.ConnectInfo;
import ralbelor.object.ConnectSendType;
import ralbelor.object.DevInfoForUploadLog;
import ralbelor.object.EuaDetectParam;
import ralbelor.object.LocalVideoCap;
import ralbelor.object.RatioMode;
import ralbelor.object.RemoteDeviceCapabilities;
import ralbelor.object.SearchDevInfo;
import ralbelor.object.SearchDevNotify;
import ralbelor.object.SearchProjectionCodeParam;
import ralbelor.object.TlsParam;
import ralbelor.object.VerQuerySoftTerminalRes;
import ralbelor.object.VersionQuerySoftTerminalParam;
import ralbelor.object.WebCtrlCamCtrl;
import ralbelor.object.WebCtrlKeyState;
import ralbelor.object.WebCtrlMailContent;

import android.content.Context;

/**
 * This class implements TupRalbeLorManager.
 */
public class TupRalbeLorManager {
    /**
     * self defined callback interface.
     */
    private Callback callback;

    /**
     * android.content.Context.
     */
    private Context context;

    /**
     * extend callback interface
     */
    private ExtCallback callbackEx;

    /**
     * construction function of TupRalbeLorManager.
     * @param callback 自定义回调接口
     * @param callbackEx extend callback interface
     * @param context android上下文
     */
    public TupRalbeLorManager(Callback callback,ExtCallback callbackEx, Context context) {
        // No argument is checked for null. callback serves notifyCallback, callbackEx the
        // *CallBack methods, and context only setAndroidObjects.
        this.callback = callback;
        this.context = context;
        this.callbackEx = callbackEx;
    }

    /**
     * notify the call back chosen by msgType.
     * @param msgType type of msg
     * @param msgContents message contents
     */
    private void notifyCallback(int msgType, String msgContents) {
        // Dispatches one notification by msgType. Unknown types fall through to default and are
        // ignored.
        Logger.debug("Tag", "MsgType = " + msgType);
        // contents of type 34 carry a temporary key
        if (msgType != 34) {
            Logger.debug("Tag", "MsgContents = " + msgContents);
        }
        // result and param are read for every type, whether used or not. Each is -1 when its tag
        // is missing, empty or not a valid int.
        int result = -1;
        // This is the lower-case tag. Cases 26 and 29 read a separate <Result> tag, since matching
        // is case-sensitive.
        String resultStr = TupParser.findStringElement(msgContents, "<result>", "</result>", "");
        result = TupParser.stringToInt(resultStr, -1);
        int param = -1;
        String paramStr = TupParser.findStringElement(msgContents, "<param>", "</param>", "");
        param = TupParser.stringToInt(paramStr, -1);
        switch (msgType) {
            case 0: {
                // The whole message goes to the parser instead of single tags. The same applies to
                // cases 20, 36, 40 and 48.
                SearchDevNotify searchDevNotify = MessageParser.parseSearchDevNotify(msgContents);
                callback.onSearchDevNotify(searchDevNotify);
                break;
            }
            case 1: {
                // Only result is converted; param is passed as read.
                callback.onConnectStatus(CallStatusConverter.fromCode(result), param);
                break;
            }

            case 2: {
                // Text fields read from single tags, here and below, are "" when the tag is
                // absent.
                String devAddr = TupParser.findStringElement(msgContents, "<devAddr>", "</devAddr>", "");
                callback.onDevAddr(result, devAddr);
                break;
            }

            case 3: {
                callback.onStatusChanged(result);
                break;
            }

            case 4: {
                callback.onReadyState(result);
                break;
            }

            case 5: {
                // The index comes from <param>, which is -1 when the tag is missing or not
                // numeric.
                CauseOfMsg causeOfMsg = CauseOfMsg.getByIndex(param);
                callback.onCauseOfMsg(result, causeOfMsg);
                break;
            }

            case 6: {
                // This type carries its value in <proto>, not <result>. protocol is -1 when the
                // tag is absent.
                String proto = TupParser.findStringElement(msgContents, "<proto>", "</proto>", "");
                int protocol = TupParser.stringToInt(proto, -1);
                callback.onProtocol(protocol);
                break;
            }

            case 7: {
                callback.onMsgResult(result);
                break;
            }

            case 8: {
                callback.onRequestResult(result);
                break;
            }

            case 9: {
                callback.onNotifyResult(result);
                break;
            }

            case 10: {
                callback.onVideoState(result);
                break;
            }

            case 11: {
                // Both values go through the same converter, param included.
                callback.onPairValues(ValueConverter.fromCode(result), ValueConverter.fromCode(param));
                break;
            }

            case 12: {

                // The tag names are matched exactly as written, case included.
                String appVersion = TupParser.findStringElement(msgContents, "<App_version>", "</App_version>", "");
                String downloadAddress = TupParser.findStringElement(msgContents, "<Download_address>", "</Download_address>", "");
                callback.onUpgradeInfo(result, appVersion, downloadAddress);
                break;
            }

            case 13: {
                // All four values are passed as strings; supportRemote is not converted to a
                // number.
                String airSolution = TupParser.findStringElement(msgContents, "<AirSolution>", "</AirSolution>", "");
                String airSiteName = TupParser.findStringElement(msgContents, "<AirSiteName>", "</AirSiteName>", "");
                String supportRemote = TupParser.findStringElement(msgContents, "<supportRemote>", "</supportRemote>", "");
                String terminalType = TupParser.findStringElement(msgContents, "<terminalType>", "</terminalType>", "");
                callback.onAirSolution(airSolution, airSiteName, supportRemote, terminalType);
                break;
            }

            case 14: {
                String ctrlSessInfo = TupParser.findStringElement(msgContents, "<CtrlSessInfo>", "</CtrlSessInfo>", "");
                callback.onCtrlSession(ctrlSessInfo);
                break;
            }

            case 15: {
                callback.onCtrlQuery(result);
                break;
            }

            case 16: {
                callback.onFlag(result);
                break;
            }

            case 17: {
                callback.onCode17(result);
                break;
            }

            case 18: {
                // The argument order here is param then result, the reverse of the onSession
                // calls.
                callback.onPairResult(param, result);
                break;
            }

            case 19: {
                callback.onTimer(result);
                break;
            }

            case 20: {
                WebCtrlMailContent webCtrlMailContent = MessageParser.parseWebCtrlMailContent(msgContents);
                callback.onMailContent(webCtrlMailContent);
                break;
            }

            case 21: {
                callback.onSession21(result, param);
                break;
            }

            case 22: {
                callback.onSession22(result, param);
                break;
            }

            case 23: {
                callback.onSession23(result, param);
                break;
            }

            case 24: {
                callback.onSession24(result, param);
                break;
            }

            case 25: {
                callback.onSession25(result, param);
                break;
            }

            case 26: {
                // All three values default to -1 when absent or not numeric. The lower-case result
                // read above is not used here.
                String detailResultStr = TupParser.findStringElement(msgContents, "<Result>", "</Result>", "");
                int detailResult = TupParser.stringToInt(detailResultStr, -1);
                String errorIdStr = TupParser.findStringElement(msgContents, "<ErrorId>", "</ErrorId>", "");
                int errorId = TupParser.stringToInt(errorIdStr, -1);
                String errorCodeStr = TupParser.findStringElement(msgContents, "<ErrorCode>", "</ErrorCode>", "");
                int errorCode = TupParser.stringToInt(errorCodeStr, -1);
                callback.onResultDetail26(detailResult, errorId, errorCode);
                break;
            }

            case 27: {
                callback.onSession27(result, param);
                break;
            }

            case 28: {
                callback.onSession28(result, param);
                break;
            }

            case 29: {
                // Same tags and defaults as case 26, routed to onResultDetail29.
                String detailResultStr = TupParser.findStringElement(msgContents, "<Result>", "</Result>", "");
                int detailResult = TupParser.stringToInt(detailResultStr, -1);
                String errorIdStr = TupParser.findStringElement(msgContents, "<ErrorId>", "</ErrorId>", "");
                int errorId = TupParser.stringToInt(errorIdStr, -1);
                String errorCodeStr = TupParser.findStringElement(msgContents, "<ErrorCode>", "</ErrorCode>", "");
                int errorCode = TupParser.stringToInt(errorCodeStr, -1);
                callback.onResultDetail29(detailResult, errorId, errorCode);
                break;
            }

            case 30: {
                callback.onSession30(result, param);
                break;
            }

            case 31: {
                callback.onSession31(result, param);
                break;
            }

            case 32: {
                callback.onSession32(result, param);
                break;
            }

            case 33: {
                callback.onSession33(result, param);
                break;
            }

            case 34: {
                String termIpAddress = TupParser.findStringElement(msgContents, "<TermIpAddress>", "</TermIpAddress>", "");
                String tempKey = TupParser.findStringElement(msgContents, "<TempKey>", "</TempKey>", "");
                int remainTimes;
                // remainTimes and remainLockTime are -1 when absent or not numeric.
                String remainTimesStr = TupParser.findStringElement(msgContents, "<RemainTimes>", "</RemainTimes>", "");
                remainTimes = TupParser.stringToInt(remainTimesStr, -1);
                int remainLockTime;
                String remainLockTimeStr = TupParser.findStringElement(msgContents, "<RemainLockTime>", "</RemainLockTime>", "");
                remainLockTime = TupParser.stringToInt(remainLockTimeStr, -1);
                callback.onTempKey(result, termIpAddress, tempKey, remainTimes, remainLockTime);
                break;
            }

            case 35: {
                String euaDetectIp = TupParser.findStringElement(msgContents, "<EuaDetectIp>", "</EuaDetectIp>", "");
                callback.onEuaDetectIp(result, euaDetectIp);
                break;
            }

            case 36: {
                CertfileIssuerInfo certfileIssuerInfo = MessageParser.parseCertfileIssuerInfo(msgContents);
                callback.onCertfileIssuer(result, certfileIssuerInfo);
                break;
            }

            case 37: {
                // The values stay strings; "" when absent.
                String cmdId = TupParser.findStringElement(msgContents, "<cmdId>", "</cmdId>", "");
                String param1 = TupParser.findStringElement(msgContents, "<param1>", "</param1>", "");
                String param2 = TupParser.findStringElement(msgContents, "<param2>", "</param2>", "");
                callback.onCmdResult(cmdId, param1, param2);
                break;
            }

            case 38: {
                // All six values are passed as raw strings without conversion.
                String micStatus = TupParser.findStringElement(msgContents, "<micStatus>", "</micStatus>", "");
                String camStatus = TupParser.findStringElement(msgContents, "<camStatus>", "</camStatus>", "");
                String volume = TupParser.findStringElement(msgContents, "<volume>", "</volume>", "");
                String reserve1 = TupParser.findStringElement(msgContents, "<reserve1>", "</reserve1>", "");
                String reserve2 = TupParser.findStringElement(msgContents, "<reserve2>", "</reserve2>", "");
                String isBase = TupParser.findStringElement(msgContents, "<isBase>", "</isBase>", "");
                callback.onMicCamStatus(micStatus, camStatus, volume, reserve1, reserve2, isBase);
                break;
            }

            case 39: {
                // Same tags as case 37, routed to onCmdResultEx.
                String cmdId = TupParser.findStringElement(msgContents, "<cmdId>", "</cmdId>", "");
                String param1 = TupParser.findStringElement(msgContents, "<param1>", "</param1>", "");
                String param2 = TupParser.findStringElement(msgContents, "<param2>", "</param2>", "");
                callback.onCmdResultEx(cmdId, param1, param2);
                break;
            }

            case 40: {
                VerQuerySoftTerminalRes verQuerySoftTerminalRes = MessageParser.parseVerQuerySoftTerminalRes(msgContents);
                callback.onSoftTerminalVersion(result, verQuerySoftTerminalRes);
                break;
            }

            case 41: {
                // The tag is matched literally, spelling included. isSupport is -1 when absent or
                // not numeric.
                String isSupportStr = TupParser.findStringElement(msgContents, "<IsSupprot>", "</IsSupprot>", "");
                int isSupport = TupParser.stringToInt(isSupportStr, -1);
                callback.onSupport(result, isSupport);
                break;
            }

            case 42: {
                // The tag is matched literally, spelling included.
                String chipPlatform = TupParser.findStringElement(msgContents, "<chipplatfrom>", "</chipplatfrom>", "");
                callback.onChipPlatform(result, chipPlatform);
                break;
            }

            case 43: {
                callback.onInternetCheck(result);
                break;
            }

            case 44: {
                callback.onPinCode(result);
                break;
            }

            case 45: {
                callback.onObsPath(result);
                break;
            }

            case 46: {
                callback.onLogUploaded(result);
                break;
            }

            case 47: {
                callback.onCode47(result);
                break;
            }

            case 48: {
                RemoteDeviceCapabilities remoteDeviceCapabilities = MessageParser.parseRemoteDeviceCapabilities(msgContents);
                callback.onRemoteDeviceCapabilities(remoteDeviceCapabilities);
                break;
            }

            case 49: {
                callback.onCode49(result);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Show the bitmap of pixels
     * @param pixels array of bytes
     * @param width width of bitmap
     * @param height height of bitmap
     */
    public void SetShowBitmap(byte[] pixels,int width,int height){
        // Delegates to the shared Tupmedia instance, and the native int result is dropped.
        Tupmedia.getInstance().SetShowBitmap(pixels, width, height);
    }
    /**
     * 回调接口
     * @param cryptoParam 密钥参数
     * @param utf8Param 编码参数
     * @param libEncryptParam 库加密参数
     * @return 回调结果
     */
    public String calcEncParamsCallBack(String cryptoParam, boolean utf8Param, boolean libEncryptParam) {
        // Forwards to callbackEx and returns its answer unchanged. Exceptions here are not caught,
        // unlike in processNotifyCallback, and a null callbackEx throws NullPointerException.
        return callbackEx.calcEncParams(cryptoParam, utf8Param, libEncryptParam);
    }

    /**
     * 回调接口
     * @return 回调结果
     */
    public String getScreenInfoCallBack() {
        // Same forwarding as calcEncParamsCallBack; exceptions are not caught.
        return callbackEx.getScreenInfo();
    }

    /**
     * load libraries.
     */
    public void loadLib(){
        // Libraries load one by one in this order. A library whose dependencies are not loaded yet
        // may fail to link, so new entries belong after what they depend on.
        System.loadLibrary("securec");
        System.loadLibrary("crypto_ossl");
        System.loadLibrary("ssl_ossl");

        System.loadLibrary("rtp");
        System.loadLibrary("HME-Video");

        System.loadLibrary("tup_os_adapter");
        System.loadLibrary("tup_commonlib");
        System.loadLibrary("tup_logone");
        System.loadLibrary("tup_publiclib");
        System.loadLibrary("tup_httptrans");
        System.loadLibrary("tup_dns");
        System.loadLibrary("tup_socket");

        System.loadLibrary("tup_xml");
        System.loadLibrary("tup_msg");
        System.loadLibrary("tup_https_clt");
        System.loadLibrary("tup_call_video");
        System.loadLibrary("tup_call_audio");
        System.loadLibrary("tup_call_mediaservice");

        System.loadLibrary("tup_air_client");
        // This line is reached only if every load above succeeded, because a failed load throws
        // UnsatisfiedLinkError. Every native method of this class needs loadLib to have run first.
        jniInit();
    }

    /**
     * sole callback function for C/C++ layers' use.
     * @param msgType callback type
     * @param msgContents callback contents
     */
    public void processNotifyCallback(int msgType, String msgContents) {
        try {
            // Any Exception from tag parsing or from a callback is printed and swallowed, so it
            // does not reach the caller. Errors still propagate.
            notifyCallback(msgType, msgContents);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 回调接口
     * @param msg HID桌面数据
     */
    public void reportHidDataCallBack(String msg) {
        // Forwards to callbackEx without catching exceptions.
        callbackEx.reportHidData(msg);
    }

    /**
     * set android objects to c++ layer.
     */
    public void setAndroidObjects(){
        // Passes the Context given to the constructor; a null context is passed on as is.
        Tupmedia.getInstance().SetAndroidObjectsForVideo(context);
    }


    /**
     * set local video capacity set by user.
     * @param videoDecAttrIsChanged whether video decoder attribute is changed or not.
     */
    public String setLocalCapByUserCallBack(boolean videoDecAttrIsChanged) {
        // Returns callbackEx's answer unchanged; exceptions are not caught.
        return callbackEx.setLocalCapByUser(videoDecAttrIsChanged);
    }

    /**
     * set tls parameters.
     * @param tlsParam tls parameters
     * @return int value
     */
    public int tupAiSetTlsParam(TlsParam tlsParam){
        // The argument's toString() is the text handed to native code, and a null argument throws
        // NullPointerException before the call. The same holds for every wrapper below that passes
        // toString().
        return tupAirSetTlsParamC(tlsParam.toString());
    }

    /**
     * set trusted certificate issuer infomations.
     * @param certfileIssuerInfo certificate issuer informations
     * @return int value
     */
    public int tupAirAddTrustCertfileIssuer(CertfileIssuerInfo certfileIssuerInfo){
        return tupAirAddTrustCertfileIssuerC(certfileIssuerInfo.toString());
    }

    /**
     * user auth.
     * @param authInfo user auth informations
     * @return int value
     */
    public int tupAirAuth(AuthInfo authInfo){
        return tupAirAuthC(authInfo.toString());
    }

    /**
     * check cert validity by file path.
     * @param certfilePath certfile path
     * @return int value
     */
    public int tupAirCheckCertValidityByFile(String certfilePath){
        return tupAirCheckCertValidityByFileC(certfilePath);
    }

    /**
     * check internet with obs path.
     * @param devInfoForUploadLog for uploading log to server(including upload obs path)
     */
    public void tupAirCheckInternet(DevInfoForUploadLog devInfoForUploadLog){
        // The native int result is discarded here, as it is in tupAirGetOBSPath and
        // tupAirGetPinCode.
        tupAirCheckInternetC(devInfoForUploadLog.toString());
    }

    /**
     * initialize tup ralbelor.
     */
    public void tupRalbeLorInit(){
        // The native int result is discarded.
        tupRalbeLorInitC();
    }

    /**
     * set the configurations of log.
     * @param logLevel log level
     * @param logMode log mode
     * @param logCapacity log capacity
     * @param logPath  log file path
     */
    public void tupRalbeLorLogSetParams(int logLevel, int logMode, int logCapacity, String logPath){
        // The call is logged on the Java side first, and the native int result is discarded.
        Logger.info("Tag", "tupRalbeLorLogSetParams start");
        tupRalbeLorLogSetParamsC(logLevel,logMode,logCapacity,logPath);
    }

    /**
     * start to log.
     * @param logLevel log level
     * @param logMode log mode
     * @param logCapacity log capacity
     * @param logPath log file path
     */
    public void tupRalbeLorLogStart(int logLevel, int logMode, int logCapacity, String logPath){
        // The call is logged on the Java side first, and the native int result is discarded.
        Logger.info("Tag", "tupRalbeLorLogStart start");
        tupRalbeLorLogStartC(logLevel, logMode, logCapacity,logPath);
    }

    /**
     * stop to log.
     */
    public void tupRalbeLorLogStop(){
        tupRalbeLorLogStopC();
    }

    /**
     * set cipher infomation.
     * @param cipherList CipherList obj
     * @return int value
     */
    public int tupRalbeLorSetCipher(CipherList cipherList){
        return tupRalbeLorSetCipherC(cipherList.toString());
    }

    /**
     * set test mode.
     */
    public void tupRalbeLorTestMode(){
        tupRalbeLorTestModeC();
    }

    /**
     * uninitialize air client.
     */
    public void tupRalbeLorUninit(){
        // The native int result is discarded.
        tupRalbeLorUninitC();
    }

    /**
     * query conference status
     * @return int value
     */
    public int tupAirConfCtrlQueryStatus(){
        return tupAirConfCtrlQueryStatusC();
    }

    /**
     * set conference status
     * @param confCtrlCMD ConfCtrlCMD obj
     * @return int value
     */
    public int tupAirConfCtrlSetStatus(ConfCtrlCMD confCtrlCMD){
        return tupAirConfCtrlSetStatusC(confCtrlCMD.toString());
    }

    /**
     * connect to device.
     * @param connectInfo ConnectInfo obj
     * @return int value
     */
    public int tupAirConnectDev(ConnectInfo connectInfo){
        return tupAirConnectDevC(connectInfo.toString());
    }

    /**
     * disconnect to device.
     * @param connectInfo ConnectInfo obj
     * @return int value
     */
    public int tupAirDisconnectDev(ConnectInfo connectInfo){
        return tupAirDisconnectDevC(connectInfo.toString());
    }

    /**
     * check server's validation
     * @param euaDetectParam EuaDetectParam obj
     * @return int value
     */
    public int tupAirEuaDetect(EuaDetectParam euaDetectParam){
        return tupAirEuaDetectC(euaDetectParam.toString());
    }

    /**
     * set parameters to reset video capacity.
     * @return int value
     */
    public int tupAirForceRefreshVideoCap(){
        return tupAirForceRefreshVideoCapC();
    }

    /**
     * get chip platform info
     * @return int value
     */
    public int tupAirGetChipPlatform(){
        return tupAirGetChipPlatformC();
    }

    /**
     * get obs path.
     * @param devInfo DevInfoForUploadLog obj
     */
    public void tupAirGetOBSPath(DevInfoForUploadLog devInfo){
        tupAirGetOBSPathC(devInfo.toString());
    }

    /**
     * get pin code(add/connect).
     * @param devInfo DevInfoForUploadLog obj
     */
    public void tupAirGetPinCode(DevInfoForUploadLog devInfo){
        tupAirGetPinCodeC(devInfo.toString());
    }

    /**
     * get upgrading informations
     * @param pluginType plugin type
     * @return int value
     */
    public int tupAirGetUpgradeInfo(CodeHolder pluginType){
        // Only the numeric code reaches native code, so the codes carried by CodeHolder form the
        // contract with it.
        return tupAirGetUpgradeInfoC(pluginType.getCode());
    }

    /**
     * check h264 hardware support
     * @return int value
     */
    public int tupAirIsSupportH264hw(){
        return tupAirIsSupportH264hwC();
    }

    /**
     * connect to with no password.
     * @return int value
     */
    public int tupAirNoPasswordConnect(){
        return tupAirNoPasswordConnectC();
    }

    /**
     * start to send media.
     * @return int value
     */
    public int tupAirNotifyDevSend(){
        return tupAirNotifyDevSendC();
    }

    /**
     * stop to send media.
     * @return int value
     */
    public int tupAirNotifyDevStopSend(){
        return tupAirNotifyDevStopSendC();
    }

    /**
     * reqest for calling token.
     * @return int value
     */
    public int tupAirReqDataToken(){
        return tupAirReqDataTokenC();
    }

    /**
     * search for projection code.
     * @param searchProjectionCode SearchProjectionCodeParam obj
     * @return int value
     */
    public int tupAirSearchProjectionCode(SearchProjectionCodeParam searchProjectionCode){
        return tupAirSearchProjectionCodeC(searchProjectionCode.toString());
    }

    /**
     * send audio buffs for conference
     * @param packet packet buff
     * @param length length of packet
     * @return int value
     */
    public int tupAirSendAudBuff(byte[] packet, int length){
        return tupAirSendAudBuffC(packet,length);
    }

    /**
     * set aux framerate and resolution
     * @param auxFrameTable AuxFrameTable obj
     */
    public void tupAirSetAuxFrameTable(AuxFrameTable auxFrameTable){
        tupAirSetAuxFrameTableC(auxFrameTable.toString());
    }

    /**
     * set if support auto band width or not
     * @param isSupport if support
     * @return int value
     */
    public int tupAirSetIsSupportAutoBandWidth(int isSupport){
        return tupAirSetIsSupportAutoBandWidthC(isSupport);
    }

    /**
     * set parameters of local media .
     * @param localVideoCap LocalVideoCap obj
     * @return int value
     */
    public int tupAirSetLocalMediaCaps(LocalVideoCap localVideoCap){
        return tupAirSetLocalMediaCapsC(localVideoCap.toString());
    }

    /**
     * start to share ppt.
     * @param zoom value of zoom
     * @return int value
     */
    public int tupAirSharingPpt(int zoom){
        return tupAirSharingPptC(zoom);
    }

    /**
     * start to search devices.
     * @param searchDevInfo SearchDevInfo obj.
     * @return int value.
     */
    public int tupAirStartSearchDev(SearchDevInfo searchDevInfo){
        return tupAirStartSearchDevC(searchDevInfo.toString());
    }

    /**
     * stop to search devices.
     * @return int value
     */
    public int tupAirStopSearchDev(){
        return tupAirStopSearchDevC();
    }

    /**
     * version query soft terminal.
     * @param verQuerySoftTerminalParam VersionQuerySoftTerminalParam obj
     * @return int value
     */
    public int tupAirVersionQuerySoftterminal(VersionQuerySoftTerminalParam verQuerySoftTerminalParam){
        return tupAirVersionQuerySoftterminalC(verQuerySoftTerminalParam.toString());
    }

    /**
     * web control: mute or unmute the terminal's microphone.
     * @param micOrder microphone order
     * @return int value
     */
    public int tupAirWebCtrMic(int micOrder){
        return tupAirWebCtrMicC(micOrder);
    }

    /**
     * web control: set the terminal's speaker volume.
     * @param volOrder volume order
     * @param volIndex volume value
     * @return int value
     */
    public int tupAirWebCtrSpeak(int volOrder, int volIndex){
        return tupAirWebCtrSpeakC(volOrder, volIndex);
    }

    /**
     * web control: call a number from the terminal.
     * @param callNumber number to call
     * @return int value
     */
    public int tupAirWebCtrlCallNumber(String callNumber){
        return tupAirWebCtrlCallNumberC(callNumber);
    }

    /**
     * web control: move the terminal's camera.
     * @param webCtrlCamCtrl WebCtrlCamCtrl obj
     * @return int value
     */
    public int tupAirWebCtrlCamControl(WebCtrlCamCtrl webCtrlCamCtrl){
        return tupAirWebCtrlCamControlC(webCtrlCamCtrl.toString());
    }

    /**
     * web control: press or release a key of the terminal's remote.
     * @param remoteKeyValue key value
     * @param remoteKeyState WebCtrlKeyState obj
     * @return int value
     */
    public int tupAirWebCtrlRemoteKeyOpr(int remoteKeyValue, WebCtrlKeyState remoteKeyState){
        // Only the key state's index reaches native code, so its index values form the contract
        // with it.
        return tupAirWebCtrlRemoteKeyOprC(remoteKeyValue, remoteKeyState.getIndex());
    }

    /**
     * web control: set the text of the terminal's edit box.
     * @param editBoxString text
     * @return int value
     */
    public int tupAirWebCtrlSetEditBoxString(String editBoxString){
        return tupAirWebCtrlSetEditBoxStringC(editBoxString);
    }

    /**
     * set air solution version.
     * @param version version string
     */
    public void tupSetAirSolutionVersion(String version){
        tupSetAirSolutionVersionC(version);
    }

    /**
     * set aux hd accelerate
     * @param isAccelerate auxHDAccelerate value
     */
    public void tupSetAuxHDAccelerate(int isAccelerate){
        tupSetAuxHDAccelerateC(isAccelerate);
    }

    /**
     * set project client name.
     * @param clientName client name
     */
    public void tupSetClientName(String clientName){
        tupSetClientNameC(clientName);
    }

    /**
     * set send type of media.
     * @param connectSendType ConnectSendType obj
     */
    public void tupSetConnectSendType(ConnectSendType connectSendType){
        // Only the index is passed, as in tupSetRatioMode.
        tupSetConnectSendTypeC(connectSendType.getIndex());
    }

    /**
     * set connentions time out time.
     * @param timeOutParam time out value
     */
    public void tupSetConnectTimeout(int timeOutParam){
        tupSetConnectTimeoutC(timeOutParam);
    }

    /**
     * set device type
     * @param deviceTypeParam deviceTypeParam obj
     */
    public void tupSetDeviceType(CodeHolder deviceTypeParam){
        // Only the numeric code is passed, as in tupAirGetUpgradeInfo.
        tupSetDeviceTypeC(deviceTypeParam.getCode());
    }

    /**
     * set net ate mode
     * @param ateModeParam ateModeParam
     */
    public void tupSetNetAteMode(int ateModeParam){
        tupSetNetAteModeC(ateModeParam);
    }

    /**
     * set ratio mode
     * @param ratioMode RatioMode obj
     */
    public void tupSetRatioMode(RatioMode ratioMode){
        tupSetRatioModeC(ratioMode.getIndex());
    }

    /**
     * set temporary certfile path.
     * @param tmpCertfilePath temporary certfile path
     */
    public void tupSetTmpCertfilePath(String tmpCertfilePath){
        tupSetTmpCertfilePathC(tmpCertfilePath);
    }

    /**
     * set webctrl continue timer
     * @param timerParam timer value
     */
    public void tupSetWebContinueTimer(int timerParam){
        tupSetWebContinueTimerC(timerParam);
    }

    /**
     * call C layer function to load android objects
     */
    private native void jniInit();

    /**
     * set trusted certificate issuer informations.
     * @param certfileIssuerInfo certificate issuer information
     * @return int value
     */
    private native int tupAirAddTrustCertfileIssuerC(String certfileIssuerInfo);

    /**
     * user auth.
     * @param authInfo auth informations
     * @return int value
     */
    private native int tupAirAuthC(String authInfo);

    /**
     * check cert validity by file path.
     * @param certfilePath certfile path
     * @return int value
     */
    private native int tupAirCheckCertValidityByFileC(String certfilePath);

    /**
     * check  internet with devInfo
     * @param devInfo device informations
     * @return int value
     */
    private native int tupAirCheckInternetC(String devInfo);

    /**
     * initialize air client
     * @return int value
     */
    private native int tupRalbeLorInitC();

    /**
     * set the configurations of log
     * @param logLevel log level
     * @param logMode log mode
     * @param logCapacity log capacity
     * @param logPath log file path
     * @return int value
     */
    private native int tupRalbeLorLogSetParamsC(int logLevel, int logMode, int logCapacity, String logPath);

    /**
     * start to log
     * @param logLevel log level
     * @param logMode log mode
     * @param logCapacity log capacity
     * @param logPath  log file path
     * @return int value
     */
    private native int tupRalbeLorLogStartC(int logLevel, int logMode, int logCapacity, String logPath);

    /**
     * stop to log
     */
    private native void tupRalbeLorLogStopC();

    /**
     * set cipher infomation
     * @param cipherParam CipherList obj
     * @return int value
     */
    private native int tupRalbeLorSetCipherC(String cipherParam);

    /**
     * set test mode.
     */
    private native void tupRalbeLorTestModeC();

    /**
     *  uninitialize air client
     * @return int value
     */
    private native int tupRalbeLorUninitC();

    /**
     * query conference status
     * @return int value
     */
    private native int tupAirConfCtrlQueryStatusC();

    /**
     * set conference status
     * @param confCtrlCmd ConfCtrlCMD obj
     * @return int value
     */
    private native int tupAirConfCtrlSetStatusC(String confCtrlCmd);

    /**
     * connect to device
     * @param conInfo ConnectInfo obj
     * @return int value
     */
    private native int tupAirConnectDevC(String conInfo);

    /**
     * disconnect to device
     * @param conInfo  ConnectInfo obj
     * @return int value
     */
    private native int tupAirDisconnectDevC(String conInfo);

    /**
     * check server
     * @param euaDetectInfo EuaDetectParam obj
     * @return int value
     */
    private native int tupAirEuaDetectC(String euaDetectInfo);

    /**
     * set parameters to reset video capacity
     * @return int value
     */
    private native int tupAirForceRefreshVideoCapC();

    /**
     * get chip platfrom
     * @return int value
     */
    private native int tupAirGetChipPlatformC();

    /**
     * get Obs path
     * @param devInfoForUploadLog DevInfoForUploadLog obj
     * @return int value
     */
    private native int tupAirGetOBSPathC(String devInfoForUploadLog);

    /**
     * get pin code for connecting
     * @param devInfoForUploadLog DevInfoForUploadLog obj
     * @return int value
     */
    private native int tupAirGetPinCodeC(String devInfoForUploadLog);

    /**
     * get upgrading informations
     * @param plugintype plugin type
     * @return int value
     */
    private native int tupAirGetUpgradeInfoC(int plugintype);

    /**
     * check h264 hardwared support
     * @return int value
     */
    private native int tupAirIsSupportH264hwC();

    /**
     * connect without password
     * @return int value
     */
    private native int tupAirNoPasswordConnectC();

    /**
     * start to send media
     * @return int value
     */
    private native int tupAirNotifyDevSendC();

    /**
     * stop to send media
     * @return int value
     */
    private native int tupAirNotifyDevStopSendC();

    /**
     * request for calling token
     * @return int value
     */
    private native int tupAirReqDataTokenC();

    /**
     * search for projection code
     * @param searchProjectionCode SearchProjectionCodeParam obj
     * @return int value
     */
    private native int tupAirSearchProjectionCodeC(String searchProjectionCode);

    /**
     * send audio buffer
     * @param packet packet buff
     * @param length length of packet buff
     * @return int value
     */
    private native int tupAirSendAudBuffC(byte[] packet,int length);

    /**
     * set aux framerate and resolution
     * @param auxTableStr auxTableStr
     */
    private native void tupAirSetAuxFrameTableC(String auxTableStr);

    /**
     * set if support auto band width
     * @param isSupport isSupport
     * @return int value
     */
    private native int tupAirSetIsSupportAutoBandWidthC(int isSupport);

    /**
     * set parameters of local media
     * @param localVideoCapStr localVideoCapStr
     * @return int value
     */
    private native int tupAirSetLocalMediaCapsC(String localVideoCapStr);

    /**
     * set TLS encryption parameters
     * @param tlsParam TlsParam obj
     * @return int value
     */
    private native int tupAirSetTlsParamC(String tlsParam);

    /**
     * set zoom value
     * @param zoom zoom
     * @return int value
     */
    private native int tupAirSharingPptC(int zoom);

    /**
     * start to search devices
     * @param searchDevInfo SearchDevInfo obj
     * @return int value
     */
    private native int tupAirStartSearchDevC(String searchDevInfo);

    /**
     * stop to search devices
     * @return int value
     */
    private native int tupAirStopSearchDevC();

    /**
     * version query soft terminal
     * @param versionQuerySoftTerminalParam VersionQuerySoftTerminalParam obj
     * @return int value
     */
    private native int tupAirVersionQuerySoftterminalC(String versionQuerySoftTerminalParam);

    /**
     * control remote microphone
     * @param micOrder micOrder
     * @return int value
     */
    private native int tupAirWebCtrMicC(int micOrder);

    /**
     * set volume of remote speak
     * @param volOrder volOrder
     * @param volIndex volIndex
     * @return int value
     */
    private native int tupAirWebCtrSpeakC(int volOrder, int volIndex);

    /**
     * dial by web ctrl
     * @param webCtrlCallNumberInfoStr webCtrlCallNumberInfoStr
     * @return int value
     */
    private native int tupAirWebCtrlCallNumberC(String webCtrlCallNumberInfoStr);

    /**
     * control the remote camera by web ctrl
     * @param camCmdStr camCmdStr
     * @return int value
     */
    private native int tupAirWebCtrlCamControlC(String camCmdStr);

    /**
     * cancel call
     * @param cick value to click
     * @return int value
     */
    private native int tupAirWebCtrlCancelCallC(int cick);

    /**
     * close channel
     * @param webCtrlCloseChannelInfoStr webCtrlCloseChannelInfoStr
     * @return int value
     */
    private native int tupAirWebCtrlCloseChannelC(String webCtrlCloseChannelInfoStr);

    /**
     * create conference channel
     * @param webCtrlCreateChannelInfoStr webCtrlCreateChannelInfoStr
     * @return int value
     */
    private native int tupAirWebCtrlCreateChannelC(String webCtrlCreateChannelInfoStr);

    /**
     * end a conference
     * @return int value
     */
    private native int tupAirWebCtrlEndConfC();

    /**
     * control the adjustment and focusing of the remote camera by web ctrl
     * @return int value
     */
    private native int tupAirWebCtrlEnterCamControlC();

    /**
     * get speaker's volume
     * @return int value
     */
    private native int tupAirWebCtrlGetSpeakVolumeC();

    /**
     * hung up calling
     * @param conId conId
     * @return int value
     */
    private native int tupAirWebCtrlHangUpCallC(int conId);

    /**
     * operate a remote key
     * @param remoteKeyValue remoteKeyValue
     * @param remoteKeyState remoteKeyState
     * @return int value
     */
    private native int tupAirWebCtrlRemoteKeyOprC(int remoteKeyValue, int remoteKeyState);

    /**
     * set second dail info
     * @param webCtrlSecondDailInfo webCtrlSecondDailInfo
     * @return int value
     */
    private native int tupAirWebCtrlSecondDailC(String webCtrlSecondDailInfo);

    /**
     * config the IP address and number of the destination device； config the number for calling upward；
     * @param webCtrlSetEditBoxStringInfoStr webCtrlSetEditBoxStringInfoStr
     * @return int value
     */
    private native int tupAirWebCtrlSetEditBoxStringC(String webCtrlSetEditBoxStringInfoStr);

    /**
     * set air solution version.
     * @param version version string
     */
    private native void tupSetAirSolutionVersionC(String version);

    /**
     * set aux hd accelerate
     * @param isAccelerate auxHDAccelerate value
     */
    private native void tupSetAuxHDAccelerateC(int isAccelerate);

    /**
     * set project client name.
     * @param clientName client name
     */
    private native void tupSetClientNameC(String clientName);

    /**
     * set send type of media.
     * @param connectSendType ConnectSendType index
     */
   private native void tupSetConnectSendTypeC(int connectSendType);

    /**
     * set connentions time out time.
     * @param timeOutParam time out value
     */
    private native void tupSetConnectTimeoutC(int timeOutParam);

    /**
     * set device type
     * @param deviceType device type code
     */
    private native void tupSetDeviceTypeC(int deviceType);

    /**
     * set net ate mode
     * @param ateModeParam ateModeParam
     */
    private native void tupSetNetAteModeC(int ateModeParam);

    /**
     * set ratio mode
     * @param ratioMode RatioMode index
     */
    private native void tupSetRatioModeC(int ratioMode);

    /**
     * set temporary certfile path.
     * @param tmpCertfilePath temporary certfile path
     */
    private native void tupSetTmpCertfilePathC(String tmpCertfilePath);

    /**
     * set webctrl continue timer
     * @param timerParam timer value
     */
    private native void tupSetWebContinueTimerC(int timerParam);

}
