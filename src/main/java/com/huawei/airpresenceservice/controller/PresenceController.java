/*
 * A single process-wide instance holds the engine. init builds one CameraEventSink, passes it as
 * both engine callbacks, loads and starts the native library, applies any saved client name,
 * initialises JniService, and publishes the sink and an AudioSender in AppConfig. The device name,
 * app id and viewed flag live in a private SharedPreferences file. The preference accessors need
 * init to have set the context first, and setDeviceName also needs the engine.
 */
package com.huawei.airpresenceservice.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.om.JniService;

import java.util.UUID;

import ralbelor.sdk.TupRalbeLorManager;

/**
 * The app's entry to the projection engine: starts it and hands its services to AppConfig.
 */
public final class PresenceController {
    private static final String PREFS = "presence";

    private static final PresenceController INSTANCE = new PresenceController();

    private Context context;

    private TupRalbeLorManager engine;

    private PresenceController() {
    }

    public static PresenceController getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the engine once: later calls find it running.
     */
    public synchronized void init(Context context) {
        // The application context is stored on every call, so the singleton never holds an
        // Activity; the engine itself is built only on the first call.
        this.context = context.getApplicationContext();
        if (engine != null) {
            return;
        }
        CameraEventSink sink = new CameraEventSink();
        // The sink fills both callback arguments and gets the engine only after construction,
        // because the engine must exist before the sink can hold it.
        engine = new TupRalbeLorManager(sink, sink, this.context);
        sink.setEngine(engine);
        // The library is loaded before init, and the saved name is applied only after init and
        // only when non-empty, so a first launch with no stored name sends nothing.
        engine.loadLib();
        engine.tupRalbeLorInit();
        String deviceName = getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            engine.tupSetClientName(deviceName);
        }
        JniService.getInstance().init(this.context);

        // One sink object fills four AppConfig roles, so every consumer of those fields talks to
        // the same instance.
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.connectionService = sink;
        appConfig.cameraEventSink = sink;
        appConfig.eventSink = sink;
        appConfig.presenceManager = sink;
        appConfig.audioSender = new AudioSender(engine);
    }

    public TupRalbeLorManager getEngine() {
        return engine;
    }

    /**
     * Starts or stops the network monitor that tells the engine of the phone's network.
     */
    public void setEnabled(boolean enabled) {
        // Enabling re-runs JniService init with the context saved by init; before init that
        // context is null.
        if (enabled) {
            JniService.getInstance().init(context);
        } else {
            JniService.getInstance().unInit();
        }
    }

    public void register(Context context) {
        init(context);
    }

    public boolean isConnected() {
        return AppConfig.getInstance().connected;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns null until a name has been saved.
     */
    public String getDeviceName() {
        return prefs().getString("deviceName", null);
    }

    /**
     * The name the hub shows for this phone.
     */
    public void setDeviceName(String name) {
        prefs().edit().putString("deviceName", name).apply();
        // The name is saved before the engine is told, and this call needs init to have created
        // the engine.
        engine.tupSetClientName(name);
    }

    /**
     * The app's own id, made once and kept.
     */
    public String getUuid() {
        String uuid = prefs().getString("uuid", null);
        // A missing id is generated and saved, so later calls and later launches return the same
        // value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Whether the hub offers a version other than the installed one.
     */
    public boolean hasNewVersion() {
        String latestVersion = AppConfig.getInstance().latestVersion;
        // With no offered version, for example before the hub reports one, the answer is false.
        if (TextUtils.isEmpty(latestVersion)) {
            return false;
        }
        String installed = null;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, installed stays null, so any non-empty offered version counts
            // as new.
            installed = null;
        }
        // Any difference counts, not only a higher one: offered 2.0 against installed 2.1 also
        // returns true.
        return !latestVersion.equals(installed);
    }

    public void setNewVersionViewed(boolean viewed) {
        prefs().edit().putBoolean("newVersionViewed", viewed).apply();
    }
}
