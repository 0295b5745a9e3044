package com.huawei.airpresenceservice;

import com.huawei.airpresenceservice.log.Logger;

import ralbelor.sdk.TupRalbeLorManager;

/**
 * Sends the captured audio to the hub through the engine.
 */
public class AudioSender {
    private final TupRalbeLorManager engine;

    private boolean logging;

    public AudioSender(TupRalbeLorManager engine) {
        this.engine = engine;
    }

    public void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /**
     * Sends one packet (header with its sequence number, then the PCM frame).
     */
    public void sendAudio(byte[] data, int seq, boolean silent) {
        int result = engine.tupAirSendAudBuff(data, data.length);
        if (logging) {
            Logger.debug("sendAudio seq=" + seq + " silent=" + silent + " result=" + result);
        }
    }
}
