/*
 * Forwards control requests for the hub to a single native engine wrapper and turns each integer
 * result into a callback. A lazily created singleton owns the one IdeaShareSdkJni, so every caller
 * shares the same engine. Methods taking a callback route the engine's return code through
 * onResult. The cast-authorisation methods return nothing and report no result.
 */
package com.huawei.idea.ideasharesdk.sdk;

import com.huawei.idea.ideasharesdk.jni.IdeaShareSdkJni;

/**
 * Entry of the IdeaShare SDK: requests to the hub go through the engine
 */
public class ShareServiceController implements IShareServiceController {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ShareServiceController instance;

    private final IdeaShareSdkJni ideaShareSdkJni;

    private ShareServiceController() {
        ideaShareSdkJni = new IdeaShareSdkJni();
    }

    public static ShareServiceController getInstance() {
        // The outer check skips the lock once the instance exists. The inner one, under the lock,
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ShareServiceController.class) {
                if (instance == null) {
                    instance = new ShareServiceController();
                }
            }
        }
        return instance;
    }

    public IdeaShareSdkJni getIdeaShareSdkJni() {
        return ideaShareSdkJni;
    }

    @Override
    public void setRemoteSpeakerVolume(int volume, Callback<Void> callback) {
        onResult(ideaShareSdkJni.setRemoteSpeakerVolume(volume), callback);
    }

    @Override
    public void setRemoteMicMute(boolean isMute, Callback<Void> callback) {
        onResult(ideaShareSdkJni.setRemoteMicMute(isMute), callback);
    }

    @Override
    public void setRemoteCameraMute(boolean isMute, Callback<Void> callback) {
        onResult(ideaShareSdkJni.setRemoteCameraMute(isMute), callback);
    }

    @Override
    public void leaveConference(boolean isEndConf, Callback<Void> callback) {
        onResult(ideaShareSdkJni.leaveConference(isEndConf), callback);
    }

    @Override
    public void stopReverseShareing(Callback<Void> callback) {
        onResult(ideaShareSdkJni.stopReverseShare(), callback);
    }

    /**
     * The engine's result is dropped; there is no callback to report it.
     */
    @Override
    public void setCastAuth(long clientId, int authType, int value) {
        ideaShareSdkJni.setCastAuth(clientId, authType, value);
    }

    @Override
    public void getCastClientAuthList() {
        ideaShareSdkJni.getCastClientAuthList();
    }

    /**
     * A null callback drops the result. 0 means success; any other code goes to onFailed with a
     * message built from it, e.g. 5 gives "engine error 5".
     */
    private static void onResult(int result, Callback<Void> callback) {
        if (callback == null) {
            return;
        }
        if (result == 0) {
            callback.onSuccess(null);
        } else {
            callback.onFailed(result, "engine error " + result);
        }
    }
}
