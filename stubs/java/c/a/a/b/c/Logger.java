/*
 * Stand-in for the ECS file logger of Huawei's eSDK (obfuscated name c.a.a.b.c.c_2 = Logger), which no registry
 * serves: it keeps the logger, the log file, its size limit and level, and writes what it is set to into that file.
 * C = getLogger, k0 = setLogger, l0 = setMaxLogFileSize, h0 = setLogFile, j0 = setLogLevel.
 */
package c.a.a.b.c;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class c_2 {
    private static a_2 logger;

    private static int maxLogFileSize;

    private static String logFile;

    private static b_2 logLevel = b_2.INFO;

    private c_2() {
    }

    public static a_2 C() {
        return logger;
    }

    public static void k0(a_2 newLogger) {
        logger = newLogger;
    }

    public static void l0(int size) {
        maxLogFileSize = size;
    }

    public static void h0(String path) {
        logFile = path;
        write("log file " + path);
    }

    public static void j0(b_2 level) {
        logLevel = level;
        write("log level " + level);
    }

    private static synchronized void write(String line) {
        if (logger != null) {
            logger.log(line);
        }
        if (logFile == null) {
            return;
        }
        File file = new File(logFile);
        boolean append = maxLogFileSize <= 0 || file.length() < maxLogFileSize;
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(System.currentTimeMillis() + " " + logLevel + " " + line + "\n");
        } catch (IOException e) {
            if (logger != null) {
                logger.log("write " + logFile + " failed");
            }
        }
    }
}
