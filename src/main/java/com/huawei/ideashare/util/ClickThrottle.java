package com.huawei.ideashare.util;

import android.os.SystemClock;

/**
 * Tells a click that came within the interval after the last one (true: drop it).
 */
public class ClickThrottle {
    private final int intervalMs;

    private long lastClick;

    public ClickThrottle(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isTooFast() {
        long now = SystemClock.elapsedRealtime();
        // The very first click (lastClick 0) always passes. A dropped click still moves lastClick,
        // so with a 500 ms interval, clicks at 0, 400 and 800 ms drop both later ones.
        boolean tooFast = lastClick != 0 && now - lastClick < intervalMs;
        lastClick = now;
        return tooFast;
    }
}
