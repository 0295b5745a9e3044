/*
 * Shows and hides itself through toggle and hide, tracking visibility in its own flag, and while
 * shown arms a one-shot timer that calls onDismiss on the listener after five seconds. The
 * listener is the hosting Context when it implements DismissListener. The layout does not hide
 * itself when the timer fires, so the listener decides what dismissal does.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.airpresenceservice.timer.RepeatTimer;
import com.huawei.ideashare.callback.DismissListener;

import java.util.TimerTask;

public class AirAutoDismissLayout extends RelativeLayout {

    private static final int DISMISS_DELAY_MS = 5000;
    private RepeatTimer dismissTimer = null;
    /**
     * Own visibility flag, kept in step only by hide and toggle; calling setVisibility directly
     * leaves it stale.
     */
    private boolean visible;
    DismissListener dismissListener = null;

    public AirAutoDismissLayout(Context context) {
        super(context);
        setCallBack(context);
    }

    /**
     * When the context is not a DismissListener, the timer still runs but notifies nobody.
     */
    private void setCallBack(Context context) {
        if (context instanceof DismissListener) {
            dismissListener = (DismissListener) context;
        }
    }

    public void hide() {
        if (visible) {
            setVisibility(GONE);
            visible = false;
            cancelTimer();
        }
    }

    public void toggle() {
        if (visible) {
            hide();
        } else {
            setVisibility(VISIBLE);
            visible = true;
            scheduleAutoDismiss();
        }
    }

    // Notifies the listener once the delay has passed
    public void scheduleAutoDismiss() {
        // Cancels any pending timer first, so calling this again restarts the countdown instead of
        // queuing a second notification.
        cancelTimer();
        dismissTimer = new RepeatTimer("auto_dismiss_layout");
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }, DISMISS_DELAY_MS);
    }

    public void cancelTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer.purge();
            dismissTimer = null;
        }
    }

    @Override
    public boolean isShown() {
        // Returns the flag rather than the View check of ancestors, so it can be true while a
        // parent is hidden.
        return visible;
    }

    public AirAutoDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCallBack(context);
    }

    public AirAutoDismissLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCallBack(context);
    }
}
