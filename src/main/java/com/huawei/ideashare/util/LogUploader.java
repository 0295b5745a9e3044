package com.huawei.ideashare.util;

import android.content.Context;

import com.huawei.airpresenceservice.file.FileDirUtils;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.listener.UploadPathCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the app's log files (files/log) into one zip archive, for upload or for the user to keep.
 */
public final class LogUploader {
    private static final LogUploader INSTANCE = new LogUploader();

    private static final String LOG_DIR = "/log/";

    private LogUploader() {
    }

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Zips the files under files/log into files/IdeaShareLog_<time>.zip.
     *
     * @param context     the app's context
     * @param logType     kind of logs; 1 = the app's logs, the only kind there is
     * @param saveLocal   also copy the archive where the user can keep it
     * @param callback    given the archive's path, or null
     */
    public void collectLogs(Context context, int logType, boolean saveLocal, UploadPathCallback callback) {
        File logDir = new File(FileDirUtils.getDirPath(context.getFilesDir()) + LOG_DIR);
        // The time runs from year to second, 14 digits, in the ROOT locale so the digits stay
        // ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        File zipFile = new File(context.getFilesDir(), "IdeaShareLog_" + time + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // listFiles gives null when the log directory is missing or unreadable. The archive is
            // then still written empty, logged and handed to the callback.
            File[] files = logDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only plain files at the top level are zipped; subdirectories are skipped,
                    // not walked.
                    if (file.isFile()) {
                        zip.putNextEntry(new ZipEntry(file.getName()));
                        // Each log is closed before its entry is. One IOException on any file ends
                        // the whole run.
                        try (InputStream in = new FileInputStream(file)) {
                            copy(in, zip);
                        }
                        zip.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            // After a failure there is no local copy and the callback is never called, so a caller
            // waiting on it hears nothing.
            Logger.error("collect logs failed");
            return;
        }
        Logger.info("logs collected: " + zipFile.getName());
        // The local copy and its toast come before the callback. A failed save still lets the
        // callback run with the path inside files.
        if (saveLocal) {
            saveToLocal(zipFile, context);
        }
        if (callback != null) {
            callback.onSuccess(zipFile.getPath());
        }
    }

    /**
     * Copies the archive into the app's external files directory, where the user can reach it, and says where.
     */
    public static void saveToLocal(File file, Context context) {
        // getExternalFilesDir gives null when shared storage is not available; then nothing is
        // copied.
        File dir = context.getExternalFilesDir(null);
        if (dir == null || !file.isFile()) {
            Logger.error("save log to local failed");
            return;
        }
        // A copy with the same name replaces the earlier one, because FileOutputStream truncates.
        File target = new File(dir, file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            Logger.error("save log to local failed");
            return;
        }
        CustomToast toast = new CustomToast(context);
        toast.setText(context.getString(R.string.log_saved_to, target.getPath()));
        toast.show(3000L);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Each read may fill only part of the 8192-byte buffer, so exactly read bytes are written.
        // The loop ends only at -1, the end of the stream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
