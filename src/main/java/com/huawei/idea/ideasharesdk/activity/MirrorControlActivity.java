/*
 * Shows a mirrored remote screen in a full-screen activity and lets the user drive it. onCreate
 * creates a ViERenderer SurfaceView and binds it to the native SDK by its surface index. A
 * draggable toolbar over the video sends commands (home, rollback, annotate, screen switch,
 * brightness, volume, mic, camera) through IdeaShareSdkJni or the shared IShareServiceController.
 * Remote state arrives through viewDataChanged under the numeric codes that
 * registerListenerService subscribes; each event updates the cached RemoteDeviceStatus,
 * RemoteServiceStatus or ShareAppCastAuthInfo and the matching views. The cast-permission values
 * decide which controls show, whether touch is forwarded and whether the activity closes, and
 * every finish() here is preceded by clearing the renderer surface.
 */
package com.huawei.idea.ideasharesdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.huawei.idea.ideasharesdk.R;
import com.huawei.idea.ideasharesdk.adapter.DeviceStatusAdapter;
import com.huawei.idea.ideasharesdk.dialog.CommonDialog;
import com.huawei.idea.ideasharesdk.dialog.CommonMultiButtonDialog;
import com.huawei.idea.ideasharesdk.dialog.CommonThreeButtonDialog;
import com.huawei.idea.ideasharesdk.dialog.DialogUtil;
import com.huawei.idea.ideasharesdk.dialog.WithPictureDialog;
import com.huawei.idea.ideasharesdk.interfaces.IViewDataObserver;
import com.huawei.idea.ideasharesdk.jni.IdeaShareSdkJni;
import com.huawei.idea.ideasharesdk.object.CallStatus;
import com.huawei.idea.ideasharesdk.object.CastAuth;
import com.huawei.idea.ideasharesdk.object.MirrorControlType;
import com.huawei.idea.ideasharesdk.object.RemoteDeviceCapability;
import com.huawei.idea.ideasharesdk.object.RemoteDeviceStatus;
import com.huawei.idea.ideasharesdk.object.RemoteServiceStatus;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;
import com.huawei.idea.ideasharesdk.object.ShareAppCastClientInfo;
import com.huawei.idea.ideasharesdk.sdk.Callback;
import com.huawei.idea.ideasharesdk.sdk.IShareServiceController;
import com.huawei.idea.ideasharesdk.sdk.ShareServiceController;
import com.huawei.idea.ideasharesdk.utils.LogUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteDeviceCapabilityUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteDeviceStatusUtil;
import com.huawei.idea.ideasharesdk.utils.RemoteServiceStatusUtil;
import com.huawei.idea.ideasharesdk.utils.ToastUtil;
import com.huawei.idea.ideasharesdk.utils.Utils;
import com.huawei.idea.ideasharesdk.view.ZoomLayout;
import com.huawei.uikit.hwseekbar.widget.HwSeekBar;
import com.huawei.videoengine.ViERenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives SDK events as an IViewDataObserver and handles touches as a View.OnTouchListener, so
 * one onTouch method drags the toolbar and also detects taps on its buttons.
 */
public class MirrorControlActivity extends AppCompatActivity implements IViewDataObserver,
        View.OnTouchListener {

    private static final String TAG = "MirrorControlActivity";

    /**
     * Float equality determination accuracy
     */
    private static final float EPSILON = 0.000001f;

    private IdeaShareSdkJni ideaShareSdkJni;

    private IShareServiceController shareServiceController;

    private RemoteDeviceStatus remoteDeviceStatus;

    private RemoteDeviceCapability remoteDeviceCapability;
    private RemoteServiceStatus remoteServiceStatus;

    private FrameLayout flScreen;

    /**
     * Index that ViERenderer.getIndexOfSurface returns for the renderer made in onCreate; it is
     * passed to bindRender and to setSurfaceNullFromIndex before each finish().
     */
    private int indexOfSurface;
    /**
     * Stored in landscape order, so screenHeight is always the shorter display side; onCreate,
     * onResume and onConfigurationChanged recompute both values.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * 10 dp in pixels, set in onCreate; it is the gap kept between the toolbar and the screen
     * edges, vertically as well as horizontally.
     */
    private int marginRight;

    /**
     * Toolbar and menu views found in initView; several are null-checked because events can arrive
     * before or after the views exist.
     */
    private ImageView mirrorControlStop;

    private ImageView mirrorControlCamera;
    private ImageView mirrorControlMicrophone;
    private ImageView mirrorControlBackHome;
    private ImageView mirrorControlRollback;
    private ImageView mirrorControlAnnotate;
    private ImageView mirrorControlMore;
    private ImageView mirrorControlTouch;
    private ImageView watchOnlyStop;

    private TextView screenSwitching;
    private TextView tvRestoresScreen;
    private RadioButton rbSwitchHomeScreen;
    private RadioButton rbSwitchSecondaryScreen;
    private RadioGroup rgSwitchingScreens;

    private TextView tvZoomScale;

    private HwSeekBar mirrorControlVolume;
    private HwSeekBar mirrorControlBrightness;

    private ZoomLayout mirrorControlZoomLayout;

    private RelativeLayout mirrorControlMoreAction;
    private LinearLayout llMirrorControlLeaveMeeting;
    private Button mirrorControlLeaveMeeting;

    /**
     * Each dialog is kept in a field so that the lambda passed to DialogUtil at creation can
     * dismiss that same instance.
     */
    private CommonDialog mirrorControlAuthorizeDeleted;
    private CommonDialog mirrorControlDisconnectedDialog;
    private CommonDialog multiDeviceCollaborationDialog;
    private CommonDialog mirrorControlStatusChangedDialog;
    private CommonMultiButtonDialog leaveMeetingDlg;
    private CommonMultiButtonDialog disableControlDialog;
    private CommonMultiButtonDialog mirrorControlExitDlg;
    private CommonThreeButtonDialog chairmanLeaveMeetingDlg;
    private CommonMultiButtonDialog releasingModeratorDlg;
    private CommonDialog mirrorControlServiceException;
    private CommonDialog mirrorControlNetworkAbnormal;
    private CommonDialog mirrorCloseByNetwork;

    private LinearLayout mirrorControlMenu;

    private LinearLayout menuToolbar;
    private ImageView toolbarCollapse;

    /**
     * toolbarHeight is refreshed by global layout listeners after every layout pass; toolbarWidth
     * is read when the dropdown menu expands.
     */
    private int toolbarHeight;
    private int toolbarWidth;

    /**
     * Created on the thread that builds the activity, so the runnable hides the restore-screen
     * hint on that thread; callers use removeCallbacks followed by postDelayed(5000), which
     * restarts the 5 s countdown instead of queuing a second hide.
     */
    Handler restoresScreenHandler = new Handler();
    Runnable restoresScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvRestoresScreen != null) {
                tvRestoresScreen.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the whole toolbar after 5 s without interaction; initView arms the first countdown,
     * and keepToolbarShow or a drag in onTouch pushes it back.
     */
    Handler toolbarShowChangedHandler = new Handler();
    Runnable toolbarShowChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (menuToolbar != null) {
                menuToolbar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * ZoomLayout reports pinch-zoom progress, taps that should reveal the toolbar, and a
     * two-finger hint request through these callbacks.
     */
    ZoomLayout.ScaleChangedListener scaleChangedListener = new ZoomLayout.ScaleChangedListener() {
        @Override
        public void cancelScaleChanged(int percent) {
            tvZoomScale.setVisibility(View.GONE);
            if (percent == 100) {
                tvRestoresScreen.setVisibility(View.GONE);
            } else {
                tvRestoresScreen.setVisibility(View.VISIBLE);
                restoresScreenHandler.removeCallbacks(restoresScreenRunnable);
                restoresScreenHandler.postDelayed(restoresScreenRunnable, 5000);
            }
        }

        @Override
        public void scaleChanged(int percent) {
            // During a gesture the label shows the current scale, for example 150 becomes "150%",
            // and the restore hint is hidden so the two do not overlap.
            tvZoomScale.setVisibility(View.VISIBLE);
            tvZoomScale.setText(percent + "%");
            tvRestoresScreen.setVisibility(View.GONE);
        }

        @Override
        public void toolbarIsShowChanged() {
            // A watch-only client whose mirror auth value is none of the four mirror-bearing
            // values never gets the toolbar back; with no auth info yet, the toolbar is always
            // revealed.
            if (shareAppCastAuthInfo != null && shareAppCastAuthInfo.getMirrorControlType() == MirrorControlType.PERMISSION_WATCH_ONLY
                    && shareAppCastAuthInfo.getMirrorAuthValue() != CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR && shareAppCastAuthInfo.getMirrorAuthValue() != CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR
                    && shareAppCastAuthInfo.getMirrorAuthValue() != CastAuth.AUTH_VALUE_PROJECTION_AND_MIRROR && shareAppCastAuthInfo.getMirrorAuthValue() != CastAuth.AUTH_VALUE_MIRROR) {
                return;
            }

            // Reveal the toolbar and restart its 5 s auto-hide timer.
            menuToolbar.setVisibility(View.VISIBLE);
            toolbarShowChangedHandler.removeCallbacks(toolbarShowChangeRunnable);
            toolbarShowChangedHandler.postDelayed(toolbarShowChangeRunnable, 5000);
        }

        @Override
        public void twoFingersZoom() {
            // The dialog is stored in the field before the click lambda can run, so the button
            // dismisses this instance.
            withPictureDialog = DialogUtil.withPictureDialog(MirrorControlActivity.this, R.drawable.two_finger_illustration, getString(R.string.two_fingers_zoom), v -> withPictureDialog.dismiss());
        }
    };
    private WithPictureDialog withPictureDialog;


    /**
     * Read from the launching intent in onCreate and replaced by event 100027; it gates
     * toolbarIsShowChanged and picks the exit prompt in exitMirrorControl.
     */
    private ShareAppCastAuthInfo shareAppCastAuthInfo;

    /**
     * Debounces screen switching to one accepted change per second; a change within 1000 ms of the
     * last accepted one is rejected with a toast, and the radio marked selected by the 100017
     * handler is re-checked.
     */
    RadioGroup.OnCheckedChangeListener switchingScreen = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checked) {
            // A rejected change returns before lastClickTime is updated. For example, with an
            // accepted change at t=0, a change at t=600 ms is rejected and one at t=1200 ms is
            // accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                ToastUtil.showToast(MirrorControlActivity.this, getString(R.string.many_attempts));

                // isSelected, not isChecked, records the confirmed screen: the 100017 handler sets
                // it, so it still points at the screen shown before this rejected tap.
                if (rbSwitchHomeScreen.isSelected() && !rbSwitchSecondaryScreen.isSelected()) {
                    rbSwitchHomeScreen.setChecked(true);
                } else if (rbSwitchSecondaryScreen.isSelected() && !rbSwitchHomeScreen.isSelected()) {
                    rbSwitchSecondaryScreen.setChecked(true);
                } else {
                    LogUtil.error(TAG, "switchingScreen quick click abnormal branch");
                }
                return;
            } else if (checked == R.id.rb_switch_home_screen) {
                // Only the request is sent here; the radio state and the touch button are
                // reconciled when the remote reports the new screen under 100017.
                if (remoteDeviceStatus.getScreenInfo() != null && remoteDeviceStatus.getScreenInfo().getScreen1() != null) {
                    ideaShareSdkJni.mirrorSwitchScreenAsync(remoteDeviceStatus.getScreenInfo().getScreen1().getIndex());
                }
            } else if (checked == R.id.rb_switch_secondary_screen) {
                if (remoteDeviceStatus.getScreenInfo() != null && remoteDeviceStatus.getScreenInfo().getScreen2() != null) {
                    ideaShareSdkJni.mirrorSwitchScreenAsync(remoteDeviceStatus.getScreenInfo().getScreen2().getIndex());
                }
            } else {
                LogUtil.error(TAG, "switchingScreen abnormal branch");
            }
            // Recorded for both home and secondary changes, and also for the abnormal branch.
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Only the final position is sent, when the finger lifts, so dragging the bar does not send
     * one request per step; the callback ignores the result, and events 100008 and 100022 later
     * move the bar to the remote's value.
     */
    HwSeekBar.OnSeekBarChangeListener volumeSeekBar = new HwSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(HwSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(HwSeekBar seekBar) {
            shareServiceController.setRemoteSpeakerVolume(seekBar.getProgress(), new Callback<Void>() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                }

                @Override
                public void onSuccess(Void data) {
                }
            });
        }
    };

    HwSeekBar.OnSeekBarChangeListener brightnessSeekBar = new HwSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(HwSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(HwSeekBar seekBar) {
            // Like volume, brightness is sent once on release; event 100009 later sets the bar to
            // what the remote reports.
            ideaShareSdkJni.setRemoteBrightnessAsync(seekBar.getProgress());
        }
    };

    /**
     * Shared by both drag handlers: lastX and lastY hold the previous event position for per-move
     * deltas, and beginX and beginY hold the press point that calculateMove compares with to tell
     * a tap from a drag.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float beginX = 0;
    private float beginY = 0;
    /**
     * The user's touch-control choice for the primary screen; it is restored when 100017 switches
     * the mirror back to screen 1.
     */
    private boolean isHomeScreenControlOpen = true;
    /**
     * elapsedRealtime of the last accepted screen switch, used by the one-second debounce in
     * switchingScreen.
     */
    private long lastClickTime = 0;

    private RecyclerView permissionManagerDeviceRv;
    private RelativeLayout mirrorControlPermissionManager;
    private DeviceStatusAdapter deviceStatusAdapter;
    /**
     * Latest client list from event 100028; it stays null until that event arrives and is read by
     * permissionManager for its log line.
     */
    private List<ShareAppCastClientInfo> clientList;
    private LinearLayout permissionManagerLl;
    private TextView permissionManagerDevicesNum;
    /**
     * Client whose auth value carries moderator rights, found in clientAuthChanged;
     * releasingModerator passes it to setCastAuth, and it keeps its old value (initially 0) when
     * no client matches.
     */
    private long clientId;
    /**
     * Private "ideashare_config" preferences; closeTouch keeps its first_click flag here so the
     * touch tip dialog is shown only once per install.
     */
    private SharedPreferences sharedPreferences;
    private WithPictureDialog firstClickTips;

    /**
     * Set when the first network-error exit dialog (status 420 or 417) is shown; after that,
     * statuses 417, 418, 419 and 420 show nothing, so the user sees one exit dialog and no
     * reconnect toasts.
     */
    private boolean ifErrWillExit = false;


    /**
     * True after the user turns touch control off; it stops updateMirrorControlScreen from turning
     * touch back on for single-screen status updates.
     */
    private boolean touchClose = false;

    /**
     * 投影权限变化
     */
    private void castAuthChange(ShareAppCastAuthInfo shareAppCastAuthInfo) {
        // Reached from event 100027 after the field has been replaced with the new auth info.
        handleMirrorPermission(shareAppCastAuthInfo);
    }

    /**
     * The adapter and its LinearLayoutManager are created on the first list only; later lists
     * replace the adapter data and refresh all rows. The caller passes a CopyOnWriteArrayList
     * copy.
     */
    private void clientAuthChanged(List<ShareAppCastClientInfo> clientList) {
        if (deviceStatusAdapter == null) {
            deviceStatusAdapter = new DeviceStatusAdapter(MirrorControlActivity.this, clientList);
            permissionManagerDeviceRv.setLayoutManager(new LinearLayoutManager(this));
            permissionManagerDeviceRv.setAdapter(deviceStatusAdapter);
        } else {
            deviceStatusAdapter.setData(clientList);
            deviceStatusAdapter.notifyDataSetChanged();
        }

        // If several clients hold moderator rights, the last one in the list wins.
        for (int i = 0; i < clientList.size(); i++) {
            if (clientList.get(i).getCastAuthValue() == CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR || clientList.get(i).getCastAuthValue() == CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR) {
                clientId = clientList.get(i).getClientId();
            }
        }

        // The listener is set again on each call so that position indexes the list passed in this
        // call, the same list the adapter now shows.
        deviceStatusAdapter.setOnItemClickListener(new DeviceStatusAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position, String message) {
                int castAuthValue = clientList.get(position).getCastAuthValue();
                // The adapter names the tapped control: "mirrorStatus" for the mirror toggle and
                // "shareStatus" for the share toggle; any other message does nothing.
                if (message.equals("mirrorStatus")) {
                    handleMirrorClick(view, position, castAuthValue, clientList);
                } else if (message.equals("shareStatus")) {
                    // Toggles share rights: a client whose value includes projection gets third
                    // argument 0 and any other gets 1; share clicks pass 2 as the second argument,
                    // where mirror clicks pass 0.
                    if (castAuthValue == CastAuth.AUTH_VALUE_PROJECTION || castAuthValue == CastAuth.AUTH_VALUE_PROJECTION_AND_MIRROR || castAuthValue == CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR) {
                        shareServiceController.setCastAuth(clientList.get(position).getClientId(), 2, 0);
                    } else {
                        shareServiceController.setCastAuth(clientList.get(position).getClientId(), 2, 1);
                    }
                }
            }
        });
    }

    /**
     * Three outcomes for a mirror toggle: plain mirror holders get (0, 0) at once, clients without
     * mirror get (0, 1), and moderator holders get (0, 0) only after confirming the disabling
     * dialog.
     */
    private void handleMirrorClick(View view, int position, int castAuthValue, List<ShareAppCastClientInfo> clientList) {
        if (castAuthValue == CastAuth.AUTH_VALUE_MIRROR || castAuthValue == CastAuth.AUTH_VALUE_PROJECTION_AND_MIRROR) {
            shareServiceController.setCastAuth(clientList.get(position).getClientId(), 0, 0);
        } else if (castAuthValue != CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR && castAuthValue != CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR) {
            shareServiceController.setCastAuth(clientList.get(position).getClientId(), 0, 1);
        } else {
            disableControlDialog = DialogUtil.showMultiBtnDialog(view.getContext(), getString(R.string.disabling_mirror_control), getString(R.string.cancel), getString(R.string.ok), btnCancle -> {
                disableControlDialog.dismiss();
            }, btnOk -> {
                disableControlDialog.dismiss();
                shareServiceController.setCastAuth(clientList.get(position).getClientId(), 0, 0);
            });
        }
    }

    /**
     * Applies a new cast-permission state to the UI. The control type picks the branch, the mirror
     * auth value picks the controls inside it, and either can close the activity.
     */
    private void handleMirrorPermission(ShareAppCastAuthInfo shareAppCastAuthInfo) {
        int mirrorControlType = shareAppCastAuthInfo.getMirrorControlType();
        int mirrorAuthValue = shareAppCastAuthInfo.getMirrorAuthValue();
        LogUtil.info(TAG, "castAuthChange  mirrorAuthValue: " + mirrorAuthValue);
        // Allowed or auth-required control: closeControlPermission hides the non-moderator
        // controls and exits when no mirror right remains.
        if (mirrorControlType == MirrorControlType.PERMISSION_ALLOW || mirrorControlType == MirrorControlType.PERMISSION_AUTH) {
            closeControlPermission(mirrorAuthValue);
        } else if (mirrorControlType == MirrorControlType.PERMISSION_WATCH_ONLY) {
            // Watch-only but holding moderator rights: the floating stop button is not needed and
            // touch input is forwarded.
            if (mirrorAuthValue == CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR || mirrorAuthValue == CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR) {
                watchOnlyStop.setVisibility(View.GONE);
                mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
            } else if (mirrorAuthValue == CastAuth.AUTH_VALUE_MIRROR ||
                    mirrorAuthValue == CastAuth.AUTH_VALUE_PROJECTION_AND_MIRROR) {
                watchOnlyStop.setVisibility(View.GONE);
                mirrorControlPermissionManager.setVisibility(View.GONE);
                permissionManagerLl.setVisibility(View.GONE);
                mirrorControlMoreAction.setVisibility(View.GONE);
                mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
            } else {
                watchOnlyStop.setVisibility(View.VISIBLE);
                menuToolbar.setVisibility(View.GONE);
                permissionManagerLl.setVisibility(View.GONE);
                mirrorControlMoreAction.setVisibility(View.GONE);
                mirrorControlPermissionManager.setVisibility(View.GONE);
                mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
            }
        } else if (mirrorControlType == MirrorControlType.PERMISSION_PROHIBITED) {
            // Prohibited control still keeps a granted right through isMirrorControlHasAuth;
            // without it the activity closes at once.
            if (shareAppCastAuthInfo.isMirrorControlHasAuth()) {
                closeControlPermission(mirrorAuthValue);
            } else {
                ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                finish();
            }
        }

        // Moderators, in any branch that did not finish, get the permission-manager entry and
        // request the client auth list from the controller.
        if (mirrorAuthValue == CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR || mirrorAuthValue == CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR) {
            permissionManagerLl.setVisibility(View.VISIBLE);
            shareServiceController.getCastClientAuthList();
        }
    }

    /**
     * Non-moderator values hide the permission manager and the floating stop button; a value of
     * none or projection-only leaves no mirror right, so the surface is cleared and the activity
     * ends.
     */
    private void closeControlPermission(int mirrorAuthVlue) {
        if (mirrorAuthVlue != CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR && mirrorAuthVlue != CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR) {
            mirrorControlPermissionManager.setVisibility(View.GONE);
            permissionManagerLl.setVisibility(View.GONE);
            watchOnlyStop.setVisibility(View.GONE);
        }
        if (mirrorAuthVlue == CastAuth.AUTH_VALUE_NONE || mirrorAuthVlue == CastAuth.AUTH_VALUE_PROJECTION) {
            ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
            finish();
        }
    }

    /**
     * Must run after onCreate has set flScreen, the screen size and marginRight and has loaded the
     * three status objects, because it reads all of them to set the views' initial state.
     */
    private void initView() {
        menuToolbar = findViewById(R.id.menu_toolbar);
        // Records the toolbar height after each layout pass; the listener is never removed.
        menuToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarHeight = menuToolbar.getHeight();
            }
        });
        // The toolbar is re-added to flScreen with right gravity so the margins below position it.
        flScreen.removeView(menuToolbar);
        FrameLayout.MarginLayoutParams toolParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        //设置顶部和右边间距
        if (Utils.isTabletDevice(this)) {
            // On a tablet the top margin centres the 334 dp expanded menu vertically. For example,
            // screenHeight 1600 and 334 dp = 1002 px give a top margin of (1600 - 1002) / 2 = 299
            // px. On a phone, top and right margins are both 10 dp.
            toolParams.setMargins(0, (screenHeight - Utils.dp2px(this, 334)) / 2, marginRight, 0);
        } else {
            toolParams.setMargins(0, marginRight, marginRight, 0);
        }
        flScreen.addView(menuToolbar, toolParams);

        toolbarCollapse = findViewById(R.id.toolbar_collapse);

        mirrorControlBackHome = findViewById(R.id.mirror_control_backhome);

        mirrorControlRollback = findViewById(R.id.mirror_control_rollback);

        mirrorControlMore = findViewById(R.id.mirror_control_more);

        mirrorControlStop = findViewById(R.id.mirror_control_stop);

        mirrorControlMenu = findViewById(R.id.mirror_control_menu);

        mirrorControlMicrophone = findViewById(R.id.mirror_control_microphone);

        mirrorControlCamera = findViewById(R.id.mirror_control_camera);

        mirrorControlAnnotate = findViewById(R.id.mirror_control_annotate);

        permissionManagerLl = findViewById(R.id.permission_manager_ll);

        // The annotate button is shown only when the remote reports annotation support; without
        // capability data, its layout visibility stays.
        if (remoteDeviceCapability != null) {
            LogUtil.info(TAG, "isSupportAnnotate" + remoteDeviceCapability.isIssupportannotate());
            mirrorControlAnnotate.setVisibility(remoteDeviceCapability.isIssupportannotate() ? View.VISIBLE : View.GONE);
        }

        tvZoomScale = findViewById(R.id.tv_zoom_scale);

        tvRestoresScreen = findViewById(R.id.tv_restores_screen);

        mirrorControlVolume = findViewById(R.id.mirror_control_volume);

        mirrorControlBrightness = findViewById(R.id.mirror_control_brightness);

        mirrorControlZoomLayout = findViewById(R.id.mirror_control_zoom_layout);

        mirrorControlZoomLayout.setScaleChangedListener(scaleChangedListener);

        rgSwitchingScreens = findViewById(R.id.rg_switching_screens);

        rgSwitchingScreens.setOnCheckedChangeListener(switchingScreen);

        screenSwitching = findViewById(R.id.screen_switching);

        rbSwitchHomeScreen = findViewById(R.id.rb_switch_home_screen);

        rbSwitchSecondaryScreen = findViewById(R.id.rb_switch_secondary_screen);

        mirrorControlTouch = findViewById(R.id.mirror_control_touch);

        watchOnlyStop = findViewById(R.id.watch_only_stop);

        if (remoteDeviceStatus != null) {
            mirrorControlBrightness.setProgress(remoteDeviceStatus.getBrightness());

            // A screenshot state of 1 clears FLAG_SECURE so the mirrored screen can be captured or
            // recorded; any other value sets the flag. Event 100024 applies the same rule later.
            if (remoteDeviceStatus.getScreenshotState() == 1) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            // A true mic flag shows the microphone_close icon; event 100006 updates the icon the
            // same way.
            mirrorControlMicrophone.setImageResource(remoteDeviceStatus.isMic() ? R.drawable.microphone_close : R.drawable.microphone_open);

            mirrorControlCamera.setImageResource(remoteDeviceStatus.isCamera() ? R.drawable.camera_close : R.drawable.camera_open);

            // Sets up the screen switcher, touch state and button enablement from the initial
            // status.
            updateMirrorControlScreen(remoteDeviceStatus);
        }

        // A muted speaker shows volume 0; otherwise the remote volume. This runs only when both
        // status objects were available.
        if (remoteDeviceStatus != null && remoteServiceStatus != null) {
            if (remoteServiceStatus.isSpeakerMute()) {
                mirrorControlVolume.setProgress(0);
            } else {
                mirrorControlVolume.setProgress(remoteServiceStatus.getVolume());
            }
        }

        // Maximums come from the device capability; the listeners are attached only after the
        // initial progress is set.
        if (remoteDeviceCapability != null) {
            mirrorControlVolume.setMax(remoteDeviceCapability.getMaxvolume());
            mirrorControlBrightness.setMax(remoteDeviceCapability.getMaxbrightness());
        }

        mirrorControlVolume.setOnSeekBarChangeListener(volumeSeekBar);
        mirrorControlBrightness.setOnSeekBarChangeListener(brightnessSeekBar);

        mirrorControlMoreAction = findViewById(R.id.mirror_control_more_action);

        llMirrorControlLeaveMeeting = findViewById(R.id.ll_mirror_control_leave_meeting);

        mirrorControlLeaveMeeting = findViewById(R.id.mirror_control_leave_meeting);

        mirrorControlPermissionManager = findViewById(R.id.mirror_control_permission_manager);
        permissionManagerDeviceRv = findViewById(R.id.permission_manager_device_rv);
        permissionManagerDevicesNum = findViewById(R.id.permission_manager_devices_num);

        // The leave-meeting row appears only while the call status equals CALLING; event 100016
        // keeps it in sync.
        if (remoteServiceStatus != null) {
            if (remoteServiceStatus.getCallStatus().equals(CallStatus.CALLING)) {
                llMirrorControlLeaveMeeting.setVisibility(View.VISIBLE);
            } else {
                llMirrorControlLeaveMeeting.setVisibility(View.GONE);
            }
        }
        ivExpandArrowEventHandling();
        // Starts the first 5 s auto-hide countdown for the toolbar.
        if (null != toolbarShowChangedHandler && null != toolbarShowChangeRunnable) {
            toolbarShowChangedHandler.postDelayed(toolbarShowChangeRunnable, 5000);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void ivExpandArrowEventHandling() {
        menuToolbar.setOnTouchListener(this);
        toolbarCollapse.setOnTouchListener(this);
        mirrorControlBackHome.setOnTouchListener(this);
        mirrorControlRollback.setOnTouchListener(this);
        mirrorControlAnnotate.setOnTouchListener(this);
        mirrorControlMore.setOnTouchListener(this);
        mirrorControlTouch.setOnTouchListener(this);
        mirrorControlStop.setOnTouchListener(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 获取屏幕信息
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenHeight > screenWidth) {
            screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels;
            screenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
        }

        menuToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarHeight = menuToolbar.getHeight();

            }
        });

        flScreen.removeView(menuToolbar);
        FrameLayout.MarginLayoutParams toolParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        //设置顶部和右边间距
        if (Utils.isTabletDevice(this)) {
            toolParams.setMargins(0, (screenHeight - Utils.dp2px(this, 334)) / 2, marginRight, 0);
        } else {
            toolParams.setMargins(0, marginRight, marginRight, 0);
        }
        flScreen.addView(menuToolbar, toolParams);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 沉浸式
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Draws edge to edge and hides the status and navigation bars; a swipe brings them back
        // briefly.
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Opened in private mode; closeTouch reads and writes first_click here.
        sharedPreferences = getSharedPreferences("ideashare_config", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_mirror_control);
        flScreen = findViewById(R.id.fl_screen);

        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Orders the values for landscape. For example, a 1080 x 2400 portrait display gives
        // screenHeight 1080 and screenWidth 2400.
        if (screenHeight > screenWidth) {
            screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels;
            screenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
        }


        marginRight = Utils.dp2px(this, 10);

        shareServiceController = ShareServiceController.getInstance();
        ideaShareSdkJni = ShareServiceController.getInstance().getIdeaShareSdkJni();

        // Enables hardware decoding before the renderer is created.
        ViERenderer.setSupportHardDec(true);

        // Subscribes this activity to the SDK event codes handled in viewDataChanged.
        registerListenerService();

        //创建一个SurfaceView
        SurfaceView renderer = ViERenderer.createRenderer(this);
        // After each layout, the renderer is centred in the root view. For example, a root 2400 px
        // wide with a 1920 px renderer gives x = (2400 - 1920) / 2 = 240.
        renderer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = renderer.getWidth();
                int height = renderer.getHeight();
                int leftX = (renderer.getRootView().getWidth() - width) / 2;
                int topY = (renderer.getRootView().getHeight() - height) / 2;
                renderer.setX(leftX);
                renderer.setY(topY);
            }
        });
        FrameLayout frameLayout = findViewById(R.id.surfaceview_placeholder);
        frameLayout.addView(renderer);

        // The index links this SurfaceView to the native video stream; the same index is used to
        // clear the surface on exit.
        indexOfSurface = ViERenderer.getIndexOfSurface(renderer);
        LogUtil.info(TAG, "bindRender indexOfSurface" + indexOfSurface);
        LogUtil.info(TAG, "bindRenderStatus" + ideaShareSdkJni.bindRender(indexOfSurface));

        // Snapshots held by the util classes; each may be null, and initView checks before using
        // them.
        remoteDeviceStatus = RemoteDeviceStatusUtil.getRemoteDeviceStatus();

        remoteDeviceCapability = RemoteDeviceCapabilityUtil.getRemoteDeviceCapability();

        remoteServiceStatus = RemoteServiceStatusUtil.getRemoteServiceStatus();

        initView();
        disposeOnTouchOfWatchOnlyStop();

        Intent intent = getIntent();
        if (intent != null) {
            // From Android 13 (TIRAMISU), the typed getSerializableExtra overload is used; older
            // versions cast the untyped result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                shareAppCastAuthInfo = intent.getSerializableExtra("shareAppCastAuthInfo", ShareAppCastAuthInfo.class);
            } else {
                shareAppCastAuthInfo = (ShareAppCastAuthInfo) intent.getSerializableExtra("shareAppCastAuthInfo");
            }
            if (shareAppCastAuthInfo != null) {
                handleMirrorPermission(shareAppCastAuthInfo);
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void disposeOnTouchOfWatchOnlyStop() {
        watchOnlyStop.setOnTouchListener((v, event) -> {
            if (event == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    beginX = lastX;
                    beginY = lastY;
                    // v.findViewById(v.getId()) returns v itself, so the pressed highlight is
                    // drawn on the touched button.
                    v.findViewById(v.getId()).setForeground(ContextCompat.getDrawable(this, R.drawable.toolbar_btn_foreground));
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event and truncated to whole pixels,
                    // and the stored position is truncated too, so a fraction is not carried over.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    // Translation is relative to the layout position at the right edge, so left is
                    // zero or negative. It is clamped to [-(screenWidth - marginRight - width), 10
                    // dp]; for example, 2400, 30 and 150 give a minimum of -2220.
                    float left = watchOnlyStop.getTranslationX() + dx;
                    float top = watchOnlyStop.getTranslationY() + dy;

                    //view留在屏幕内
                    if (Math.abs(left) > screenWidth - marginRight - watchOnlyStop.getWidth()) {
                        left = -(screenWidth - marginRight - watchOnlyStop.getWidth());
                    }
                    if (left > Utils.dp2px(this, 10)) {
                        left = Utils.dp2px(this, 10);
                    }
                    // On a tablet, the vertical range is shifted by the same (screenHeight - 334
                    // dp) / 2 used as the toolbar's top margin.
                    if (Utils.isTabletDevice(this)) {
                        if (top > screenHeight - watchOnlyStop.getHeight() - (screenHeight - Utils.dp2px(this, 334)) / 2) {
                            top = screenHeight - watchOnlyStop.getHeight() - (screenHeight - Utils.dp2px(this, 334)) / 2;
                        }
                        if (top < -(screenHeight - Utils.dp2px(this, 334)) / 2) {
                            top = -(screenHeight - Utils.dp2px(this, 334)) / 2;
                        }
                    } else {
                        // On a phone, a view taller than the screen is pinned at 0; otherwise top
                        // stays between -marginRight and screenHeight - height - marginRight.
                        if (screenHeight - watchOnlyStop.getHeight() < 0) {
                            top = 0;
                        } else {
                            if (top > screenHeight - watchOnlyStop.getHeight() - marginRight) {
                                top = screenHeight - watchOnlyStop.getHeight() - marginRight;
                            }
                            if (top < -marginRight) {
                                top = -marginRight;
                            }
                        }
                    }

                    // A move that clamps to no offset at all is ignored, so the view is not
                    // snapped back to its layout position.
                    if (Math.abs(left) < EPSILON && Math.abs(top) < EPSILON) {
                        return true;
                    }

                    // A move clamped exactly to the top-left limit is also ignored.
                    if (left == -(screenWidth - marginRight - watchOnlyStop.getWidth()) && top == -marginRight) {
                        return true;
                    }
                    watchOnlyStop.setTranslationX(left);
                    watchOnlyStop.setTranslationY(top);
                    break;

                case MotionEvent.ACTION_UP:
                    // Removes the pressed highlight, then decides whether the gesture was a tap.
                    ImageView ivButton = v.findViewById(v.getId());
                    ivButton.setForeground(null);

                    calculateMove(v);
                    break;

                default:
                    break;
            }
            return true;
        });
    }

    /**
     * Calculate the distance a view moves between the ACTION_DOWN
     * and ACTION_UP events. A movement less than 10 pixels will
     * be considered a user clicking on this view.
     *
     * @param view The view that the user is moving
     */
    private void calculateMove(View view) {
        // lastX and lastY are only updated on ACTION_DOWN and ACTION_MOVE, so the distance
        // measured is from the press to the last move, not to the ACTION_UP point. For example, a
        // press at (100, 100) whose last move was at (106, 95) counts as a click.
        if ((Math.abs(lastX - beginX) < 10) && (Math.abs(lastY - beginY) < 10)) {
            view.performClick();
        }
    }

    /**
     * 退出镜像控制
     */
    private void exitMirrorControl() {
        // With no auth info the value is 0; moderators see the disabling-control prompt instead of
        // the plain exit prompt. Only the OK button clears the surface and finishes, and onDestroy
        // then stops sharing.
        int mirrorAuthValue = shareAppCastAuthInfo != null ? shareAppCastAuthInfo.getMirrorAuthValue() : 0;
        String exitMirrorControl = getString(R.string.exit_mirror_control_function);
        if (mirrorAuthValue == CastAuth.AUTH_VALUE_MODERATOR_AND_MIRROR || mirrorAuthValue == CastAuth.MODERATOR_AND_PROJECTION_AND_MIRROR) {
            exitMirrorControl = getString(R.string.disabling_mirror_control);
        }
        mirrorControlExitDlg = DialogUtil.showMultiBtnDialog(this, exitMirrorControl, getString(R.string.cancel), getString(R.string.ok), btnCancle -> {
            LogUtil.info(TAG, "cancel exit mirror control.");
            mirrorControlExitDlg.dismiss();
        }, btnOk -> {
            mirrorControlExitDlg.dismiss();
            LogUtil.info(TAG, "onStopMirrorControl");
            ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
            finish();
        });
    }

    /**
     * 权限管理
     */
    public void permissionManager(View view) {
        // clientList comes from event 100028; this only shows the manager overlay whose rows
        // clientAuthChanged fills.
        LogUtil.info(TAG, "permissionManager clientList:" + clientList.size());
        mirrorControlPermissionManager.setVisibility(View.VISIBLE);
    }

    /**
     * 释放主持人
     */
    public void releasingModerator(View view) {
        // After confirmation, setCastAuth(clientId, 1, 0) is sent for the moderator client found
        // in clientAuthChanged.
        releasingModeratorDlg = DialogUtil.showMultiBtnDialog(this, getString(R.string.releasing_moderator), getString(R.string.cancel), getString(R.string.ok), btnCancle -> {
            releasingModeratorDlg.dismiss();
        }, btnOk -> {
            releasingModeratorDlg.dismiss();
            LogUtil.info(TAG, "releasingModerator");
            shareServiceController.setCastAuth(clientId, 1, 0);
        });
    }

    /**
     * 离开会议
     */
    public void mirrorControlLeaveMeeting(View view) {
        // Nothing happens until the service status is known. A chairman chooses between leaving
        // (false), releasing the chair and leaving (true), or cancel; other users confirm a plain
        // leave (false).
        if (remoteServiceStatus != null) {
            LogUtil.info(TAG, "mirrorControlLeaveMeeting" + remoteServiceStatus.isChairman());
            if (remoteServiceStatus.isChairman()) {
                String leaveMeeting = getString(R.string.leave_the_conference);
                chairmanLeaveMeetingDlg = DialogUtil.showThreeBtnDialog(MirrorControlActivity.this, leaveMeeting, (btnLeaveMeeting) -> {
                    chairmanLeaveMeetingDlg.dismiss();
                    shareServiceController.leaveConference(false, new Callback<Void>() {
                        @Override
                        public void onFailed(int errCode, String errMsg) {
                        }

                        @Override
                        public void onSuccess(Void data) {

                        }
                    });
                }, (btnReleaseModeratorAndLeaveMeeting) -> {
                    chairmanLeaveMeetingDlg.dismiss();
                    shareServiceController.leaveConference(true, new Callback<Void>() {
                        @Override
                        public void onFailed(int errCode, String errMsg) {
                        }

                        @Override
                        public void onSuccess(Void data) {

                        }
                    });
                }, (btnCancel) -> {
                    chairmanLeaveMeetingDlg.dismiss();
                });
            } else {
                String leaveMeeting = getString(R.string.leave_the_conference);
                leaveMeetingDlg = DialogUtil.showMultiBtnDialog(MirrorControlActivity.this, leaveMeeting, getString(R.string.cancel), getString(R.string.ok), btnCancle -> {
                    leaveMeetingDlg.dismiss();
                }, btnOk -> {
                    leaveMeetingDlg.dismiss();
                    shareServiceController.leaveConference(false, new Callback<Void>() {
                        @Override
                        public void onFailed(int errCode, String errMsg) {
                        }

                        @Override
                        public void onSuccess(Void data) {

                        }
                    });
                });
            }
        }
    }

    /**
     * 打开/关闭麦克风
     */
    public void mirrorControlMicrophone(View view) {
        // Requests the opposite of the cached mic flag; the cache and icon change only when the
        // remote confirms through event 100006.
        LogUtil.info(TAG, "switch microphone status:" + !remoteDeviceStatus.isMic());
        keepToolbarShow();
        shareServiceController.setRemoteMicMute(!remoteDeviceStatus.isMic(), new Callback<Void>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(Void data) {
            }
        });
    }

    /**
     * 打开/关闭摄像头
     */
    public void mirrorControlCamera(View view) {
        // Requests the opposite of the cached camera flag; event 100007 updates the cache and
        // icon.
        LogUtil.info(TAG, "switch camera status" + !remoteDeviceStatus.isCamera());
        keepToolbarShow();
        shareServiceController.setRemoteCameraMute(!remoteDeviceStatus.isCamera(), new Callback<Void>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(Void data) {
            }
        });
    }

    /**
     * 恢复屏幕
     */
    public void restoresScreen(View view) {
        // Resets the zoom to its default and hides the hint at once, without waiting for its
        // timer.
        if (mirrorControlZoomLayout != null) {
            mirrorControlZoomLayout.mirrorControlRestoresScreen();
            tvRestoresScreen.setVisibility(View.GONE);
        }
    }

    /**
     * 停止镜像
     */
    public void onStopMirrorControl(View view) {
        // Both stop buttons share the same confirmation flow.
        exitMirrorControl();
    }

    /**
     * watch only 停止镜像
     */
    public void watchOnlyStop(View view) {
        exitMirrorControl();
    }

    /**
     * 隐藏更多菜单和权限管理
     */
    public void zlMirrorControl(View view) {
        // Tapping the mirror area closes the more menu and shows the toolbar again, and it always
        // closes the permission-manager overlay.
        if (mirrorControlMoreAction != null && mirrorControlMoreAction.getVisibility() == View.VISIBLE) {
            mirrorControlMoreAction.setVisibility(View.GONE);
            if (menuToolbar != null) {
                menuToolbar.setVisibility(View.VISIBLE);
            }
        }
        if (mirrorControlPermissionManager != null) {
            mirrorControlPermissionManager.setVisibility(View.GONE);
        }
    }

    /**
     * 展示隐藏镜像控制区
     */
    public void openDropdownMenu(View view) {
        // Expanding shifts the toolbar horizontally so it stays in view. With marginRight 30: past
        // the right limit, translationX is set to 30; with x below 15, it shifts by 45; otherwise
        // by 30. Collapsing shifts it back by 30.
        if (mirrorControlMenu.getVisibility() == View.GONE) {
            mirrorControlMenu.setVisibility(View.VISIBLE);
            toolbarCollapse.setImageResource(R.drawable.collapse_arrow);
            toolbarWidth = menuToolbar.getWidth();
            if (menuToolbar.getX() > screenWidth - toolbarWidth - marginRight) {
                menuToolbar.setTranslationX(marginRight);
            } else if (menuToolbar.getX() < marginRight / 2) {
                menuToolbar.setTranslationX(menuToolbar.getTranslationX() + marginRight + marginRight / 2);
            } else {
                menuToolbar.setTranslationX(menuToolbar.getTranslationX() + marginRight);
            }
            // Expanded menu height used to centre the menu vertically on tablets, matching the
            // margin set in initView.
            int toolbarExpandHeight = Utils.dp2px(this, 334);
            if (Utils.isTabletDevice(this)) {
                // Once the expanded toolbar is laid out, it is moved up if its bottom would pass
                // the screen edge; these listeners are added on each expand and never removed.
                menuToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        toolbarHeight = menuToolbar.getHeight();
                        if (menuToolbar.getY() > screenHeight - toolbarHeight - marginRight) {
                            menuToolbar.setTranslationY(screenHeight - toolbarHeight - (screenHeight - toolbarExpandHeight) / 2);
                        }
                    }
                });
            } else {
                menuToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        toolbarHeight = menuToolbar.getHeight();
                        // On a phone, a toolbar taller than the screen is pinned to the top;
                        // otherwise its bottom is kept marginRight above the screen edge.
                        if (screenHeight - toolbarHeight < 0) {
                            menuToolbar.setTranslationY(0);
                        } else if (menuToolbar.getY() > screenHeight - toolbarHeight - marginRight) {
                            menuToolbar.setTranslationY(screenHeight - toolbarHeight - marginRight);
                        }
                    }
                });
            }
        } else {
            mirrorControlMenu.setVisibility(View.GONE);
            toolbarCollapse.setImageResource(R.drawable.expand_arrow);
            menuToolbar.setTranslationX(menuToolbar.getTranslationX() - marginRight);
        }
    }

    /**
     * 显示更多菜单
     */
    public void mirrorControlMore(View view) {
        // The more menu replaces the toolbar; zlMirrorControl brings the toolbar back.
        menuToolbar.setVisibility(View.GONE);
        mirrorControlMoreAction.setVisibility(View.VISIBLE);
    }

    /**
     * 开启/关闭触控
     */
    public void mirrorControlTouch(View view) {
        // With one screen, the button toggles touch forwarding; with two, it works only while
        // screen 1 is mirrored, because the 100017 handler disables the button on the secondary
        // screen.
        if (remoteDeviceStatus == null) {
            return;
        }
        if (remoteDeviceStatus.getScreenInfo().getScreenNum() == 1) {
            if (mirrorControlZoomLayout.getMirrorControlTouchStatus()) {
                closeTouch();
            } else {
                mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_open);
                mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
                isHomeScreenControlOpen = true;
                touchClose = false;
                ToastUtil.showToast(this, getString(R.string.touch_control_enabled));
            }
        } else {
            if (remoteDeviceStatus.getScreenInfo().getMirrorProjectScreen() == remoteDeviceStatus.getScreenInfo().getScreen1().getIndex()) {
                if (mirrorControlZoomLayout.getMirrorControlTouchStatus()) {
                    closeTouch();
                } else {
                    touchClose = false;
                    mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_open);
                    mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
                    isHomeScreenControlOpen = true;
                    ToastUtil.showToast(this, getString(R.string.touch_control_enabled));
                }
            } else {
                LogUtil.error(TAG, "mirrorControlTouch abnormal branch");
            }
        }

    }

    /**
     * On the first ever close, the flag is saved at once and touch is turned off only when the tip
     * dialog's button is pressed; on later closes it is turned off immediately. Either way
     * touchClose stops single-screen updates from reopening it.
     */
    private void closeTouch() {
        if (sharedPreferences.getBoolean("first_click", true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("first_click", false);
            editor.apply();
            firstClickTips = DialogUtil.withPictureDialog(this, R.drawable.touch_click_tips, getString(R.string.only_side_control), v -> {
                firstClickTips.dismiss();
                mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_close);
                isHomeScreenControlOpen = false;
                touchClose = true;
                mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
                mirrorControlTouch.getBackground().setAlpha(255);
                ToastUtil.showToast(this, getString(R.string.touch_control_disabled));
            });
        } else {
            mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_close);
            isHomeScreenControlOpen = false;
            touchClose = true;
            mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
            mirrorControlTouch.getBackground().setAlpha(255);
            ToastUtil.showToast(this, getString(R.string.touch_control_disabled));
        }
    }

    /**
     * 更多功能中的批注
     */
    public void mirrorControlAnnotate(View view) {
        // Each remote command restarts the hide timers so the toolbar stays visible while in use.
        keepToolbarShow();
        ideaShareSdkJni.mirrorAnnotationAsync();
    }

    /**
     * 首页
     */
    public void mirrorControlBackHome(View view) {
        keepToolbarShow();
        ideaShareSdkJni.mirrorBackHomePageAsync();
    }

    /**
     * 返回上一页
     */
    public void mirrorControlRollback(View view) {
        keepToolbarShow();
        ideaShareSdkJni.mirrorRollbackAsync();
    }

    /**
     * 退出权限管理
     */
    public void exitPermissionManager(View view) {
        // Hides the overlay opened by permissionManager.
        mirrorControlPermissionManager.setVisibility(View.GONE);
    }

    /**
     * 获取屏幕信息
     */
    @Override
    public void onResume() {
        // Refreshes the landscape-ordered screen size, which the drag clamps and toolbar placement
        // read.
        super.onResume();
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (screenHeight > screenWidth) {
            screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels;
            screenWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtil.info(TAG, "onRestart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        unRegisterListenService();
        if (null != restoresScreenHandler) {
            restoresScreenHandler.removeCallbacksAndMessages(null);
        }
        if (null != toolbarShowChangedHandler) {
            toolbarShowChangedHandler.removeCallbacksAndMessages(null);
        }
        // On success the surface is cleared and code 100033 is sent through noticeDataChange; a
        // failure is ignored.
        shareServiceController.stopReverseShareing(new Callback<Void>() {
            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(Void data) {
                LogUtil.info(TAG, "onStopMirrorControl success");
                ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                ideaShareSdkJni.noticeDataChange(100033, null);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                beginX = lastX;
                beginY = lastY;
                keepToolbarShow();
                // Only the six action buttons get the pressed foreground; the toolbar body and
                // collapse arrow do not.
                if (v.getId() == R.id.mirror_control_backhome || v.getId() == R.id.mirror_control_rollback || v.getId() == R.id.mirror_control_annotate || v.getId() == R.id.mirror_control_more || v.getId() == R.id.mirror_control_touch || v.getId() == R.id.mirror_control_stop) {
                    ImageView ivButton = v.findViewById(v.getId());
                    ivButton.setForeground(ContextCompat.getDrawable(this, R.drawable.toolbar_btn_foreground));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While dragging, both 5 s timers restart so the toolbar does not vanish under the
                // finger.
                if (null != toolbarShowChangedHandler && null != toolbarShowChangeRunnable) {
                    toolbarShowChangedHandler.removeCallbacks(toolbarShowChangeRunnable);
                    toolbarShowChangedHandler.postDelayed(toolbarShowChangeRunnable, 5000);
                }
                if (null != restoresScreenHandler && null != restoresScreenRunnable) {
                    restoresScreenHandler.removeCallbacks(restoresScreenRunnable);
                    restoresScreenHandler.postDelayed(restoresScreenRunnable, 5000);
                }
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // Uses the same clamping as the watch-only drag, applied to menuToolbar; for
                // example, screenWidth 2400, marginRight 30 and a 120 px wide toolbar allow
                // translationX from -2250 to 10 dp.
                float left = menuToolbar.getTranslationX() + dx;
                float top = menuToolbar.getTranslationY() + dy;

                //view留在屏幕内
                if (Math.abs(left) > screenWidth - marginRight - menuToolbar.getWidth()) {
                    left = -(screenWidth - marginRight - menuToolbar.getWidth());
                }
                if (left > Utils.dp2px(this, 10)) {
                    left = Utils.dp2px(this, 10);
                }
                if (Utils.isTabletDevice(this)) {
                    if (top > screenHeight - menuToolbar.getHeight() - (screenHeight - Utils.dp2px(this, 334)) / 2) {
                        top = screenHeight - menuToolbar.getHeight() - (screenHeight - Utils.dp2px(this, 334)) / 2;
                    }
                    if (top < -(screenHeight - Utils.dp2px(this, 334)) / 2) {
                        top = -(screenHeight - Utils.dp2px(this, 334)) / 2;
                    }
                } else {
                    if (screenHeight - menuToolbar.getHeight() < 0) {
                        top = 0;
                    } else {
                        if (top > screenHeight - menuToolbar.getHeight() - marginRight) {
                            top = screenHeight - menuToolbar.getHeight() - marginRight;
                        }
                        if (top < -marginRight) {
                            top = -marginRight;
                        }
                    }
                }

                if (Math.abs(left) < EPSILON && Math.abs(top) < EPSILON) {
                    return true;
                }

                // A position clamped exactly to the top-left limit is ignored, as in the
                // watch-only drag.
                if (left == -(screenWidth - marginRight - menuToolbar.getWidth()) && top == -marginRight) {
                    return true;
                }
                menuToolbar.setTranslationX(left);
                menuToolbar.setTranslationY(top);
                break;

            case MotionEvent.ACTION_UP:
                if (v.getId() == R.id.mirror_control_backhome || v.getId() == R.id.mirror_control_rollback || v.getId() == R.id.mirror_control_annotate || v.getId() == R.id.mirror_control_more || v.getId() == R.id.mirror_control_touch || v.getId() == R.id.mirror_control_stop) {
                    ImageView ivButton = v.findViewById(v.getId());
                    ivButton.setForeground(null);
                }
                // For a press that did not move more than 10 px, the touched view's click is
                // performed.
                calculateMove(v);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void registerListenerService() {
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100005, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100006, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100007, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100008, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100009, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100010, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100011, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100013, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100015, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100016, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100017, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100018, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100022, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100023, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100024, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100027, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100028, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100029, this);
        ShareServiceController.getInstance().getIdeaShareSdkJni().registerObserver(100032, this);
    }

    @Override
    public void unRegisterListenService() {
        // Removes this observer from every code in one call.
        ShareServiceController.getInstance().getIdeaShareSdkJni().unRegisterDataChangeListenerObj(this);
    }

    @Override
    public void viewDataChanged(int what, Object obj) {
        switch (what) {
            case 100005:
                // A full status replaces the cache and refreshes the screen switcher, touch state
                // and button enablement.
                if (obj instanceof RemoteDeviceStatus) {
                    remoteDeviceStatus = (RemoteDeviceStatus) obj;
                    updateMirrorControlScreen(remoteDeviceStatus);
                }
                break;

            case 100007:
                // Updates the cached flag first so the next camera tap requests the opposite
                // state.
                boolean camera = (boolean) obj;
                if (mirrorControlCamera != null && remoteDeviceStatus != null) {
                    remoteDeviceStatus.setCamera(camera);
                    mirrorControlCamera.setImageResource(remoteDeviceStatus.isCamera() ? R.drawable.camera_close : R.drawable.camera_open);
                }
                break;

            case 100006:
                boolean mic = (boolean) obj;
                LogUtil.info(TAG, "IDEASHARE_MIRROR_CONTROL_MIC_NOTIFY " + mic);
                if (mirrorControlMicrophone != null && remoteDeviceStatus != null) {
                    remoteDeviceStatus.setMic(mic);
                    mirrorControlMicrophone.setImageResource(mic ? R.drawable.microphone_close : R.drawable.microphone_open);
                }
                break;

            case 100008:
                // Volume moves the bar directly; mute is handled under 100022.
                int volume = (int) obj;
                if (mirrorControlVolume != null) {
                    mirrorControlVolume.setProgress(volume);
                }
                break;

            case 100009:
                if (obj instanceof String) {
                    // Brightness arrives as a decimal string and is parsed before updating the
                    // bar.
                    int brightness = Integer.parseInt((String) obj);
                    if (mirrorControlBrightness != null) {
                        mirrorControlBrightness.setProgress(brightness);
                    }
                }
                break;

            case 100010:
                LogUtil.info(TAG, "mirrorControlDisconnect ");
                // Shows an acknowledgement dialog; the activity stays open until the user presses
                // its button.
                mirrorControlDisconnectedDialog = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.mirror_control_canceled), getString(R.string.set_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mirrorControlDisconnectedDialog.dismiss();
                        ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                        finish();
                    }
                });
                break;

            case 100011:
                multiDeviceCollaborationDialog = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.multi_device_not_enabled), getString(R.string.set_ok), v -> {
                    multiDeviceCollaborationDialog.dismiss();
                    ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                    finish();
                });
                break;

            case 100013:
                int mirrorControlStatus = (Integer) obj;
                LogUtil.info(TAG, "IDEASHARE_MIRROR_CONTROL_STATUS_CHANGED_NOTIFY mirrorControlStatus" + mirrorControlStatus);
                // 412, 421 and 428 each show an exit dialog. 418 and 419 show reconnect toasts,
                // and the first 420 or 417 shows a network-error exit dialog and sets
                // ifErrWillExit, which then silences 417 through 420. Any other status is only
                // logged.
                if (mirrorControlStatus == 412) {
                    mirrorControlStatusChangedDialog = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.endpoint_sleep_mirroring_stopped), getString(R.string.set_ok), v -> {
                        mirrorControlStatusChangedDialog.dismiss();
                        ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                        finish();
                    });
                } else if (mirrorControlStatus == 418 && !ifErrWillExit) {
                    ToastUtil.showToast(this, getString(R.string.mirroring_reconnecting));
                } else if (mirrorControlStatus == 419 && !ifErrWillExit) {
                    ToastUtil.showToast(this, getString(R.string.mirroring_network_reconnecting));
                } else if ((mirrorControlStatus == 420 || mirrorControlStatus == 417) && !ifErrWillExit) {
                    ifErrWillExit = true;
                    mirrorControlNetworkAbnormal = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.network_error_mirroring_stopped), getString(R.string.set_ok), v -> {
                        mirrorControlNetworkAbnormal.dismiss();
                        ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                        finish();
                    });
                } else if (mirrorControlStatus == 421) {
                    mirrorControlServiceException = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.mirroring_disconnected), getString(R.string.set_ok), v -> {
                        mirrorControlServiceException.dismiss();
                        ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                        finish();
                    });
                } else if(mirrorControlStatus == 428){
                    mirrorCloseByNetwork = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.mirror_control_disconnect_by_network), getString(R.string.set_ok), v -> {
                        mirrorCloseByNetwork.dismiss();
                        ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                        finish();
                    });
                } else {
                    LogUtil.error(TAG, "mirror control status changed notify abnormal branch");
                }
                break;

            case 100027:
                LogUtil.info(TAG, "MIRROR_CONTROL_AUTHORIZE_CHANGED: ");
                if (obj instanceof ShareAppCastAuthInfo) {
                    // Stores the new auth info so toolbarIsShowChanged and exitMirrorControl see
                    // it, then re-applies the permission UI.
                    shareAppCastAuthInfo = (ShareAppCastAuthInfo) obj;
                    castAuthChange(shareAppCastAuthInfo);
                }

                break;

            case 100015:
                // Updates the chairman flag that decides which leave dialog
                // mirrorControlLeaveMeeting shows.
                boolean isChairman = (boolean) obj;
                if (remoteServiceStatus != null) {
                    remoteServiceStatus.setChairman(isChairman);
                }
                break;

            case 100028:
                LogUtil.info(TAG, "MIRROR_CONTROL_CLIENT_AUTHORIZE_CHANGED: ");
                // The raw list sets the device count and is kept for permissionManager; the
                // adapter gets a CopyOnWriteArrayList copy.
                clientList = (List<ShareAppCastClientInfo>) obj;
                permissionManagerDevicesNum.setText(String.valueOf(clientList.size()));
                clientAuthChanged(new CopyOnWriteArrayList<>(clientList));
                break;

            // Clears the surface and closes immediately, without a dialog.
            case 100029:
                ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                finish();
                break;

            case 100016:
                if (obj instanceof CallStatus) {
                    CallStatus callStatus = (CallStatus) obj;
                    if (callStatus.equals(CallStatus.CALLING)) {
                        llMirrorControlLeaveMeeting.setVisibility(View.VISIBLE);
                    } else {
                        llMirrorControlLeaveMeeting.setVisibility(View.GONE);
                    }
                }
                break;

            case 100017:
                if (obj instanceof String) {
                    String indexOfScreen = (String) obj;
                    // The new mirrored screen index is stored in the cache, then the radios, touch
                    // button and toast follow it; setSelected marks the screen that the
                    // switchingScreen debounce restores.
                    int index = Integer.parseInt(indexOfScreen);
                    remoteDeviceStatus.getScreenInfo().setMirrorProjectScreen(index);
                    if (index == remoteDeviceStatus.getScreenInfo().getScreen1().getIndex()) {
                        rbSwitchHomeScreen.setChecked(true);
                        rbSwitchHomeScreen.setSelected(true);
                        rbSwitchSecondaryScreen.setSelected(false);
                        // Back on screen 1, the touch button is fully opaque and enabled, and
                        // touch is restored from isHomeScreenControlOpen.
                        mirrorControlTouch.getBackground().setAlpha(255);
                        mirrorControlTouch.setEnabled(true);
                        if (isHomeScreenControlOpen) {
                            mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_open);
                            mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
                            ToastUtil.showToast(this, getString(R.string.primary_screen_displayed_enabled));
                        } else {
                            mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_close);
                            mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
                            ToastUtil.showToast(this, getString(R.string.primary_screen_displayed));
                        }
                    } else {
                        rbSwitchSecondaryScreen.setChecked(true);
                        rbSwitchSecondaryScreen.setSelected(true);
                        rbSwitchHomeScreen.setSelected(false);
                        // On any other screen, touch is off and the button is disabled and dimmed
                        // to alpha 102 of 255, about 40 percent.
                        mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_close);
                        mirrorControlTouch.getBackground().setAlpha(102);
                        mirrorControlTouch.setEnabled(false);
                        mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
                        if (isHomeScreenControlOpen) {
                            ToastUtil.showToast(this, getString(R.string.secondary_screen_displayed_disabled));
                        } else {
                            ToastUtil.showToast(this, getString(R.string.secondary_screen_displayed));
                        }
                    }
                }
                break;

            case 100018:
                mirrorControlAuthorizeDeleted = DialogUtil.showSingleBtnDialog(MirrorControlActivity.this, getString(R.string.authorization_canceled), getString(R.string.set_ok), v -> {
                    mirrorControlAuthorizeDeleted.dismiss();
                    ViERenderer.setSurfaceNullFromIndex(indexOfSurface);
                    finish();
                });
                break;

            case 100022:
                if (obj instanceof RemoteServiceStatus) {
                    remoteServiceStatus = (RemoteServiceStatus) obj;
                    // A muted speaker shows 0 on the bar; otherwise the reported volume.
                    if (remoteServiceStatus.isSpeakerMute()) {
                        mirrorControlVolume.setProgress(0);
                    } else {
                        mirrorControlVolume.setProgress(remoteServiceStatus.getVolume());
                    }
                }
                break;

            case 100023:
                if (obj instanceof String) {
                    // State 1 enables the annotate button at full opacity; any other value
                    // disables it and dims it to alpha 102, the same rule as
                    // updateMirrorControlScreen.
                    int annotationState = Integer.parseInt((String) obj);
                    LogUtil.info(TAG, "annotationState: " + annotationState);
                    remoteDeviceStatus.setAnnotationState(annotationState);
                    if (annotationState == 1) {
                        mirrorControlAnnotate.setEnabled(true);
                        mirrorControlAnnotate.getDrawable().setAlpha(255);

                    } else {
                        mirrorControlAnnotate.setEnabled(false);
                        mirrorControlAnnotate.getDrawable().setAlpha(102);
                    }
                } else {
                    // obj 不是字符串
                    LogUtil.error(TAG, "obj is not a String, cannot parse to annotationState.");
                }
                break;

            case 100024:
                if (obj instanceof String) {
                    // Same rule as initView: 1 allows screenshots, anything else sets FLAG_SECURE.
                    int screenShotState = Integer.parseInt((String) obj); // 将字符串转换为整数
                    LogUtil.info(TAG, "screenShotState: " + screenShotState);
                    if (screenShotState == 1) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                } else {
                    // obj 不是字符串
                    LogUtil.error(TAG, "Expected a String but received a different type.");
                }
                break;
            case 100032:
                if (obj instanceof RemoteDeviceStatus) {
                    // This local status shadows the field, so only the home and rollback buttons
                    // are updated; the cached remoteDeviceStatus is left as it is.
                    RemoteDeviceStatus remoteDeviceStatus = (RemoteDeviceStatus) obj;
                    LogUtil.info(TAG, "MirrorToolbarStatus " + remoteDeviceStatus.getHomePageState() + " " +
                            "" + remoteDeviceStatus.getRollbackState());
                    if (remoteDeviceStatus.getHomePageState() == 1) {
                        mirrorControlBackHome.setEnabled(true);
                        mirrorControlBackHome.getDrawable().setAlpha(255);
                    } else {
                        mirrorControlBackHome.setEnabled(false);
                        mirrorControlBackHome.getDrawable().setAlpha(102);
                    }
                    if (remoteDeviceStatus.getRollbackState() == 1) {
                        mirrorControlRollback.setEnabled(true);
                        mirrorControlRollback.getDrawable().setAlpha(255);
                    } else {
                        mirrorControlRollback.setEnabled(false);
                        mirrorControlRollback.getDrawable().setAlpha(102);
                    }
                } else {
                    // obj 不是 RemoteDeviceStatus
                    LogUtil.error(TAG, "obj is not a RemoteDeviceStatus, cannot parse to RemoteDeviceStatus.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the 5 s countdowns for both the toolbar hide and the restore-hint hide.
     */
    private void keepToolbarShow() {
        if (null != toolbarShowChangedHandler && null != toolbarShowChangeRunnable) {
            toolbarShowChangedHandler.removeCallbacks(toolbarShowChangeRunnable);
            toolbarShowChangedHandler.postDelayed(toolbarShowChangeRunnable, 5000);
        }
        if (null != restoresScreenHandler && null != restoresScreenRunnable) {
            restoresScreenHandler.removeCallbacks(restoresScreenRunnable);
            restoresScreenHandler.postDelayed(restoresScreenRunnable, 5000);
        }
    }

    /**
     * With exactly two screens, the switcher is shown and follows the mirrored screen, with touch
     * off and dimmed on the secondary one. Any other count hides the switcher and re-enables the
     * touch button, turning touch on unless touchClose is set. A state of 1 enables annotate, home
     * and rollback; any other value disables and dims them.
     */
    public void updateMirrorControlScreen(RemoteDeviceStatus remoteDeviceStatus) {
        if (remoteDeviceStatus.getScreenInfo() != null) {
            if (remoteDeviceStatus.getScreenInfo().getScreenNum() == 2) {
                rgSwitchingScreens.setVisibility(View.VISIBLE);
                screenSwitching.setVisibility(View.VISIBLE);
                if (remoteDeviceStatus.getScreenInfo().getMirrorProjectScreen() == remoteDeviceStatus.getScreenInfo().getScreen1().getIndex()) {
                    rbSwitchHomeScreen.setChecked(true);
                } else {
                    rbSwitchSecondaryScreen.setChecked(true);
                    mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_close);
                    mirrorControlZoomLayout.setMirrorControlTouchStatus(false);
                    mirrorControlTouch.getBackground().setAlpha(102);
                }
            } else {
                rgSwitchingScreens.setVisibility(View.GONE);
                screenSwitching.setVisibility(View.GONE);
                mirrorControlTouch.getBackground().setAlpha(255);
                mirrorControlTouch.setEnabled(true);
                if (!touchClose) {
                    mirrorControlTouch.setBackgroundResource(R.drawable.touch_control_open);
                    mirrorControlZoomLayout.setMirrorControlTouchStatus(true);
                }
            }
        }
        if (mirrorControlAnnotate != null) {
            if (remoteDeviceStatus.getAnnotationState() == 1) {
                mirrorControlAnnotate.setEnabled(true);
                mirrorControlAnnotate.getDrawable().setAlpha(255);

            } else {
                mirrorControlAnnotate.setEnabled(false);
                mirrorControlAnnotate.getDrawable().setAlpha(102);
            }
        }
        if (mirrorControlBackHome != null) {
            if (remoteDeviceStatus.getHomePageState() == 1) {
                mirrorControlBackHome.setEnabled(true);
                mirrorControlBackHome.getDrawable().setAlpha(255);
            } else {
                mirrorControlBackHome.setEnabled(false);
                mirrorControlBackHome.getDrawable().setAlpha(102);
            }
        }
        if (mirrorControlRollback != null) {
            if (remoteDeviceStatus.getRollbackState() == 1) {
                mirrorControlRollback.setEnabled(true);
                mirrorControlRollback.getDrawable().setAlpha(255);

            } else {
                mirrorControlRollback.setEnabled(false);
                mirrorControlRollback.getDrawable().setAlpha(102);
            }
        }
    }
}
