package com.huawei.ideashare.app;

import com.huawei.airpresenceservice.service.CameraEventSink;

import ralbelor.object.ConfCtrlCMD;
import ralbelor.object.WebCtrlCamCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine sink as the screens see it, writing down what each command would send to the hub.
 */
public class HubRecorder extends CameraEventSink {
    public final List<String> sent = new ArrayList<>();

    public static HubRecorder install() {
        HubRecorder hub = new HubRecorder();
        AppConfig config = AppConfig.getInstance();
        config.cameraEventSink = hub;
        config.presenceManager = hub;
        config.eventSink = hub;
        config.connectionService = hub;
        return hub;
    }

    @Override
    public void sendCamControl(WebCtrlCamCtrl camCtrl) {
        sent.add("cam " + camCtrl.getCamState() + " " + camCtrl.getCamAction());
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        sent.add("key " + keyCode);
    }

    @Override
    public void setEditBoxText(String text) {
        sent.add("text " + text);
    }

    @Override
    public void callNumber(String number) {
        sent.add("call " + number);
    }

    @Override
    public void sendVolume() {
        sent.add("volume " + volume);
    }

    @Override
    public void sendMicState() {
        sent.add("mic " + micState);
    }

    @Override
    public void sendCommand(ConfCtrlCMD cmd) {
        sent.add("cmd " + cmd.getCmdId() + " " + cmd.getParam2());
    }
}
