/*
 * Stand-in for the ECS file logger of Huawei's eSDK, which no registry serves: it keeps the logger, the log file,
 * its size limit and level, and writes what it is set to into that file.
 */
package c.a.a.b.c;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class Logger {
    private static AndroidLogger logger;

    private static int maxLogFileSize;

    private static String logFile;

    private static LogLevel logLevel = LogLevel.INFO;

    private Logger() {
    }

    public static AndroidLogger getLogger() {
        return logger;
    }

    public static void setLogger(AndroidLogger newLogger) {
        logger = newLogger;
    }

    public static void setMaxLogFileSize(int size) {
        maxLogFileSize = size;
    }

    public static void setLogFile(String path) {
        logFile = path;
        write("log file " + path);
    }

    public static void setLogLevel(LogLevel level) {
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
