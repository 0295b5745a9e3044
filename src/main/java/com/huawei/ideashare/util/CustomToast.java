/*
 * Wraps one reusable Toast whose text and gravity can change. A main-looper Handler cancels it
 * after the time the caller chooses.
 */
package com.huawei.ideashare.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given time.
 */
public class CustomToast {
    private final Toast toast;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomToast(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void show(long durationMs) {
        toast.show();
        // Example: show(1500) cancels the toast 1.5 s in, even though it was made with
        // LENGTH_LONG; a longer delay cannot keep it past that length.
        handler.postDelayed(toast::cancel, durationMs);
    }

    public void cancel() {
        // Pending cancels are dropped first so an earlier show's timer cannot cut a later display
        // short.
        handler.removeCallbacksAndMessages(null);
        toast.cancel();
    }
}
