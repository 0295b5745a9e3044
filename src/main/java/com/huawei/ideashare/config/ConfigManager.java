/*
 * Reads and writes a few settings in a private SharedPreferences file, fetched on every call from
 * the AirBaseApp instance, which must exist before any method here runs. Writes use apply, so they
 * reach disk asynchronously while reads see the new value at once. phoneMode is the one setting
 * not stored: it lives in memory only and starts true.
 */
package com.huawei.ideashare.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.airpresenceservice.app.AirBaseApp;

/**
 * The app's settings, kept in its shared preferences.
 */
public final class ConfigManager {
    private static final String PREFS = "ideashare_config";

    private static final ConfigManager INSTANCE = new ConfigManager();

    private boolean phoneMode = true;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AirBaseApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public int getConnectType() {
        return prefs().getInt("connectType", 0);
    }

    public void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
    }

    /**
     * True only after setPhoneMode(false), and only until the process restarts.
     */
    public boolean isTabletLayout() {
        return !phoneMode;
    }

    public boolean isLogEnabled() {
        return prefs().getBoolean("logEnabled", false);
    }

    public void setLogEnabled(boolean enabled) {
        prefs().edit().putBoolean("logEnabled", enabled).apply();
    }

    public boolean isSendSoundEnabled() {
        return prefs().getBoolean("sendSound", false);
    }

    public void setSendSoundEnabled(boolean enabled) {
        prefs().edit().putBoolean("sendSound", enabled).apply();
    }
}
