/*
 * Mutable record of a remote device's reported state, filled and read through plain getters and
 * setters with no validation. The int states default to 0 and the camera and mic flags to false
 * until they are set, so a fresh instance cannot be told apart from a device that reported zeros.
 * The nested screen details are held by reference in a ScreenInfo object.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * Remote Device Status
 */
public class RemoteDeviceStatus {
    /**
     * Kept as a plain int with no range check; any value the setter receives is stored.
     */
    private int annotationState;

    private int brightness;

    /**
     * Reported through isCamera, following the boolean getter naming pattern.
     */
    private boolean camera;

    private int homePageState;

    private boolean mic;

    private int rollbackState;

    /**
     * Null until setScreenInfo is called, so callers must check it before reading the nested
     * screen data.
     */
    private ScreenInfo screenInfo;

    private int screenshotState;

    private int volume;

    public int getAnnotationState() {
        return annotationState;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getHomePageState() {
        return homePageState;
    }

    public int getRollbackState() {
        return rollbackState;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public int getScreenshotState() {
        return screenshotState;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isCamera() {
        return camera;
    }

    public boolean isMic() {
        return mic;
    }

    public void setAnnotationState(int annotationState) {
        this.annotationState = annotationState;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setHomePageState(int homePageState) {
        this.homePageState = homePageState;
    }

    public void setMic(boolean mic) {
        this.mic = mic;
    }

    public void setRollbackState(int rollbackState) {
        this.rollbackState = rollbackState;
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }

    public void setScreenshotState(int screenshotState) {
        this.screenshotState = screenshotState;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
