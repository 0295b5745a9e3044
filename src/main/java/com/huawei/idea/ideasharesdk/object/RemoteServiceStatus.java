/*
 * Holds a snapshot of the hub's call and speaker state as fields set one by one. callStatus is
 * null until setCallStatus runs, so readers cannot assume IDLE by default. volume has no range
 * check here.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * Remote Service Status: speaker and call of the hub
 */
public class RemoteServiceStatus {
    private CallStatus callStatus;

    private boolean chairman;

    private boolean speakerMute;

    private int volume;

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isChairman() {
        return chairman;
    }

    public boolean isSpeakerMute() {
        return speakerMute;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public void setChairman(boolean chairman) {
        this.chairman = chairman;
    }

    public void setSpeakerMute(boolean speakerMute) {
        this.speakerMute = speakerMute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
