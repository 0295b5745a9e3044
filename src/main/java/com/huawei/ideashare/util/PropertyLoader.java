/*
 * Reads the app's bundled properties file from its assets into a Properties object and hands it
 * back whether or not the read worked.
 */
package com.huawei.ideashare.util;

import android.content.Context;

import com.huawei.airpresenceservice.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the app's properties file from its assets.
 */
public final class PropertyLoader {
    private static final String FILE = "ideashare.properties";

    private PropertyLoader() {
    }

    public static Properties load(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
        } catch (IOException e) {
            // If opening or reading fails, the error is logged and the Properties built so far are
            // returned, never null. That may be empty or partly filled.
            Logger.error("load " + FILE + " failed");
        }
        return properties;
    }
}
