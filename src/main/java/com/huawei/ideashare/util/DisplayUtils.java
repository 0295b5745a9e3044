/*
 * Gathers static helpers for screen size, dp conversion, tablet detection, the device model,
 * phone-number checks and copying asset files for the engine. The size and conversion helpers read
 * cached DisplayMetrics, which init replaces with the app's real metrics. Before init the metrics
 * are an empty instance, so widths, heights and dpToPx all return 0.
 */
package com.huawei.ideashare.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.huawei.airpresenceservice.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen sizes, the device name and the certificates the app ships as assets.
 */
public final class DisplayUtils {
    private static DisplayMetrics metrics = new DisplayMetrics();

    private DisplayUtils() {
    }

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Copies an asset into the app's files directory, where the engine reads it.
     */
    public static void copyCertificate(Context context, String fileName) {
        // The file is written under the asset's own name, and any existing file there is
        // overwritten.
        File target = new File(context.getFilesDir(), fileName);
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the asset. Only the bytes actually read are written,
            // so the last partial buffer is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Failure is only logged: callers get no signal, and a partly written file may be left
            // behind.
            Logger.error("copy certificate failed: " + fileName);
        }
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getProperty(Context context, String key) {
        // Properties.getProperty returns null when the key is absent.
        return PropertyLoader.load(context).getProperty(key);
    }

    /**
     * A mainland China mobile number (area code +86): 11 digits starting with 13-19.
     */
    public static boolean isValidPhoneNumber(String number) {
        // matches must cover the whole string, so "13812345678" passes, while "12812345678" fails
        // on its second digit and a leading +86 is rejected.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
