/*
 * Keeps the running Application in a static field, set from onCreate, so other code can reach it
 * through getInstance. Before onCreate runs, getInstance returns null.
 */
package com.huawei.airpresenceservice.app;

import android.app.Application;

import com.huawei.airpresenceservice.log.Logger;

public class AirBaseApp extends Application {

    private static Application sApplication;

    public static Application getInstance() {
        return sApplication;
    }

    public static void setInstance(Application app) {
        sApplication = app;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("BaseApp onCreate.");

        // Keep a global reference to the application instance
        setInstance(this);
    }
}
