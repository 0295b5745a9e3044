package com.huawei.ideashare.app;

import android.os.AsyncTask;

import com.huawei.ideashare.config.ConfigManager;

/**
 * Start-up work done off the main thread: the app's file logging, at the level the settings ask for.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        IdeaShareApp.getInstance().startLogging(ConfigManager.getInstance().isLogEnabled());
        return null;
    }
}
