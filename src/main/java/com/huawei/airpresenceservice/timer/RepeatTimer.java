package com.huawei.airpresenceservice.timer;

import java.util.Timer;

/**
 * A named timer for repeated or delayed work.
 */
public class RepeatTimer extends Timer {
    public RepeatTimer(String name) {
        super(name);
    }
}
