package com.huawei.ideashare.app;

/**
 * Readies a share session for the audio that goes along with the screen.
 */
public final class ShareSessionHelper {
    private static final ShareSessionHelper INSTANCE = new ShareSessionHelper();

    private ShareSessionHelper() {
    }

    public static ShareSessionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the session as sharing audio before the capture loop starts: the loop runs only while it is set,
     * and stopping the share clears it.
     */
    public void prepare() {
        AppConfig.getInstance().setAudioPreSharing(true);
    }
}
