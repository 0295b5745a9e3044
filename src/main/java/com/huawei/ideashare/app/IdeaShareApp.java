/*
 * Runs process-wide startup for the app and keeps the process's configuration state. onCreate
 * stores itself as the static instance, initializes the presence controller and AppConfig, and
 * copies four certificate files. It then chooses phone mode from the screen size and the front
 * camera angle, launches a StartupTask, and installs a crash handler and activity lifecycle
 * logging. The locale and densityDpi values captured in onCreate act as baselines:
 * onConfigurationChanged forwards density changes to the camera event sink and announces locale
 * changes with a local broadcast. startLogging turns on logging for the audio sender and a file
 * logger under the app's files directory.
 */
package com.huawei.ideashare.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.DisplayConfig;
import com.huawei.airpresenceservice.app.AirBaseApp;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.file.FileDirUtils;
import com.huawei.airpresenceservice.log.CrashHandler;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.util.StringUtils;
import com.huawei.ideashare.R;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.util.DeviceInfo;
import com.huawei.ideashare.util.DisplayUtils;

import java.io.File;
import java.util.Locale;

public class IdeaShareApp extends AirBaseApp {
    private static final String CBG_ROOT_CA_CERT = "CBGRootCA.pem";

    private static final String ECS_LOG_FILE = "ECS.txt";

    private static final String GLOBALSIGN_CERT = "GlobalSign_obs_certificate.pem";

    private static final String IDEAMANAGER_CERT = "IdeaManager_certificate.pem";

    private static final String LOG_DIR = "/log/";

    private static final String SC_ROOT_CERT = "sc_root.pem";

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static IdeaShareApp instance;

    /**
     * Action of the local broadcast sent when the primary locale changes; receivers must register
     * for this exact string with LocalBroadcastManager.
     */
    private final String localeChangeAction = "com.huawei.ideashare.locale.change";

    private AudioSender audioSender;

    private LocalBroadcastManager broadcastManager;

    /**
     * Last seen density in dpi; onConfigurationChanged compares against it to detect a density
     * change.
     */
    private int densityDpi;

    /**
     * Written only as a side effect of isLargeScreen, so it reads 0 until that method has run.
     */
    private float density;

    private PresenceController airService = null;

    private StartupTask startupTask;

    /**
     * Baseline locale from onCreate; a broadcast goes out only when the new primary locale differs
     * from it.
     */
    private Locale locale;

    public int referenceRotation = -1;

    /**
     * Front camera orientation in degrees from readCameraAngles; it stays 0 if the read fails.
     */
    private int referenceAngle = 0;

    private int backReferenceAngle = 0;

    public static IdeaShareApp getInstance() {
        return instance;
    }

    private DisplayConfig displayConfig;

    /**
     * 该函数用于启动使用ecs模块进行日志打印功能
     *
     * @param isDebugMode 是否打开debug模式
     * @param filePath    Logcat ECS文件的保存路径
     */
    private void initEcsLogging(boolean isDebugMode, String filePath) {
        // An empty path leaves logging unconfigured.
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        File cacheFile = new File(filePath);
        // Creates the log directory if it is missing; a failed mkdirs or a SecurityException
        // returns before any logger settings are applied.
        if (!cacheFile.isDirectory()) {
            try {
                if (!cacheFile.mkdirs()) {
                    return;
                }
            } catch (SecurityException e) {
                Logger.error("logcat ecs error.");
                return;
            }
        }
        // The one-time setup inside this check runs only while no logger is set, so repeated
        // startLogging calls change only the file and level below; the size cap is 10 × 1048576
        // bytes = 10 MiB.
        if (c.a.a.b.c.Logger.getLogger() == null) {
            c.a.a.b.c.Logger.setLogger(new c.a.a.b.c.AndroidLogger());
            c.a.a.b.c.Logger.setMaxLogFileSize(1048576 * 10);
        }
        // Both branches use the same file, filePath + "ECS.txt", which lands inside the "/log/"
        // directory, and differ only in level: DEBUG in debug mode, INFO otherwise.
        if (isDebugMode) {
            c.a.a.b.c.Logger.setLogFile(filePath + ECS_LOG_FILE);
            c.a.a.b.c.Logger.setLogLevel(c.a.a.b.c.LogLevel.DEBUG);
            Logger.debug("set Logcat ECS DEBUG");
        } else {
            c.a.a.b.c.Logger.setLogFile(filePath + ECS_LOG_FILE);
            c.a.a.b.c.Logger.setLogLevel(c.a.a.b.c.LogLevel.INFO);
            Logger.debug("set Logcat ECS ERROR");
        }
    }

    /**
     * 注册生命周期的日志监听
     */
    private void registerLifecycleLogger() {
        // Logs every activity lifecycle event at verbose level as "<SimpleClassName>:<event>", for
        // example "SomeActivity:onResumed".
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onCreated");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onDestroyed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onPaused");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onResumed");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onSaveInstanceState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onStarted");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.verbose(activity.getClass().getSimpleName() + ":onStopped");
            }
        });
    }

    public static void setInstance(IdeaShareApp instance) {
        IdeaShareApp.instance = instance;
    }

    /**
     * The getter method for DisplayConfig
     *
     * @return DisplayConfig
     */
    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    /**
     * 获取摄像头角度
     */
    public int getReferenceAngle() {
        return referenceAngle;
    }

    /**
     * 获取屏幕密度
     */
    public float getDensity() {
        return density;
    }

    /**
     * Requires AppConfig to be initialized, as onCreate does, because the audio sender is fetched
     * lazily from it on the first call.
     */
    public void startLogging(boolean isDebugMode) {
        File file = getFilesDir();

        String homePath = FileDirUtils.getPath(file);

        String ecsPath = homePath + LOG_DIR;

        if (audioSender == null) {
            audioSender = AppConfig.getInstance().audioSender;
        }
        audioSender.enableLogging(isDebugMode);

        initEcsLogging(isDebugMode, ecsPath);
    }

    /**
     * 判断是否是大屏设备
     *
     * @return 是否为大屏设备
     */
    public boolean isLargeScreen() {
        // Computes the physical diagonal in inches from pixel size and dpi. Example: 1080×2340 px
        // at 400 dpi gives 2.7 and 5.85 in, and sqrt(7.29 + 34.22) ≈ 6.44, which is not above 6.6,
        // so the result is false.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float xDpi = displayMetrics.xdpi;
        float yDpi = displayMetrics.ydpi;
        // Side effect: this stores the density read by getDensity and by the dp check below, for
        // example 2560 px / 2.0 = 1280 dp, which is above 900.
        density = displayMetrics.density;
        double screenInch = Math.sqrt(Math.pow(widthPixels / xDpi, 2) + Math.pow(heightPixels / yDpi, 2));
        Logger.debug("screen size: " + screenInch + " metric.density : " + displayMetrics.density);
        Logger.debug("screen width: " + widthPixels + " screen height: " + heightPixels);

        // 尺寸大于6.6寸，且分辨率大于900dp为大屏
        return screenInch > 6.6 && Math.max(widthPixels, heightPixels) / density > 900;
    }

    /**
     * The setter method for DisplayConfig
     *
     * @param displayConfig {@link DisplayConfig}
     */
    public void setDisplayConfig(DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
        // Also pushes the config to AppConfig's event sink, so AppConfig must be set up before
        // this is called.
        AppConfig.getInstance().eventSink.setDisplayConfig(this.displayConfig);
    }

    /**
     * 读取摄像头角度
     */
    public void readCameraAngles() {
        try {
            // One CameraInfo is reused for both queries, so each orientation is copied out right
            // after its call. A RuntimeException keeps the angles already stored.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // 分别读取前后置摄像头角度
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
            referenceAngle = cameraInfo.orientation;
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
            backReferenceAngle = cameraInfo.orientation;
            Logger.debug("deviceReferenceAngle:" + referenceAngle);
            Logger.debug("deviceBackReferenceAngle:" + backReferenceAngle);
        } catch (RuntimeException e) {
            Logger.error("getCameraInfo error");
        }
    }

    /**
     * On configuration changed.
     *
     * @param newConfig Configuration.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("locale change");
        // A density change notifies the event sink with the current DisplayConfig, which may still
        // be null if setDisplayConfig has not been called.
        int newDpi = newConfig.densityDpi;
        if (densityDpi != newDpi) {
            densityDpi = newDpi;
            CameraEventSink camera = AppConfig.getInstance().eventSink;
            if (null != camera) {
                camera.onDisplayConfigChanged(getDisplayConfig());
            }
        }

        // Density handling above runs before this early return, so an empty locale list skips only
        // the locale check.
        LocaleList localList = newConfig.getLocales();
        if (localList == null || localList.isEmpty()) {
            return;
        }
        Locale tempLocale = localList.get(0);
        // The intent carries no extras, so receivers must read the new locale themselves.
        if (!locale.equals(tempLocale)) {
            locale = tempLocale;
            broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent(localeChangeAction);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * application的onCreate函数
     */
    @Override
    public void onCreate() {
        // Order matters here: the instance is published first, the presence controller is
        // initialized before AppConfig, and the locale and density baselines are then read for
        // onConfigurationChanged.
        Logger.debug("init IdeaShareApp");
        super.onCreate();
        IdeaShareApp.setInstance(this);

        airService = PresenceController.getInstance();
        airService.init(this);
        AppConfig.getInstance().init(this);
        locale = getResources().getConfiguration().locale;
        densityDpi = getResources().getConfiguration().densityDpi;

        DisplayUtils.init(this);
        // Uses the generated device name only when none is stored yet.
        if (TextUtils.isEmpty(airService.getDeviceName())) {
            airService.setDeviceName(DisplayUtils.getDeviceName());
        }
        DisplayUtils.copyCertificate(this, IDEAMANAGER_CERT);
        DisplayUtils.copyCertificate(this, GLOBALSIGN_CERT);
        DisplayUtils.copyCertificate(this, SC_ROOT_CERT);
        DisplayUtils.copyCertificate(this, CBG_ROOT_CA_CERT);
        // Also sets density, and readCameraAngles must run before getReferenceAngle so that the
        // angle is filled in.
        boolean isLargeScreen = isLargeScreen();
        readCameraAngles();
        int referenceAngle = getReferenceAngle();
        // && binds tighter than ||, so phone mode applies when the front angle is neither 0 nor
        // 180, or when the screen is not large. Example: 270° gives phone mode, while 0° on a
        // large screen does not.
        boolean isPhone = referenceAngle != 0 && 180 != referenceAngle || !isLargeScreen;
        String layout = getResources().getString(R.string.air_presence_layout_value);
        Logger.debug("Android Version: " + Build.VERSION.SDK_INT);

        Logger.debug("APP Version: V6.19.0.372024-09-05 09:07:58");
        Logger.debug("layout_value:" + layout);
        Logger.debug("phone info: " + DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel());
        ConfigManager.getInstance().setPhoneMode(isPhone);

        // 执行启动任务
        startupTask = new StartupTask();
        startupTask.execute();
        // Uncaught exceptions on any thread from here on go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        registerLifecycleLogger();
    }

    /**
     * onLowMemory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("onLowMemory");
    }

    /**
     * onTerminate
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.debug("onTerminate");
    }

    /**
     * onTrimMemory
     *
     * @param level 内存警告优先级
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the trim level; no memory is released here.
        Logger.debug("onTrimMemory:" + level);
    }
}
