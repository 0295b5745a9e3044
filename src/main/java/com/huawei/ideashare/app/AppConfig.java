/*
 * Holds app-wide state in one eagerly created instance: connection flags, engine service handles,
 * update and log details, guide progress and the connected hub, plus the screen-share and
 * audio-share flags. init must run first: it keeps the application context for permission checks
 * and loads the saved sync-sound choice from ConfigManager. Audio is shared only when the OS
 * level, the user's choice and the record permission all allow it. The public fields are read and
 * written directly by other code, with no locking.
 */
package com.huawei.ideashare.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.ideashare.config.ConfigManager;

import java.util.Locale;

/**
 * The app's shared state and the engine services the screens use.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public boolean connecting;

    public boolean connected;

    public CameraEventSink connectionService;

    public CameraEventSink cameraEventSink;

    public CameraEventSink eventSink;

    public CameraEventSink presenceManager;

    public AudioSender audioSender;

    public String updateUrl;

    public String latestVersion;

    public String uploadLogStage;

    public String deviceType;

    public boolean isGuideFinished;

    public boolean guideShown;

    public Device connectedDevice;

    /**
     * Null until init, and while null every permission check returns false.
     */
    private Context context;

    /**
     * False until init loads the saved value. setSendSound changes only this copy, not the stored
     * setting.
     */
    private boolean sendSound;

    private boolean sharing;

    private boolean audioPreSharing;

    private MediaProjection mediaProjection;

    /**
     * The hub the phone is connected to.
     */
    public static class Device {
        public String deviceName;
    }

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        sendSound = ConfigManager.getInstance().isSendSoundEnabled();
    }

    /**
     * Compares only the language of the first configured locale, so zh-CN and zh-TW both count as
     * Chinese.
     */
    public boolean isChineseLocale(Context context) {
        return Locale.CHINESE.getLanguage().equals(
            context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private boolean isGranted(String permission) {
        // The context guard keeps calls made before init from throwing; such calls report the
        // permission as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasAudioPermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The settings page holds only the sync-sound switch, which needs the system's playback capture.
     */
    public boolean hasSettings() {
        return isAudioOsEnabled();
    }

    public void setSendSound(boolean sendSound) {
        this.sendSound = sendSound;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public boolean isAudioOsEnabled() {
        // Playback capture needs Android 10 (API 29, Q) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean isAudioUserEnabled() {
        return sendSound;
    }

    public boolean isAudioEnabled() {
        // Example: on API 28 this is false whatever the user chose; on API 29 with the switch on
        // but RECORD_AUDIO denied, it is still false.
        return isAudioOsEnabled() && isAudioUserEnabled() && hasAudioPermission();
    }

    public boolean isAudioPreSharing() {
        return audioPreSharing;
    }

    public void setAudioPreSharing(boolean audioPreSharing) {
        this.audioPreSharing = audioPreSharing;
    }

    /**
     * Static, so callers need not fetch the instance. It only ever sets the flag; clearing goes
     * through setAudioPreSharing.
     */
    public static void notifyRecordingStarted() {
        INSTANCE.audioPreSharing = true;
    }
}
