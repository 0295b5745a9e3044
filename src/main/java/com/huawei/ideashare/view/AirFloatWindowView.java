/*
 * A floating view that the user drags around the screen; it moves its WindowManager layout params
 * with the finger. ACTION_DOWN records where inside the view the finger landed and the raw screen
 * position minus the status bar height. Each ACTION_MOVE then places the window so that same point
 * stays under the finger. setParams must be called with the params the view was added with before
 * any move, because updateWindowPosition writes into them and passes them to updateViewLayout.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.callback.FloatDialogListener;
import com.huawei.ideashare.util.FloatWindowHelper;

public class AirFloatWindowView extends LinearLayout {
    public int windowWidth;
    public int windowHeight;
    private float rawX;
    private float rawY;
    private float touchOffsetX;
    private float touchOffsetY;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float downRawX;
    private float downRawY;
    /**
     * Cached across all instances; 0 means not yet found, so the lookup is retried on the next
     * call.
     */
    private static int statusBarHeight;
    private FloatDialogListener listener = null;

    public AirFloatWindowView(Context context, FloatDialogListener listener) {
        super(context);
        this.listener = listener;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_layout, this);
        View view = findViewById(R.id.flow_window_layout);
        this.windowWidth = view.getLayoutParams().width;
        this.windowHeight = view.getLayoutParams().height;
    }

    private void openMainWindow() {
        FloatWindowHelper.showFloatDialog(this.getContext(), this.listener);
        FloatWindowHelper.showFloatWindow(this.getContext());
    }

    private void updateWindowPosition() {
        // Subtracting the grab offset keeps the touched point under the finger, e.g. raw x 300
        // with a grab at x 20 inside the view puts the window at x 280.
        this.layoutParams.x = (int)(this.rawX - touchOffsetX);
        this.layoutParams.y = (int)(this.rawY - touchOffsetY);
        this.windowManager.updateViewLayout(this, this.layoutParams);
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // getIdentifier returns 0 when the system has no such dimen, which leaves the
                // height at 0.
                int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resId > 0) {
                    statusBarHeight = this.getResources().getDimensionPixelSize(resId);
                }
            } catch (Exception e) {
                Logger.error("getStatusBarHeight exception.");
            }
        }

        return statusBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int OFFSET_DATA = 6;
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                this.rawX = event.getRawX();
                // Same status-bar adjustment as at ACTION_DOWN, so both positions share one
                // coordinate space.
                this.rawY = event.getRawY() - this.getStatusBarHeight();
                this.updateWindowPosition();
                break;
            case MotionEvent.ACTION_DOWN:
                this.touchOffsetX = event.getX();
                this.touchOffsetY = event.getY();
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY() - this.getStatusBarHeight();
                this.rawX = event.getRawX();
                this.rawY = event.getRawY() - this.getStatusBarHeight();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(this.downRawX - this.rawX) < OFFSET_DATA && Math.abs(this.downRawY - this.rawY) < OFFSET_DATA) {
                    ;
                }
        }

        // Always consumes the event so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }
}
