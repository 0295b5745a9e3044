package com.huawei.idea.ideasharesdk.sdk;

/**
 * Requests to the connected IdeaHub
 */
public interface IShareServiceController {
    /**
     * set the speaker volume of the hub
     *
     * @param volume volume
     * @param callback result
     */
    void setRemoteSpeakerVolume(int volume, Callback<Void> callback);

    /**
     * mute or unmute the microphone of the hub
     *
     * @param isMute true to mute
     * @param callback result
     */
    void setRemoteMicMute(boolean isMute, Callback<Void> callback);

    /**
     * turn the camera of the hub off or on
     *
     * @param isMute true to turn it off
     * @param callback result
     */
    void setRemoteCameraMute(boolean isMute, Callback<Void> callback);

    /**
     * leave the conference of the hub
     *
     * @param isEndConf true to end the conference as well
     * @param callback result
     */
    void leaveConference(boolean isEndConf, Callback<Void> callback);

    /**
     * stop the mirror of the hub screen
     *
     * @param callback result
     */
    void stopReverseShareing(Callback<Void> callback);

    /**
     * grant or revoke a right of a client
     *
     * @param clientId client id
     * @param authType 0 mirror, 1 moderator, 2 projection
     * @param value 1 grant, 0 revoke
     */
    void setCastAuth(long clientId, int authType, int value);

    /**
     * ask the hub for its clients and their rights; the list arrives as event 100028
     */
    void getCastClientAuthList();
}
