package com.huawei.airpresenceservice.file;

import java.io.File;
import java.io.IOException;

public final class FileDirUtils {
    private FileDirUtils() {
    }

    /**
     * The canonical path of a directory, or its absolute path when it cannot be resolved.
     */
    public static String getDirPath(File dir) {
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getAbsolutePath();
        }
    }

    public static String getPath(File dir) {
        return getDirPath(dir);
    }
}
