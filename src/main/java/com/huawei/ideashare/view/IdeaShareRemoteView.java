/*
 * Shows an on-screen remote control and numeric keypad inside a RelativeLayout, and turns touches
 * and clicks into key events, mic state and text sent to a CameraEventSink. Construction inflates
 * a layout, finds the controls, registers this view as their click or touch listener, and builds
 * the id-to-key-code lookups. Keys that can be held send their code on touch-down, and most of
 * them start a timer that resends it until lift or cancel. On the last lift, the keypad scroll
 * view snaps to its top or bottom page based on the vertical drag measured in between. Clicks pass
 * a throttle and then go to the control, edit and keypad handlers; edit-field text is either sent
 * directly or edited in a dialog that writes back through setInputText. show() and hide() open and
 * close the panel with separate tablet and phone animations, and hide() also resets the text,
 * dialog, timer and scroll position.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.timer.RepeatTimer;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.dialog.RemoteKeyboardDialog;
import com.huawei.ideashare.listener.InputTextListener;
import com.huawei.ideashare.listener.RemoteCallback2;
import com.huawei.ideashare.util.CamPanelAnimator;
import com.huawei.ideashare.util.ClickThrottle;
import com.huawei.ideashare.util.CustomToast;
import com.huawei.ideashare.util.DeviceInfo;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Acts as its own listener for clicks, long clicks, touches and dialog text input, so every
 * registered child view routes into the methods below, which tell the views apart by id.
 */
public class IdeaShareRemoteView extends RelativeLayout implements View.OnClickListener, InputTextListener,
                                                                   View.OnLongClickListener, View.OnTouchListener {
    private Context context;

    private View rootView;

    private RemoteCallback2 remoteCallback;

    private View remoteInclude;

    private RemoteKeyboardDialog keyboardDialog;

    private ViewTreeObserver layoutObserver;

    private RelativeLayout mainLayout;

    private ScrollView keyboardScrollView;

    private View panelLayout;

    private View keyboardTopButton;

    private View keyNumber1Image;

    private View keyNumber2Image;

    private View keyNumber3Image;

    private View keyNumber4Image;

    private View keyNumber5Image;

    private View keyNumber6Image;

    private View keyNumber7Image;

    private View keyNumber8Image;

    private View keyNumber9Image;

    private View keyNumber0Image;

    private View keyStarImage;

    private View keyPoundImage;

    private View keyDeleteImage;

    private View keySureButton;

    private View volumeMinusButton;

    private View volumePlusButton;

    private View powerButton;

    private View micButton;

    private ImageView upArrow;

    private ImageView leftArrow;

    private ImageView rightArrow;

    private ImageView downArrow;

    private View okButton;

    private View backButton;

    private View settingButton;

    private View bottomSubButton;

    private View popKeyboardButton;

    private View editConfirmButton;

    private EditText remoteEdit;

    private WindowManager windowManager;

    private View backImage;

    private View remoteBottomView;

    /**
     * True between show() and hide(); hide() returns early while it is false, and the pop-keyboard
     * button only scrolls while it is true.
     */
    private boolean showing = false;

    /**
     * Created on the first click by isThrottled() and then reused, so successive clicks are
     * measured against the same throttle.
     */
    private ClickThrottle clickThrottle;

    private boolean keyRepeating = false;

    /**
     * Number of mapped keys currently held. It goes up on each ACTION_DOWN of a keyCodeMap view
     * and down on its ACTION_UP or ACTION_CANCEL; page snapping in onTouch waits until it is back
     * to zero.
     */
    private int pressedKeyCount = 0;

    /**
     * Maps a view id to the Android key code sent on touch-down of that view; filled by
     * initKeyCodeMaps.
     */
    private HashMap<Integer, Integer> keyCodeMap = new HashMap<Integer, Integer>();

    /**
     * Used as a set of view ids: only whether an id is present matters, and the stored 0 values
     * are never read.
     */
    private HashMap<Integer, Integer> clickOnlyIds = new HashMap<Integer, Integer>();

    /**
     * The sink that receives every key event, mic state and edit-box text; it is taken from
     * AppConfig at the end of initView.
     */
    private CameraEventSink remoteController;

    /**
     * Non-null only while a repeat or long-press timer is running; cancelTimer() cancels it and
     * sets it back to null, so each press starts a fresh timer.
     */
    private RepeatTimer sendEventTimer = null;

    /**
     * Vertical drag in pixels accumulated since touch-down, positive when the finger moves up the
     * screen; scrollPage() reads it to choose top or bottom, then it is reset.
     */
    private int scrollDelta = 0;

    /**
     * Raw screen coordinates of the current reference point of a touch; touchDownY is advanced
     * during moves, while touchDownX stays at the down position.
     */
    private int touchDownX;

    private int touchDownY;

    /**
     * While false, dispatchTouchEvent swallows ACTION_DOWN; any ACTION_UP sets it back to true.
     */
    private boolean touchEnabled = true;

    /**
     * Records whether the keypad scroll view shows its top page (true) or is scrolled to its
     * bottom page (false); each full scroll in this class updates it.
     */
    private boolean atTop = true;

    /**
     * Set by a timer task once a hold has outlasted the initial delay; hide() checks it, together
     * with pressedKeyCode, to decide whether a timer must be cancelled.
     */
    private boolean longPressTriggered = false;

    /**
     * Key code last resent by the repeat task, or -1 when no repeat has fired since the last
     * cancelTimer().
     */
    private int pressedKeyCode = -1;

    /**
     * Created the first time over-long edit text is rejected, and reused afterwards.
     */
    private CustomToast toast;

    public IdeaShareRemoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public IdeaShareRemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IdeaShareRemoteView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Builds the two lookups that onTouch reads. Ids in keyCodeMap send their key code on
     * touch-down and can repeat while held. Ids in clickOnlyIds only change look on touch-down and
     * run their click handler on touch-up. An id in neither map gets no special handling in
     * onTouch.
     */
    private void initKeyCodeMaps() {
        // 9键的keyCode
        keyCodeMap.put(R.id.air_presence_keyboard_number_1_image, KeyEvent.KEYCODE_1);
        keyCodeMap.put(R.id.air_presence_keyboard_number_2_image, KeyEvent.KEYCODE_2);
        keyCodeMap.put(R.id.air_presence_keyboard_number_3_image, KeyEvent.KEYCODE_3);
        keyCodeMap.put(R.id.air_presence_keyboard_number_4_image, KeyEvent.KEYCODE_4);
        keyCodeMap.put(R.id.air_presence_keyboard_number_5_image, KeyEvent.KEYCODE_5);
        keyCodeMap.put(R.id.air_presence_keyboard_number_6_image, KeyEvent.KEYCODE_6);
        keyCodeMap.put(R.id.air_presence_keyboard_number_7_image, KeyEvent.KEYCODE_7);
        keyCodeMap.put(R.id.air_presence_keyboard_number_8_image, KeyEvent.KEYCODE_8);
        keyCodeMap.put(R.id.air_presence_keyboard_number_9_image, KeyEvent.KEYCODE_9);
        keyCodeMap.put(R.id.air_presence_keyboard_number_0_image, KeyEvent.KEYCODE_0);
        // 9键特殊键的keyCode
        keyCodeMap.put(R.id.air_presence_keyboard_number_star_image, KeyEvent.KEYCODE_STAR);
        keyCodeMap.put(R.id.air_presence_keyboard_number_sharp_image, KeyEvent.KEYCODE_POUND);
        // 删除键和返回键的keycode
        keyCodeMap.put(R.id.air_presence_remote_keyboard_delete_button, KeyEvent.KEYCODE_DEL);
        keyCodeMap.put(R.id.air_presence_remote_ctrl_back, KeyEvent.KEYCODE_BACK);
        // 四个箭头键的键码
        keyCodeMap.put(R.id.air_presence_remote_ctrl_up, KeyEvent.KEYCODE_DPAD_UP);
        keyCodeMap.put(R.id.air_presence_remote_ctrl_down, KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodeMap.put(R.id.air_presence_remote_ctrl_left, KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodeMap.put(R.id.air_presence_remote_ctrl_right, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 音量键的键码
        keyCodeMap.put(R.id.air_presence_remote_ctrl_volume_minus, KeyEvent.KEYCODE_VOLUME_DOWN);
        keyCodeMap.put(R.id.air_presence_remote_ctrl_volume_plus, KeyEvent.KEYCODE_VOLUME_UP);
        // These ids never send a key code directly from onTouch; their actions live in
        // handleRemoteCtrlClick and handleEditClick.
        clickOnlyIds.put(R.id.air_presence_remote_back_img, 0);
        clickOnlyIds.put(R.id.air_presence_include_remote, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_power, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_mic, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_ok, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_setting, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_bottom_sub, 0);
        clickOnlyIds.put(R.id.air_presence_remote_pop_keyboard, 0);
        clickOnlyIds.put(R.id.air_presence_remote_keyboard_sure_button, 0);
        clickOnlyIds.put(R.id.air_presence_keyboard_main_layout_top_button, 0);
        clickOnlyIds.put(R.id.air_presence_remote_ctrl_edit_confirm, 0);
    }

    /**
     * Each id matches at most one branch across the two handlers, so calling both in turn runs a
     * single action, or none for keypad keys.
     */
    private void dispatchRemoteClick(int clickId) {
        handleRemoteCtrlClick(clickId);
        handleEditClick(clickId);
    }

    /**
     * Only the keypad's top button acts here, by scrolling the keypad back to its top page. Mapped
     * keys only log, because their key codes were already sent on touch-down in onTouch.
     */
    private void handleKeyClick(int clickId) {
        if (clickId == R.id.air_presence_keyboard_main_layout_top_button) {
            scrollToTop();
            return;
        }
        Integer keyValue = keyCodeMap.get(clickId);
        if (keyValue != null) {
            Logger.debug("keyValue onClick");
        }
    }

    /**
     * Handles the three controls tied to the text field. The bottom-sub button casts the context
     * to FragmentActivity to reach the support fragment manager, so this view must live in one; it
     * then opens keyboardDialog pre-filled with the trimmed field text.
     */
    private void handleEditClick(int clickId) {
        if (clickId == R.id.air_presence_remote_ctrl_bottom_sub) {
            Logger.debug("on remote edit clicked show dialog" + remoteEdit.getText().toString());
            FragmentManager keyboardDialogFragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            if (remoteEdit != null) {
                String keyboardEditString = remoteEdit.getText().toString().trim();
                keyboardDialog.setInputContent(keyboardEditString);
            }
            FragmentTransaction fragmentTransaction = keyboardDialogFragmentManager.beginTransaction();
            // The dialog is added with a null tag through a transaction, which shows it as a
            // fragment; hide() later dismisses it only if isAdded() reports it attached.
            fragmentTransaction.add(keyboardDialog, null);
            fragmentTransaction.commit();
        } else if (clickId == R.id.air_presence_remote_pop_keyboard) {
            // The pop-keyboard button reveals the keypad page only while the panel is shown;
            // otherwise it does nothing.
            if (isShowing()) {
                scrollToBottom();
            }
            return;
        } else if (clickId == R.id.air_presence_remote_ctrl_edit_confirm) {
            String editContent = remoteEdit.getText().toString().trim();
            // Trimmed text longer than 192 characters is refused. For example, 200 characters
            // shows the limit hint for 3000 ms and leaves the field as typed, while 192 or fewer
            // are sent and the field is cleared.
            if (editContent.length() > 192) {
                if (toast == null) {
                    toast = new CustomToast(context);
                }
                toast.setText(context.getString(R.string.air_presence_input_num_max_hint));
                toast.show(3000L);
                return;
            }
            // The text goes to the sink as one string rather than as key events, and clearing the
            // field afterwards readies it for the next entry.
            remoteController.setEditBoxText(editContent);
            remoteEdit.setText("");
            return;
        }
    }

    /**
     * Maps one-shot controls to sink calls. Both the back image and the include area close the
     * panel, while power, OK, settings and the keypad's confirm button each send a single key
     * code.
     */
    private void handleRemoteCtrlClick(int clickId) {
        if (clickId == R.id.air_presence_remote_back_img || clickId == R.id.air_presence_include_remote) {
            Logger.debug("on remote back clicked");
            hide();
        } else if (clickId == R.id.air_presence_remote_ctrl_power) {
            Logger.debug("on remote power clicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_POWER);
        } else if (clickId == R.id.air_presence_remote_ctrl_mic) {
            Logger.debug("on remote mic clicked");
            // The mic toggles between 0 and 1 on the sink's own field; any other value is left
            // unchanged but is still sent by sendMicState().
            int currentMicState = remoteController.micState;
            if (currentMicState == 0) {
                remoteController.micState = 1;
            } else if (currentMicState == 1) {
                remoteController.micState = 0;
            }
            remoteController.sendMicState();
        } else if (clickId == R.id.air_presence_remote_ctrl_ok) {
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if (clickId == R.id.air_presence_remote_ctrl_setting) {
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_SETTINGS);
        } else if (clickId == R.id.air_presence_remote_keyboard_sure_button) {
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_ENTER);
        }
    }

    /**
     * Digit, star, pound and delete keys get a touch listener, which sends and repeats their
     * codes, plus a click listener. The confirm button gets only a click listener, so its key code
     * is sent through handleRemoteCtrlClick.
     */
    private void bindKeyboardListeners() {
        setTouchListener(keyNumber1Image);
        setClickListener(keyNumber1Image);
        setTouchListener(keyNumber2Image);
        setClickListener(keyNumber2Image);
        setTouchListener(keyNumber3Image);
        setClickListener(keyNumber3Image);
        setTouchListener(keyNumber4Image);
        setClickListener(keyNumber4Image);
        setTouchListener(keyNumber5Image);
        setClickListener(keyNumber5Image);
        setTouchListener(keyNumber6Image);
        setClickListener(keyNumber6Image);
        setTouchListener(keyNumber7Image);
        setClickListener(keyNumber7Image);
        setTouchListener(keyNumber8Image);
        setClickListener(keyNumber8Image);
        setTouchListener(keyNumber9Image);
        setClickListener(keyNumber9Image);
        setTouchListener(keyNumber0Image);
        setClickListener(keyNumber0Image);
        setTouchListener(keyStarImage);
        setClickListener(keyStarImage);
        setTouchListener(keyPoundImage);
        setClickListener(keyPoundImage);
        setTouchListener(keyDeleteImage);
        setClickListener(keyDeleteImage);
        setClickListener(keySureButton);
    }

    /**
     * Looks up the remote-control page's views and wires them. Keys that can be held (volume,
     * arrows, back) get touch listeners so onTouch can send and repeat their codes; one-shot
     * controls get click listeners. This must run before initKeyboardViews, which reads the
     * remoteBottomView set here.
     */
    private void initRemoteViews() {
        volumeMinusButton = rootView.findViewById(R.id.air_presence_remote_ctrl_volume_minus);
        volumePlusButton = rootView.findViewById(R.id.air_presence_remote_ctrl_volume_plus);
        setTouchListener(volumeMinusButton);
        setTouchListener(volumePlusButton);

        powerButton = rootView.findViewById(R.id.air_presence_remote_ctrl_power);
        setClickListener(powerButton);
        micButton = rootView.findViewById(R.id.air_presence_remote_ctrl_mic);
        setClickListener(micButton);

        upArrow = (ImageView) rootView.findViewById(R.id.air_presence_remote_ctrl_up);
        setTouchListener(upArrow);
        leftArrow = (ImageView) rootView.findViewById(R.id.air_presence_remote_ctrl_left);
        setTouchListener(leftArrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.air_presence_remote_ctrl_right);
        setTouchListener(rightArrow);
        downArrow = (ImageView) rootView.findViewById(R.id.air_presence_remote_ctrl_down);
        setTouchListener(downArrow);
        okButton = rootView.findViewById(R.id.air_presence_remote_ctrl_ok);
        setClickListener(okButton);
        backButton = rootView.findViewById(R.id.air_presence_remote_ctrl_back);
        setTouchListener(backButton);

        remoteBottomView = rootView.findViewById(R.id.air_presence_remote_ctrl_bottom);
        editConfirmButton = rootView.findViewById(R.id.air_presence_remote_ctrl_edit_confirm);
        setClickListener(editConfirmButton);
        popKeyboardButton = rootView.findViewById(R.id.air_presence_remote_pop_keyboard);
        setClickListener(popKeyboardButton);
        settingButton = rootView.findViewById(R.id.air_presence_remote_ctrl_setting);
        setClickListener(settingButton);
        remoteEdit = (EditText) rootView.findViewById(R.id.air_presence_remote_edit);
        remoteEdit.setCursorVisible(false);
        bottomSubButton = rootView.findViewById(R.id.air_presence_remote_ctrl_bottom_sub);
        setClickListener(bottomSubButton);

        // The sink version is read straight from AppConfig because remoteController is only
        // assigned after initViews returns. When the version string equals "2.0" the text-entry
        // row is made invisible; any other value shows it.
        if ("2.0".equals(AppConfig.getInstance().cameraEventSink.version)) {
            setEditTextVisibility(false);
        } else {
            setEditTextVisibility(true);
        }
    }

    /**
     * Wires the keypad page. The layout listener keeps the keypad page aligned while it is
     * scrolled to the bottom on a screen with a navigation bar.
     */
    private void initKeyboardViews() {
        layoutObserver = remoteBottomView.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass. For example, with an include height of 1800 px
                // and a 96 px bar, the scroll view moves to y = 1704; on the top page, or with no
                // bar, nothing changes.
                if (getVirtualBarHeight() > 0 && !atTop) {
                    keyboardScrollView.scrollTo(0,
                        remoteInclude.getHeight() - getVirtualBarHeight());
                }
            }
        });

        keyboardTopButton = rootView.findViewById(R.id.air_presence_keyboard_main_layout_top_button);
        keyNumber1Image = rootView.findViewById(R.id.air_presence_keyboard_number_1_image);
        keyNumber2Image = rootView.findViewById(R.id.air_presence_keyboard_number_2_image);
        keyNumber3Image = rootView.findViewById(R.id.air_presence_keyboard_number_3_image);
        keyNumber4Image = rootView.findViewById(R.id.air_presence_keyboard_number_4_image);
        keyNumber5Image = rootView.findViewById(R.id.air_presence_keyboard_number_5_image);
        keyNumber6Image = rootView.findViewById(R.id.air_presence_keyboard_number_6_image);
        keyNumber7Image = rootView.findViewById(R.id.air_presence_keyboard_number_7_image);
        keyNumber8Image = rootView.findViewById(R.id.air_presence_keyboard_number_8_image);
        keyNumber9Image = rootView.findViewById(R.id.air_presence_keyboard_number_9_image);
        keyNumber0Image = rootView.findViewById(R.id.air_presence_keyboard_number_0_image);
        keyStarImage = rootView.findViewById(R.id.air_presence_keyboard_number_star_image);
        keyPoundImage = rootView.findViewById(R.id.air_presence_keyboard_number_sharp_image);
        keyDeleteImage = rootView.findViewById(R.id.air_presence_remote_keyboard_delete_button);
        keySureButton = rootView.findViewById(R.id.air_presence_remote_keyboard_sure_button);

        setClickListener(keyboardTopButton);

        bindKeyboardListeners();

        // The maps are filled last, but onTouch only reads them once touches arrive, after
        // construction has finished.
        initKeyCodeMaps();
    }

    /**
     * Shared by all three constructors, and the order matters. The dialog is built first with this
     * view as its text listener; the layout is then inflated and attached, and the views are found
     * and wired. Only then is the sink fetched, so nothing reached from initViews may use
     * remoteController.
     */
    private void initView(Context context) {
        this.context = context;
        keyboardDialog = new RemoteKeyboardDialog(this.context, this);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        // A device model containing this marker gets an alternate layout file; every other device
        // uses the default one, and the lookups below use the same ids for both.
        if (DeviceInfo.getModel().contains("KNT-UL")) {
            rootView = inflater.inflate(R.layout.air_presence_remote_layout_honor_v8,
                null);
        } else {
            rootView = inflater.inflate(R.layout.air_presence_remote_layout, null);
        }

        // The root was inflated without a parent, so it carries no layout params of its own; these
        // make it fill this layout in both directions.
        RelativeLayout.LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        lps.width = LayoutParams.MATCH_PARENT;
        lps.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lps);
        this.addView(rootView);
        initViews();
        remoteController = AppConfig.getInstance().cameraEventSink;
    }

    /**
     * Null-tolerant, so views absent from the inflated layout are skipped instead of causing a
     * failure.
     */
    private void setTouchListener(View view) {
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }

    private void setClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }
    /**
     * Finds the shared containers and wires the panel. The include area starts GONE, so the panel
     * stays hidden until show(). On phone layouts tapping it closes the panel; tablet layouts
     * leave it without a click listener.
     */
    private void initViews() {
        remoteInclude = rootView.findViewById(R.id.air_presence_include_remote);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.air_presence_remote_main_layout);

        keyboardScrollView = (ScrollView) rootView.findViewById(R.id.air_presence_remote_keyboard_layout);
        // The scroll view itself gets the touch listener, so drags on empty keypad space are
        // measured in onTouch and can page the keypad.
        setTouchListener(keyboardScrollView);
        setViewVisibility(remoteInclude, View.GONE);
        if (!ConfigManager.getInstance().isTabletLayout()) {
            setClickListener(remoteInclude);
        }
        panelLayout = rootView.findViewById(R.id.air_presence_remote_panel_layout);
        setClickListener(panelLayout);
        backImage = rootView.findViewById(R.id.air_presence_remote_back_img);
        setClickListener(backImage);
        initRemoteViews();
        initKeyboardViews();
    }

    /**
     * Returns true when ClickThrottle, created once with 300, reports the click as too fast;
     * onClick then drops the click.
     */
    private boolean isThrottled() {
        if (clickThrottle == null) {
            clickThrottle = new ClickThrottle(300);
        }
        return clickThrottle.isTooFast();
    }

    private void setViewBackground(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Marks the panel as shown and raises it above its siblings before animating. Tablets slide
     * the include area in from the right; phones make it visible and slide the panel in.
     */
    public void show() {
        showing = true;
        bringToFront();
        if (ConfigManager.getInstance().isTabletLayout()) {
            CamPanelAnimator.enterFromRight(remoteInclude);
        } else {
            setViewVisibility(remoteInclude, View.VISIBLE);
            CamPanelAnimator.slideInPanel(panelLayout);
        }
    }

    /**
     * Sends nothing itself, because onTouch has already sent the first code on touch-down. Any
     * previous timer is cancelled first so only one exists; a new task, scheduled with 800 and 500
     * as its timing arguments, then resends keyCode while the key stays held.
     */
    public void startRepeatPress(final int keyCode) {
        cancelTimer();
        longPressTriggered = false;
        sendEventTimer = new RepeatTimer("SendEventTimer");
        TimerTask sendTask = new TimerTask() {
            @Override
            public void run() {
                // These flags are written from the timer task and tell hide() that a repeat is in
                // progress, so hide() cancels the timer.
                longPressTriggered = true;
                Logger.debug(" send conpress");
                pressedKeyCode = keyCode;
                remoteController.sendKeyEvent(keyCode);
            }
        };
        sendEventTimer.schedule(sendTask, 800L, 500L);
    }

    /**
     * Used for the pound key, which does not repeat: its single task, scheduled with 550, only
     * raises longPressTriggered.
     */
    public void startLongPress() {
        cancelTimer();
        longPressTriggered = false;
        sendEventTimer = new RepeatTimer("SendEventTimer");
        TimerTask sendTask = new TimerTask() {
            @Override
            public void run() {
                longPressTriggered = true;
            }
        };
        sendEventTimer.schedule(sendTask, 550L);
    }

    /**
     * Resets both press flags, then stops and drops the timer if one exists. It returns true only
     * when a timer was cancelled, so an immediate second call returns false.
     */
    public boolean cancelTimer() {
        longPressTriggered = false;
        pressedKeyCode = -1;
        if (sendEventTimer != null) {
            sendEventTimer.cancel();
            sendEventTimer.purge();
            sendEventTimer = null;
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the panel is shown. It clears the field, notifies the callback, closes
     * the keyboard dialog if attached, stops any running repeat and returns the keypad to its top
     * page. It then hides the panel: phones cancel the panel animation and set the include area
     * GONE, while tablets animate it out to the right.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        // 清空软键盘输入的数字
        if (remoteEdit != null) {
            remoteEdit.setText("");
        }
        if (remoteCallback != null) {
            remoteCallback.onHide();
        }
        if (keyboardDialog.isAdded()) {
            keyboardDialog.dismiss();
        }
        // showing is cleared before the exit animation starts, so a second hide() during that
        // animation returns immediately.
        showing = false;
        if (longPressTriggered || pressedKeyCode != -1) {
            cancelTimer();
        }
        scrollToTop();
        if (!ConfigManager.getInstance().isTabletLayout()) {
            CamPanelAnimator.cancelPanelAnimation();
            setViewVisibility(remoteInclude, View.GONE);
        } else {
            CamPanelAnimator.exitToRight(remoteInclude);
        }
    }

    /**
     * Any key reaching this view while it is visible closes the panel first; the event is still
     * passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() == VISIBLE) {
            hide();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * InputTextListener callback. keyboardDialog is constructed with this view as its listener,
     * and the given text replaces the field contents.
     */
    @Override
    public void setInputText(String message) {
        if (remoteEdit != null) {
            remoteEdit.setText(message);
        }
    }

    /**
     * Swaps the pressed or normal drawable of the key whose id matches; the first matching view
     * wins, and other ids, such as click-only controls, change nothing. Arrows swap their image
     * resource, while the other keys swap their background.
     */
    public void setKeyBackground(int viewId, boolean keyDown) {
        if (viewId == keyNumber1Image.getId()) {
            if (keyDown) {
                keyNumber1Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_1_click);
            } else {
                keyNumber1Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_1);
            }
        } else if (viewId == keyNumber2Image.getId()) {
            if (keyDown) {
                keyNumber2Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_2_click);
            } else {
                keyNumber2Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_2);
            }
        } else if (viewId == keyNumber3Image.getId()) {
            if (keyDown) {
                keyNumber3Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_3_click);
            } else {
                keyNumber3Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_3);
            }
        } else if (viewId == keyNumber4Image.getId()) {
            if (keyDown) {
                keyNumber4Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_4_click);
            } else {
                keyNumber4Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_4);
            }
        } else if (viewId == keyNumber5Image.getId()) {
            if (keyDown) {
                keyNumber5Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_5_click);
            } else {
                keyNumber5Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_5);
            }
        } else if (viewId == keyNumber6Image.getId()) {
            if (keyDown) {
                keyNumber6Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_6_click);
            } else {
                keyNumber6Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_6);
            }
        } else if (viewId == keyNumber7Image.getId()) {
            if (keyDown) {
                keyNumber7Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_7_click);
            } else {
                keyNumber7Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_7);
            }
        } else if (viewId == keyNumber8Image.getId()) {
            if (keyDown) {
                keyNumber8Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_8_click);
            } else {
                keyNumber8Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_8);
            }
        } else if (viewId == keyNumber9Image.getId()) {
            if (keyDown) {
                keyNumber9Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_9_click);
            } else {
                keyNumber9Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_9);
            }
        } else if (viewId == keyNumber0Image.getId()) {
            if (keyDown) {
                keyNumber0Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_0_click);
            } else {
                keyNumber0Image.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_0);
            }
        } else if (viewId == keyStarImage.getId()) {
            if (keyDown) {
                keyStarImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_star_click);
            } else {
                keyStarImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_star);
            }
        } else if (viewId == keyPoundImage.getId()) {
            if (keyDown) {
                keyPoundImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_pound_click);
            } else {
                keyPoundImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_pound);
            }
        } else if (viewId == keyDeleteImage.getId()) {
            if (keyDown) {
                keyDeleteImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_delete_click);
            } else {
                keyDeleteImage.setBackgroundResource(R.drawable.air_presence_remote_keyboard_key_delete);
            }
        } else if (viewId == volumeMinusButton.getId()) {
            if (keyDown) {
                volumeMinusButton.setBackgroundResource(R.drawable.air_presence_cam_ctrl_minus_focus);
            } else {
                volumeMinusButton.setBackgroundResource(R.drawable.air_presence_cam_ctrl_minus_nor);
            }
        } else if (viewId == volumePlusButton.getId()) {
            if (keyDown) {
                volumePlusButton.setBackgroundResource(R.drawable.air_presence_cam_ctrl_plus_focus);
            } else {
                volumePlusButton.setBackgroundResource(R.drawable.air_presence_cam_ctrl_plus_nor);
            }
        } else if (viewId == upArrow.getId()) {
            if (keyDown) {
                upArrow.setImageResource(R.drawable.air_presence_remote_up_focus);
            } else {
                upArrow.setImageResource(R.drawable.air_presence_remote_up_normal);
            }
        } else if (viewId == downArrow.getId()) {
            if (keyDown) {
                downArrow.setImageResource(R.drawable.air_presence_remote_down_focus);
            } else {
                downArrow.setImageResource(R.drawable.air_presence_remote_down_normal);
            }
        } else if (viewId == leftArrow.getId()) {
            if (keyDown) {
                leftArrow.setImageResource(R.drawable.air_presence_remote_left_focus);
            } else {
                leftArrow.setImageResource(R.drawable.air_presence_remote_left_normal);
            }
        } else if (viewId == rightArrow.getId()) {
            if (keyDown) {
                rightArrow.setImageResource(R.drawable.air_presence_remote_right_focus);
            } else {
                rightArrow.setImageResource(R.drawable.air_presence_remote_right_normal);
            }
        } else if (viewId == backButton.getId()) {
            if (keyDown) {
                backButton.setBackgroundResource(R.drawable.air_presence_remote_return_focus);
            } else {
                backButton.setBackgroundResource(R.drawable.air_presence_remote_return_normal);
            }
        }
    }

    /**
     * Snaps the keypad scroll view to its top or bottom page after a drag, using a threshold of
     * one twentieth of the main layout's height.
     */
    public void scrollPage() {
        final int mainBottom = mainLayout.getBottom();
        final int mainTop = mainLayout.getTop();
        // Downward drag: at the top page it stays there. From the bottom page, a drag longer than
        // the threshold goes back to the top and a shorter one snaps back down. With a 1000 px
        // layout the threshold is 50, so a scrollDelta of -60 moves up and -30 stays at the
        // bottom.
        if (scrollDelta < 0) {
            if (atTop) {
                scrollDelta = 0;
                keyboardScrollView.fullScroll(View.FOCUS_UP);
                return;
            }
            if (-scrollDelta > Math.abs(mainBottom - mainTop) / 20) {
                keyboardScrollView.fullScroll(View.FOCUS_UP);
                atTop = true;
            } else {
                keyboardScrollView.fullScroll(View.FOCUS_DOWN);
                atTop = false;
            }
            scrollDelta = 0;
        } else if (scrollDelta > 0) {
            if (!atTop) {
                scrollDelta = 0;
                keyboardScrollView.fullScroll(View.FOCUS_DOWN);
                return;
            }
            if (scrollDelta > Math.abs(mainBottom - mainTop) / 20 && atTop) {
                keyboardScrollView.fullScroll(View.FOCUS_DOWN);
                atTop = false;
            } else {
                keyboardScrollView.fullScroll(View.FOCUS_UP);
                atTop = true;
            }
            scrollDelta = 0;
        } else if (scrollDelta == 0) {
            if (atTop) {
                keyboardScrollView.fullScroll(View.FOCUS_UP);
            } else {
                keyboardScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Returning false means this layout never consumes touches itself; its children and their
     * listeners handle them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Gates new gestures: while touchEnabled is false, a down event is consumed here and never
     * reaches the children. An up event re-enables touches before normal dispatch. Otherwise, the
     * raw Y of each down is recorded before dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchEnabled = true;
            return super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!touchEnabled) {
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchEnabled) {
                touchDownY = (int) ev.getRawY();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Estimates the navigation bar height as the full physical display height from getRealMetrics
     * minus the height the default display reports for app content. For example, 2340 real and
     * 2244 reported give 96. Any exception is logged and 0 is returned, which turns off the layout
     * listener's adjustment.
     */
    public int getVirtualBarHeight() {
        int virtualBarHeight = 0;
        windowManager = (WindowManager) context.getSystemService(
            Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            display.getRealMetrics(dm);
            virtualBarHeight = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            Logger.error("getVirtualBarHeight error.");
        }
        return virtualBarHeight;
    }

    /**
     * Shows the keypad's top page. atTop must follow every full scroll, because scrollPage and the
     * layout listener decide from it.
     */
    public void scrollToTop() {
        keyboardScrollView.fullScroll(View.FOCUS_UP);
        atTop = true;
    }

    /**
     * Throttled clicks are dropped before any handler runs. Each surviving click goes through the
     * control and edit handlers and then the keypad handler, and each id is acted on by at most
     * one of them.
     */
    @Override
    public void onClick(View v) {
        if (isThrottled()) {
            return;
        }
        int clickID = v.getId();
        dispatchRemoteClick(clickID);
        handleKeyClick(clickID);
    }

    /**
     * Sends one key code per long click of the volume, arrow or back controls, and returns false
     * so the event is not marked as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (R.id.air_presence_remote_ctrl_volume_minus == viewId) {
            Logger.debug("air_presence_remote_ctrl_volume_minus longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
        } else if (R.id.air_presence_remote_ctrl_volume_plus == viewId) {
            Logger.debug("air_presence_remote_ctrl_volume_plus longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
        } else if (viewId == R.id.air_presence_remote_ctrl_up) {
            Logger.debug("air_presence_remote_ctrl_up longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
        } else if (viewId == R.id.air_presence_remote_ctrl_left) {
            Logger.debug("air_presence_remote_ctrl_left longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (viewId == R.id.air_presence_remote_ctrl_down) {
            Logger.debug("air_presence_remote_ctrl_down longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
        } else if (viewId == R.id.air_presence_remote_ctrl_right) {
            Logger.debug("air_presence_remote_ctrl_right longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (viewId == R.id.air_presence_remote_ctrl_back) {
            Logger.debug("air_presence_remote_ctrl_back longclicked");
            remoteController.sendKeyEvent(KeyEvent.KEYCODE_BACK);
        }
        return false;
    }

    /**
     * Central press handler for held keys and keypad drags. On down it records the start point;
     * for click-only controls it highlights them. For mapped keys it counts the press, highlights
     * the key, sends its code at once and starts a timer. Returning true on these downs keeps the
     * following moves and the up for this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int clickID = v.getId();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture resets the accumulated drag and records its start in raw screen
            // coordinates, so distances do not depend on the view's position.
            scrollDelta = 0;
            touchDownX = (int) event.getRawX();
            touchDownY = (int) event.getRawY();
            Integer clickOnly = clickOnlyIds.get(clickID);
            if (clickOnly != null) {
                setKeyBackground(clickID, true);
                return true;
            }
            Integer keyValue = keyCodeMap.get(clickID);
            if (keyValue != null) {
                pressedKeyCount++;
                setKeyBackground(clickID, true);
                remoteController.sendKeyEvent(keyValue);
                // The pound key gets a long-press timer that never resends, so holding it sends
                // its code only once; every other mapped key starts a repeat.
                if (clickID == R.id.air_presence_keyboard_number_sharp_image) {
                    keyRepeating = true;
                    startLongPress();
                    return true;
                }
                startRepeatPress(keyValue);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.debug("InAction Up");
            Integer clickOnly = clickOnlyIds.get(clickID);
            if (clickOnly != null) {
                handleRemoteCtrlClick(clickID);
                handleEditClick(clickID);
            } else {
                Integer keyValue = keyCodeMap.get(clickID);
                if (keyValue != null) {
                    pressedKeyCount--;
                    cancelTimer();
                    keyRepeating = false;
                }
            }
            // With two keys held, the count goes from 2 to 1 on the first lift and no snap
            // happens; the snap waits until the count is 0.
            if (pressedKeyCount == 0) {
                scrollPage();
            }
            Logger.debug("after scrollpage");
            scrollDelta = 0;
            Logger.debug("ChangeNUmberbackGround");
            setKeyBackground(clickID, false);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Integer keyValue = keyCodeMap.get(clickID);
            if (keyValue != null) {
                pressedKeyCount--;
                cancelTimer();
                setKeyBackground(clickID, false);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Integer keyValue = keyCodeMap.get(clickID);
            final int moveX = (int) event.getRawX();
            final int moveY = (int) event.getRawY();
            final double moveLength = Math.sqrt((moveX - touchDownX) * (moveX - touchDownX)
                                                + (moveY - touchDownY) * (moveY - touchDownY));
            if (moveLength > 10) {
                scrollDelta += touchDownY - moveY;
                keyRepeating = false;
                // A vertical step of more than 20 px on a view without focus stops the key timer,
                // so dragging the keypad does not keep repeating a key.
                if (!v.hasFocus() && Math.abs(touchDownY - moveY) > 20) {
                    cancelTimer();
                }
                touchDownY = moveY;
            }
        }
        return false;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the text row keeps its space in the layout.
     */
    public void setEditTextVisibility(boolean visibility) {
        if (visibility) {
            remoteBottomView.setVisibility(View.VISIBLE);
        } else {
            remoteBottomView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Changes only the flag, with no animation or view change; hide() relies on it to decide
     * whether to run.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Shows the keypad's bottom page and records it in atTop, so scrollPage and the layout
     * listener treat the keypad as scrolled down.
     */
    public void scrollToBottom() {
        keyboardScrollView.fullScroll(View.FOCUS_DOWN);
        atTop = false;
    }

    /**
     * hide() invokes the callback's onHide() each time the shown panel closes, and skips a null
     * callback.
     */
    public void setRemoteCallback(RemoteCallback2 remoteCallback) {
        this.remoteCallback = remoteCallback;
    }

    /**
     * A value of 1 selects the active mic drawable; any other value, including 0, selects the
     * muted one.
     */
    public void setRemoteMicState(int micState) {
        int resId;
        if (micState == 1) {
            resId = R.drawable.air_presence_remote_mic;
        } else {
            resId = R.drawable.air_presence_remote_mic_mute;
        }
        setViewBackground(micButton, resId);
    }
}
