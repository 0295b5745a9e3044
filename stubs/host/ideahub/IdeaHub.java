/*
 * Stand-in for the IdeaHub conference screen behind the native projection engine: it keeps its own conference
 * state and what it was last sent, and answers the engine's calls through processNotifyCallback, from a thread of
 * its own, with the message types and XML elements TupRalbeLorManager reads.
 * Settings (system properties): ideahub.code (projection code, default 123456), ideahub.name (default IdeaHub),
 * ideahub.reachable (false: the hub never answers), ideahub.type (terminal type, default empty),
 * ideahub.solution (air solution version, default 1.0),
 * ideahub.appVersion / ideahub.appUrl (client package it offers, default none).
 */
package ideahub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ralbelor.sdk.TupParser;
import ralbelor.sdk.TupRalbeLorManager;

public final class IdeaHub {
    private static final long PIN_CODE_INTERVAL_MS = 60_000L;

    private static IdeaHub hub = new IdeaHub();

    private final ExecutorService reports = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ideahub");
        thread.setDaemon(true);
        return thread;
    });

    private final Random random = new Random();

    private TupRalbeLorManager engine;

    private boolean connected;

    private String clientName;

    private int connectSendType = -1;

    private String network;

    private String micState = "0";

    private String videoState = "1";

    private String speakerState = "1";

    private String chairmanState = "0";

    private int volume = 10;

    private int callState = 2;

    private int lastKeyCode = -1;

    private int lastKeyState = -1;

    private String lastCamCommand;

    private String editBoxText;

    private String dialledNumber;

    private int audioPackets;

    private long audioBytes;

    private String pinPhone;

    private String pinCode;

    private long pinTime;

    private String uploadedFile;

    private long uploadedBytes;

    public static IdeaHub get() {
        return hub;
    }

    /**
     * A fresh hub, as after a restart.
     */
    public static synchronized void reset() {
        hub.reports.shutdownNow();
        hub = new IdeaHub();
    }

    public String code() {
        return System.getProperty("ideahub.code", "123456");
    }

    public String name() {
        return System.getProperty("ideahub.name", "IdeaHub");
    }

    /**
     * Waits until every report sent so far has reached the engine.
     */
    public void awaitReports() {
        try {
            reports.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new IllegalStateException("hub reports stuck", e);
        }
    }

    private void report(int msgType, String body) {
        TupRalbeLorManager target = engine;
        String xml = "<tupRalbeLor>" + body + "</tupRalbeLor>";
        reports.execute(() -> target.processNotifyCallback(msgType, xml));
    }

    private static String element(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String read(String xml, String name) {
        return TupParser.findStringElement(xml, "<" + name + ">", "</" + name + ">", "");
    }

    private static String result(int result) {
        return element("result", result) + element("param", 0);
    }

    synchronized void attach(TupRalbeLorManager engine) {
        this.engine = engine;
    }

    synchronized void setClientName(String name) {
        clientName = name;
    }

    synchronized void setConnectSendType(int type) {
        connectSendType = type;
    }

    synchronized void setNetwork(String network) {
        this.network = network;
    }

    synchronized int connect(String connectInfo) {
        if (!Boolean.parseBoolean(System.getProperty("ideahub.reachable", "true"))) {
            return 0;
        }
        String devAddr = read(connectInfo, "devAddr").trim();
        if (!code().equalsIgnoreCase(devAddr)) {
            report(1, result(2));
            return 0;
        }
        int status = connected ? 3 : 0;
        connected = true;
        report(13, element("AirSolution", System.getProperty("ideahub.solution", "1.0"))
            + element("AirSiteName", name()) + element("supportRemote", 1)
            + element("terminalType", System.getProperty("ideahub.type", "")));
        report(1, result(status));
        return 0;
    }

    synchronized int disconnect() {
        if (!connected) {
            return 1;
        }
        connected = false;
        report(1, result(4));
        return 0;
    }

    synchronized int queryStatus() {
        if (!connected) {
            return 1;
        }
        report(38, element("micStatus", micState) + element("camStatus", videoState) + element("volume", volume)
            + element("reserve1", speakerState) + element("reserve2", chairmanState) + element("isBase", 0));
        return 0;
    }

    /**
     * Conference control: 0 mic (1 = muted), 1 video, 2 volume, 4 speaker: param2 is the new value;
     * 3 leave, 5 leave and end the conference.
     */
    synchronized int setStatus(String confCtrlCmd) {
        if (!connected) {
            return 1;
        }
        String cmdId = read(confCtrlCmd, "cmdId");
        String value = read(confCtrlCmd, "param2");
        switch (cmdId) {
            case "0":
                micState = value;
                break;
            case "1":
                videoState = value;
                break;
            case "2":
                volume = TupParser.stringToInt(value, volume);
                value = String.valueOf(volume);
                break;
            case "4":
                speakerState = value;
                break;
            case "3":
            case "5":
                callState = 0;
                chairmanState = "0";
                report(37, element("cmdId", cmdId) + element("param1", "") + element("param2", chairmanState));
                return 0;
            default:
                return 1;
        }
        report(39, element("cmdId", cmdId) + element("param1", "") + element("param2", value));
        return 0;
    }

    synchronized int checkCertificate(String path) {
        try {
            String pem = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
            return pem.contains("-----BEGIN CERTIFICATE-----") && pem.contains("-----END CERTIFICATE-----") ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    private static boolean reachable(String devInfo) {
        return !read(devInfo, "url").isEmpty() && TupParser.stringToInt(read(devInfo, "port"), 0) > 0;
    }

    synchronized int checkInternet(String devInfo) {
        report(43, result(reachable(devInfo) ? 0 : 17));
        return 0;
    }

    /**
     * Sends a new pin code to the phone number; the same number again within a minute is refused (13).
     */
    synchronized int getPinCode(String devInfo) {
        String phone = read(devInfo, "phoneNumber");
        long now = System.currentTimeMillis();
        int status;
        if (!reachable(devInfo)) {
            status = 17;
        } else if (phone.isEmpty() || read(devInfo, "uuid").isEmpty()) {
            status = 1;
        } else if (phone.equals(pinPhone) && now - pinTime < PIN_CODE_INTERVAL_MS) {
            status = 13;
        } else {
            pinPhone = phone;
            pinCode = String.format("%06d", random.nextInt(1_000_000));
            pinTime = now;
            status = 0;
        }
        report(44, result(status));
        return 0;
    }

    /**
     * Checks the upload request (17 no server, 6 wrong pin code, 8 no log file), then takes the file.
     */
    synchronized int getObsPath(String devInfo) {
        File file = new File(read(devInfo, "path"));
        int status;
        if (!reachable(devInfo)) {
            status = 17;
        } else if (pinCode == null || !pinCode.equals(read(devInfo, "pinCode"))
            || !read(devInfo, "phoneNumber").equals(pinPhone)) {
            status = 6;
        } else if (!file.isFile()) {
            status = 8;
        } else {
            status = 0;
        }
        report(45, result(status));
        if (status == 0) {
            uploadedFile = read(devInfo, "fileName");
            uploadedBytes = file.length();
            pinCode = null;
            report(46, result(0));
        }
        return 0;
    }

    synchronized int getUpgradeInfo(int pluginType) {
        String appVersion = System.getProperty("ideahub.appVersion", "");
        report(12, result(appVersion.isEmpty() ? 1 : 0) + element("App_version", appVersion)
            + element("Download_address", System.getProperty("ideahub.appUrl", "")));
        return 0;
    }

    synchronized int receiveAudio(byte[] packet, int length) {
        if (!connected) {
            return 1;
        }
        audioPackets++;
        audioBytes += length;
        return 0;
    }

    private void reportMail(String callResponse, int isCallResponse) {
        report(20, element("callResponse", callResponse) + element("callState", callState)
            + element("chairState", chairmanState) + element("errorCode", 0) + element("errorId", 0)
            + element("isCallResponse", isCallResponse) + element("micState", micState)
            + element("operResult", 0) + element("sendAuxState", 0));
    }

    synchronized int webMic(int micOrder) {
        if (!connected) {
            return 1;
        }
        micState = String.valueOf(micOrder);
        reportMail("", 0);
        return 0;
    }

    synchronized int webSpeak(int volOrder, int volIndex) {
        if (!connected) {
            return 1;
        }
        volume = volIndex;
        report(39, element("cmdId", 2) + element("param1", "") + element("param2", volume));
        return 0;
    }

    synchronized int callNumber(String number) {
        if (!connected) {
            return 1;
        }
        dialledNumber = number;
        callState = 2;
        reportMail(element("callResult", 0) + element("remoteSite", number) + element("resultId", 0)
            + element("siteNum", 1), 1);
        return 0;
    }

    synchronized int camControl(String camCmd) {
        if (!connected) {
            return 1;
        }
        lastCamCommand = camCmd;
        return 0;
    }

    synchronized int remoteKey(int keyValue, int keyState) {
        if (!connected) {
            return 1;
        }
        lastKeyCode = keyValue;
        lastKeyState = keyState;
        return 0;
    }

    synchronized int setEditBox(String text) {
        if (!connected) {
            return 1;
        }
        editBoxText = text;
        return 0;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getClientName() {
        return clientName;
    }

    public synchronized int getConnectSendType() {
        return connectSendType;
    }

    public synchronized String getNetwork() {
        return network;
    }

    public synchronized String getMicState() {
        return micState;
    }

    public synchronized String getVideoState() {
        return videoState;
    }

    public synchronized String getSpeakerState() {
        return speakerState;
    }

    public synchronized String getChairmanState() {
        return chairmanState;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int getCallState() {
        return callState;
    }

    public synchronized int getLastKeyCode() {
        return lastKeyCode;
    }

    public synchronized int getLastKeyState() {
        return lastKeyState;
    }

    /** The last camera command, the WebCtrlCamCtrl XML as sent. */
    public synchronized String getLastCamCommand() {
        return lastCamCommand;
    }

    public synchronized String getEditBoxText() {
        return editBoxText;
    }

    public synchronized String getDialledNumber() {
        return dialledNumber;
    }

    public synchronized int getAudioPackets() {
        return audioPackets;
    }

    public synchronized long getAudioBytes() {
        return audioBytes;
    }

    /** The pin code the hub sent to the phone number (as by SMS). */
    public synchronized String getPinCode() {
        return pinCode;
    }

    public synchronized String getUploadedFile() {
        return uploadedFile;
    }

    public synchronized long getUploadedBytes() {
        return uploadedBytes;
    }
}
