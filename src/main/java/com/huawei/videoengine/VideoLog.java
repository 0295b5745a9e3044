package com.huawei.videoengine;

public final class VideoLog {
    private static final int LOG_TYPE_JAVA = 1;

    /**
     * Enumeration of log level.<br>
     * DEBUG, INFO, WARN, ERROR
     */
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    /**
     * Print debug log in java.
     *
     * @param tag log tag.
     * @param msg input message.
     */
    public static void dLog(String tag, String msg) {
        saveLog(LOG_TYPE_JAVA, LogLevel.DEBUG.ordinal(), "[" + tag + "]" + msg);
    }

    /**
     * Print error log in java.
     *
     * @param tag log tag.
     * @param msg input message.
     */
    public static void eLog(String tag, String msg) {
        saveLog(LOG_TYPE_JAVA, LogLevel.ERROR.ordinal(), "[" + tag + "]" + msg);
    }

    /**
     * Print info log in java.
     *
     * @param tag log tag.
     * @param msg input message.
     */
    public static void iLog(String tag, String msg) {
        saveLog(LOG_TYPE_JAVA, LogLevel.INFO.ordinal(), "[" + tag + "]" + msg);
    }

    /**
     * Print warn log in java.
     *
     * @param tag log tag.
     * @param msg input message.
     */
    public static void wLog(String tag, String msg) {
        saveLog(LOG_TYPE_JAVA, LogLevel.WARN.ordinal(), "[" + tag + "]" + msg);
    }

    public static native void saveLog(int funcType, int level, String logMsg);

}
