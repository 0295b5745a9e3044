package com.huawei.airpresenceservice;

/**
 * Sends the captured audio to the hub through the engine.
 */
public class AudioSender {
    public void enableLogging(boolean enabled) {
    }

    public void sendAudio(byte[] data, int seq, boolean silent) {
    }
}
