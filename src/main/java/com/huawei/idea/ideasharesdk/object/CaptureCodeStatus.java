/*
 * Process-wide flag for hard versus soft capture, starting at hard capture.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * CaptureCodeStatus, holds whether hard capture is used.
 */
public class CaptureCodeStatus {
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    private static volatile boolean isHardCapture = true;

    public static boolean isHardCapture() {
        return isHardCapture;
    }

    public static void setHardCapture(boolean hardCapture) {
        // Writes only on change; the result matches a plain assignment.
        if (hardCapture != isHardCapture) {
            isHardCapture = hardCapture;
        }
    }
}
