/*
 * Shows a camera-control panel and turns its button presses into WebCtrlCamCtrl commands sent
 * through the CameraEventSink read from AppConfig. A touch down sends a press code, and a touch up
 * or cancel sends the matching release code and stops any repeat. A long press starts a timer that
 * resends the press code every 500 ms until stopRepeat runs. Clicks are throttled to one per 300
 * ms and routed to the back, reset and camera-type handlers. camType is static, so the local or
 * far-end choice is shared by every instance. show and hide keep the showing flag and pick their
 * animation by tablet layout.
 */
package com.huawei.ideashare.view;

import ralbelor.object.WebCtrlCamCtrl;
import ralbelor.object.WebCtrlKeyState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.timer.RepeatTimer;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.util.CamPanelAnimator;
import com.huawei.ideashare.util.ClickThrottle;

import java.util.TimerTask;

/**
 * Real view implementations in camera control.
 *
 */
public class IdeaShareCameraControlView extends RelativeLayout
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Minimum gap between accepted clicks, handed to ClickThrottle when isThrottled first creates
     * it.
     */
    private final int clickIntervalMs = 300;
    private ClickThrottle clickThrottle;

    private Context context;

    private View rootView;

    private View includeView;
    private View panelLayout;
    private View backButton;
    private View focusMinusButton;
    private View focusPlusButton;
    private View upButton;
    private View leftButton;
    private View rightButton;
    private View downButton;
    private View okButton;
    private View ctrTypeLayout;
    private View localEndView;
    private View farEndView;

    /**
     * Lets hide return early when the panel is already hidden; setShowing changes this flag
     * without animating anything.
     */
    private boolean showing = false;
    private WebCtrlCamCtrl camCtrl;
    private CameraEventSink cameraEventSink;
    // 0 = local end camera, 1 = far end camera
    private static int camType;
    /**
     * Non-null only while a long-press repeat runs; stopRepeat relies on this to decide whether to
     * send a final code.
     */
    private RepeatTimer repeatTimer = null;

    public IdeaShareCameraControlView(Context context) {
        super(context);
        init(context);
    }

    public IdeaShareCameraControlView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public IdeaShareCameraControlView(Context context, AttributeSet attributeSet,
            int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Each handler checks the id itself, so at most one of them acts. Arrow and focus ids match
     * none of them, so clicks on those buttons only pass the throttle; their commands come from
     * onTouch and onLongClick.
     */
    private void dispatchClick(int viewId) {
        handleBackClick(viewId);
        handleResetClick(viewId);
        handleCtrTypeClick(viewId);
    }

    /**
     * Flips camType between 0 and 1 and swaps the visible label. For example, from 0 it hides the
     * local-end label, shows the far-end one and sets 1. Every later command sends the new value
     * as camState.
     */
    private void handleCtrTypeClick(int viewId) {
        if (viewId == ctrTypeLayout.getId()) {
            if (camType == 0) {
                localEndView.setVisibility(View.GONE);
                farEndView.setVisibility(View.VISIBLE);
                camType = 1;
            } else {
                localEndView.setVisibility(View.VISIBLE);
                farEndView.setVisibility(View.GONE);
                camType = 0;
            }
        }
    }

    /**
     * Sends action code 16 with the same fixed position 255 and source 0 used by every other
     * command.
     */
    private void handleResetClick(int viewId) {
        if (viewId == R.id.air_presence_cam_ctrl_ok) {
            Logger.d("on cam reset clicked");
            sendCamAction(camType, 255, 0, 16);
        }
    }

    /**
     * The include container is bound for clicks only outside tablet layout, so only there can it
     * close the panel.
     */
    private void handleBackClick(int viewId) {
        if (viewId == R.id.air_presence_camcontrol_back_img
                || viewId == R.id.air_presence_include_camcontrol) {
            Logger.d("on cam back clicked");
            hide();
        }
    }

    /**
     * Turns the view and key state into an action code. For example, pressing up gives 2 and
     * releasing it gives 10, while views without an action give 24 and send nothing.
     */
    private void sendKeyState(WebCtrlKeyState webCtrlKeyState, int viewId) {
        int camAction = mapKeyToCamAction(viewId, webCtrlKeyState);
        // 24 means the view has no camera action
        if (camAction != 24) {
            sendCamAction(camType, 255, 0, camAction);
        }
    }

    /**
     * Reuses one camCtrl and overwrites all four fields on each call. The repeat TimerTask also
     * calls this, so that shared object is written from there too. cameraEventSink must already be
     * set by init.
     */
    private void sendCamAction(int camState, int camPos, int camSrc, int camAction) {
        Logger.d("dosendCamAction:" + "camState = " + camState
                + ",camPos = " + camPos + ",camSrc = " + camSrc + ",camAction = " + camAction);
        if (camCtrl == null) {
            camCtrl = new WebCtrlCamCtrl();
        }
        camCtrl.setCamAction(camAction);
        camCtrl.setCamState(camState);
        camCtrl.setCamPos(camPos);
        camCtrl.setCamSrc(camSrc);
        cameraEventSink.sendCamControl(camCtrl);
    }

    /**
     * Press codes run from 0 to 5: right 0, left 1, up 2, down 3, focus plus 4, focus minus 5.
     * Each release code is its press code plus 8. Any state other than PRESS counts as a release,
     * and any other view id gives 24.
     */
    private int mapKeyToCamAction(int viewId, WebCtrlKeyState webCtrlKeyState) {
        if (viewId == R.id.air_presence_cam_control_foucs_plus) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 4;
            } else {
                return 12;
            }
        } else if (viewId == R.id.air_presence_cam_control_foucs_minus) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 5;
            } else {
                return 13;
            }
        } else if (viewId == R.id.air_presence_cam_ctrl_up) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 2;
            } else {
                return 10;
            }
        } else if (viewId == R.id.air_presence_cam_ctrl_left) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 1;
            } else {
                return 9;
            }
        } else if (viewId == R.id.air_presence_cam_ctrl_down) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 3;
            } else {
                return 11;
            }
        } else if (viewId == R.id.air_presence_cam_ctrl_right) {
            if (webCtrlKeyState == WebCtrlKeyState.WEB_CTRL_PRESS) {
                return 0;
            } else {
                return 8;
            }
        } else {
            return 24;
        }
    }

    /**
     * Arrow and focus buttons get click, touch and long-click listeners, while back, OK and the
     * type toggle get click only. The bind helpers skip ids the layout does not contain.
     */
    private void initViews() {
        includeView = rootView.findViewById(R.id.air_presence_include_camcontrol);
        // Starts hidden; show makes it visible or animates it in.
        setViewVisibility(includeView, View.GONE);
        if (!ConfigManager.getInstance().isTabletLayout()) {
            bindClick(includeView);
        }

        panelLayout = rootView.findViewById(R.id.air_presence_cam_panel_layout);

        backButton = rootView.findViewById(R.id.air_presence_camcontrol_back_img);
        bindClick(backButton);

        focusMinusButton = rootView.findViewById(R.id.air_presence_cam_control_foucs_minus);
        bindClick(focusMinusButton);
        bindTouch(focusMinusButton);
        bindLongClick(focusMinusButton);

        focusPlusButton = rootView.findViewById(R.id.air_presence_cam_control_foucs_plus);
        bindClick(focusPlusButton);
        bindTouch(focusPlusButton);
        bindLongClick(focusPlusButton);

        upButton = rootView.findViewById(R.id.air_presence_cam_ctrl_up);
        bindClick(upButton);
        bindTouch(upButton);
        bindLongClick(upButton);

        leftButton = rootView.findViewById(R.id.air_presence_cam_ctrl_left);
        bindClick(leftButton);
        bindTouch(leftButton);
        bindLongClick(leftButton);

        rightButton = rootView.findViewById(R.id.air_presence_cam_ctrl_right);
        bindClick(rightButton);
        bindTouch(rightButton);
        bindLongClick(rightButton);

        downButton = rootView.findViewById(R.id.air_presence_cam_ctrl_down);
        bindClick(downButton);
        bindTouch(downButton);
        bindLongClick(downButton);

        okButton = rootView.findViewById(R.id.air_presence_cam_ctrl_ok);
        bindClick(okButton);

        ctrTypeLayout = rootView.findViewById(R.id.air_presence_cam_control_ctr_type_layout);
        bindClick(ctrTypeLayout);

        localEndView = rootView.findViewById(R.id.air_presence_cam_control_ctr_type_local_end);
        farEndView = rootView.findViewById(R.id.air_presence_cam_control_ctr_type_farend);
        // Sets the labels from the static camType, so a new instance shows the choice already in
        // effect.
        if (camType == 0) {
            localEndView.setVisibility(View.VISIBLE);
            farEndView.setVisibility(View.GONE);
        } else {
            localEndView.setVisibility(View.GONE);
            farEndView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is inflated with no parent and then added with MATCH_PARENT params so it fills
     * this view. initViews needs rootView to be in place first. cameraEventSink is read only once,
     * here.
     */
    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.air_presence_cameracontrol_layout, null);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
        addView(rootView);
        initViews();
        camCtrl = new WebCtrlCamCtrl();
        cameraEventSink = AppConfig.getInstance().cameraEventSink;
    }

    private void bindLongClick(View button) {
        if (button != null) {
            button.setOnLongClickListener(this);
        }
    }

    private void bindTouch(View button) {
        if (button != null) {
            button.setOnTouchListener(this);
        }
    }

    private void bindClick(View button) {
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Creates the throttle on first use; a click it reports as too fast is ignored.
     */
    private boolean isThrottled() {
        if (clickThrottle == null) {
            clickThrottle = new ClickThrottle(clickIntervalMs);
        }
        return clickThrottle.isTooFast();
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(final View view) {
        if (isThrottled()) {
            return;
        }
        dispatchClick(view.getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press while visible closes the panel. The key still goes to the superclass,
        // which decides the return value.
        if (getVisibility() == View.VISIBLE) {
            hide();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        // Uses the press code for the held button. Returning false leaves the event unconsumed.
        int camAction = mapKeyToCamAction(view.getId(), WebCtrlKeyState.WEB_CTRL_PRESS);
        Logger.d("onLongClick:camAction = " + camAction);
        if (camAction != 24) {
            startRepeat(camAction);
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Logger.d("onTouch");
        int viewId = view.getId();
        // Down sends the press code at once, so a short tap still moves the camera. Up or cancel
        // sends the release code, then stopRepeat with that same code. After a long press, the
        // release is therefore sent a second time.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            sendKeyState(WebCtrlKeyState.WEB_CTRL_PRESS, viewId);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            sendKeyState(WebCtrlKeyState.WEB_CTRL_UPSPRING, viewId);
            stopRepeat(mapKeyToCamAction(viewId, WebCtrlKeyState.WEB_CTRL_UPSPRING));
        }
        // Returning false lets the same events still reach click and long-click handling.
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * show the camera control panel.
     */
    public void show() {
        // showing is set before animating. Tablet layout slides the whole include view in from the
        // right. Other layouts make it visible and slide in the inner panel.
        showing = true;
        bringToFront();
        if (ConfigManager.getInstance().isTabletLayout()) {
            CamPanelAnimator.enterFromRight(includeView);
        } else {
            setViewVisibility(includeView, View.VISIBLE);
            CamPanelAnimator.slideInPanel(panelLayout);
        }
    }

    /**
     * start repeat a camera action.
     */
    public void startRepeat(final int camAction) {
        // Cancels any earlier repeat first. If one was running, this sends the given press code
        // once more through stopRepeat.
        stopRepeat(camAction);
        repeatTimer = new RepeatTimer("CamEventTimer");
        // A delay of 0 sends the first command at once, then every 500 ms. camType is read on each
        // run, so toggling the type mid-repeat changes later commands.
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendCamAction(camType,
                        255,
                        0,
                        camAction);
            }
        }, 0L, 500L);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * stop repeat a camera action.
     */
    public void stopRepeat(int camAction) {
        // The timer is cancelled, purged and cleared. The given code is sent only when a repeat
        // was running and the code is not 24.
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer.purge();
            repeatTimer = null;
            if (camAction != 24) {
                sendCamAction(camType, 255,
                        0, camAction);
            }
        }
    }

    /**
     * hide the camera control panel.
     */
    public void hide() {
        // Makes repeated calls harmless; for example, a key press after the back button does
        // nothing more.
        if (!showing) {
            return;
        }
        showing = false;
        // Outside tablet layout, any running slide is cancelled and the container hidden at once.
        // On tablets the container animates out to the right.
        if (!ConfigManager.getInstance().isTabletLayout()) {
            CamPanelAnimator.cancelPanelAnimation();
            setViewVisibility(includeView, View.GONE);
        } else {
            CamPanelAnimator.exitToRight(includeView);
        }
    }
}
