/*
 * Main screen: reads a projection code, asks ConnectionLauncher to connect, and follows the link
 * through connect responses (event 100019) and conference events (100027, 100028) that arrive
 * through onEvent. Sharing starts only after the system screen-capture consent returns. It then
 * starts the notification and audio capture services and binds AirScreenShareService. State is
 * split between the AppConfig singleton (connected, connecting, sharing, media projection) and
 * this screen's own flags, and updateViews derives the status text and buttons from both.
 * Call-state changes are passed on to the conference screen by local broadcasts.
 */
package com.huawei.ideashare.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.model.ConnectResponse;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.service.AirScreenShareService;
import com.huawei.ideashare.service.AudioCaptureService;
import com.huawei.ideashare.service.NotificationService;
import com.huawei.ideashare.util.ConnectionLauncher;

import ralbelor.object.ConfCtrlCMD;

/**
 * The main screen: connects to an IdeaHub by its projection code, shares the screen, and leads to every other
 * screen.
 */
public class IdeaShareMainActivity extends IdeaShareBaseActivity implements View.OnClickListener, PresenceCallback {
    public static boolean isDataTokenRequest;

    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;

    /**
     * Value of callState while the hub is in a call; 0 means no call. The remote button shows only
     * at this value, and it is handed to IdeaShareRemoteActivity and broadcast as is.
     */
    private static final int CALL_STATE_CONNECTED = 2;

    private static final int MAX_VOLUME = 21;

    /**
     * Extra key and value a notification intent carries to ask for the share to stop;
     * handleNotificationAction compares against both.
     */
    private static final String ACTION_TYPE = "MediaCaptureService.actionType";

    private static final String ACTION_STOP_SCREEN_CAPTURE = "MediaCaptureService.stopScreenCapture";

    private TextView stateText;

    private EditText codeEdit;

    private View connectButton;

    private View disconnectButton;

    private View shareButton;

    private View stopShareButton;

    private View remoteButton;

    /**
     * Set only when a non-success response arrives while awaitingConnect is set and no link was
     * up. It is shown only when AppConfig is neither sharing, connected nor connecting.
     */
    private boolean connectFailed;

    /**
     * Tells a failed first attempt apart from losing a link that was already up when a 100019
     * response arrives.
     */
    private boolean awaitingConnect;

    /**
     * Once set, any later non-success 100019 response is handled as link loss.
     */
    private boolean linkUp;

    private int callState;

    /**
     * Holds bindService's result, so unbindService runs only for a real binding; unbinding a
     * connection that is not bound throws IllegalArgumentException.
     */
    private boolean shareServiceBound;

    /**
     * Null until onServiceConnected and again after stopSharing; moveToFront does nothing while it
     * is null.
     */
    private Messenger shareServiceMessenger;

    private final ServiceConnection shareServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            shareServiceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareServiceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first install, sends the user to the privacy screen and finishes before
        // setContentView. The views stay null then, which is why onResume checks isFinishing and
        // onDestroy checks stateText.
        if (getSharedPreferences("firstInstallApp", Context.MODE_PRIVATE).getBoolean("firstInstall", true)) {
            startActivity(new Intent(this, IdeaSharePrivacyStateActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.ideashare_main_layout);
        stateText = findViewById(R.id.ideashare_main_state);
        codeEdit = findViewById(R.id.ideashare_main_code);
        connectButton = findViewById(R.id.ideashare_main_connect);
        disconnectButton = findViewById(R.id.ideashare_main_disconnect);
        shareButton = findViewById(R.id.ideashare_main_share);
        stopShareButton = findViewById(R.id.ideashare_main_stop_share);
        remoteButton = findViewById(R.id.ideashare_main_remote);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        stopShareButton.setOnClickListener(this);
        remoteButton.setOnClickListener(this);
        findViewById(R.id.ideashare_main_more).setOnClickListener(this);
        findViewById(R.id.ideashare_main_help).setOnClickListener(this);
        // Seeds the local flags from AppConfig so that a re-created screen still classifies the
        // next connect response correctly.
        linkUp = AppConfig.getInstance().connected;
        awaitingConnect = AppConfig.getInstance().connecting;
        registerCallback();
        handleNotificationAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest notification intent.
        setIntent(intent);
        handleNotificationAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            updateViews();
        }
    }

    @Override
    protected void onDestroy() {
        // stateText is null only after the early first-install return, when registerCallback never
        // ran.
        if (stateText != null) {
            unregisterCallback();
        }
        super.onDestroy();
    }

    // The sharing notification's buttons: "open app" only shows this screen, "stop transmission" ends the share
    private void handleNotificationAction(Intent intent) {
        if (intent != null && ACTION_STOP_SCREEN_CAPTURE.equals(intent.getStringExtra(ACTION_TYPE))) {
            stopSharing();
        }
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ideashare_main_connect) {
            connect();
        } else if (id == R.id.ideashare_main_disconnect) {
            disconnect();
        } else if (id == R.id.ideashare_main_share) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The consent answer returns through onActivityResult under
            // REQUEST_CODE_SCREEN_CAPTURE.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
        } else if (id == R.id.ideashare_main_stop_share) {
            stopSharing();
        } else if (id == R.id.ideashare_main_remote) {
            Intent intent = new Intent(this, IdeaShareRemoteActivity.class);
            intent.putExtra("callState", callState);
            intent.putExtra("mIsStandard", AppConfig.getInstance().deviceType);
            intent.putExtra("maxVolume", MAX_VOLUME);
            startActivity(intent);
        } else if (id == R.id.ideashare_main_more) {
            startActivity(new Intent(this, MoreMenuActivity.class));
        } else if (id == R.id.ideashare_main_help) {
            startActivity(new Intent(this, GuideHelpMenuActivity.class));
        }
    }

    private void connect() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToastOnUiThread(getString(R.string.ideashare_main_enter_code));
            return;
        }
        Logger.info("connect to projection code");
        // Clears a previous failure and marks an attempt in progress, so the coming 100019
        // response counts as this attempt's result.
        connectFailed = false;
        awaitingConnect = true;
        ConnectionLauncher.getInstance().launch(this, code, ConfigManager.getInstance().getConnectType());
        updateViews();
    }

    private void disconnect() {
        Logger.info("disconnect");
        // Stops the capture and its services before the link is dropped.
        stopSharing();
        ConnectionLauncher.getInstance().disconnect();
        onLinkDown();
    }

    // The hub is gone: the conference screen closes with it
    private void onLinkDown() {
        // Clears both the shared and local link flags. callState 0 hides the remote button, and
        // the broadcast closes any open conference screen.
        AppConfig.getInstance().connected = false;
        AppConfig.getInstance().connecting = false;
        linkUp = false;
        awaitingConnect = false;
        callState = 0;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("IdeaShareRemoteActivity.finish"));
        updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent or another request starts nothing.
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        Logger.info("start sharing");
        AppConfig.getInstance().setSharing(true);
        // The notification service receives the consent result code and data, from which a
        // MediaProjection can be made; stopSharing later stops whatever projection AppConfig
        // holds.
        Intent service = new Intent(this, NotificationService.class);
        service.setAction(NotificationService.ACTION_CREATE_MEDIA_PROJECTION);
        service.putExtra("resultCode", resultCode);
        service.putExtra("resultData", data);
        startService(service);
        AudioCaptureService.createCaptureService();
        AudioCaptureService.startCaptureService();
        shareServiceBound = bindService(new Intent(this, AirScreenShareService.class), shareServiceConnection,
            Context.BIND_AUTO_CREATE);
        updateViews();
    }

    private void stopSharing() {
        AppConfig config = AppConfig.getInstance();
        // Makes stopSharing a no-op when nothing is shared, so the notification, the button,
        // disconnect and link loss can all call it.
        if (!config.isSharing()) {
            return;
        }
        Logger.info("stop sharing");
        config.setSharing(false);
        config.setAudioPreSharing(false);
        AudioCaptureService.stopCaptureService();
        NotificationService.stopNotificationService();
        MediaProjection projection = config.getMediaProjection();
        if (projection != null) {
            // Stops the projection and drops it from AppConfig, so the next share needs a fresh
            // consent.
            projection.stop();
            config.setMediaProjection(null);
        }
        if (shareServiceBound) {
            unbindService(shareServiceConnection);
            shareServiceBound = false;
        }
        // Cleared here by hand because unbindService does not trigger onServiceDisconnected.
        shareServiceMessenger = null;
        updateViews();
    }

    // While the phone shows another app, brings this one to the front
    private void moveToFront() {
        if (shareServiceMessenger == null) {
            return;
        }
        try {
            shareServiceMessenger.send(Message.obtain(null, AirScreenShareService.MSG_MOVE_TO_FRONT));
        } catch (RemoteException e) {
            Logger.error("moveToFront: " + e.getMessage());
        }
    }

    private void updateViews() {
        AppConfig config = AppConfig.getInstance();
        // An empty name is used when no device or no device name is known.
        String deviceName = config.connectedDevice == null || config.connectedDevice.deviceName == null
            ? "" : config.connectedDevice.deviceName;
        // Precedence is sharing, then connected, then connecting, then failed, then not connected.
        // For example, connectFailed true while AppConfig.connecting is true still shows
        // "connecting".
        if (config.isSharing()) {
            stateText.setText(getString(R.string.ideashare_main_sharing, deviceName));
        } else if (config.connected) {
            stateText.setText(getString(R.string.ideashare_main_connected, deviceName));
        } else if (config.connecting) {
            stateText.setText(R.string.ideashare_main_connecting);
        } else if (connectFailed) {
            stateText.setText(R.string.ideashare_main_connect_failed);
        } else {
            stateText.setText(R.string.ideashare_main_not_connected);
        }
        // Example: connected, not sharing, callState 0 shows disconnect and share and hides
        // connect, stop-share and remote until a 100028 event sets callState to 2.
        connectButton.setVisibility(config.connected ? View.GONE : View.VISIBLE);
        disconnectButton.setVisibility(config.connected ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(config.connected && !config.isSharing() ? View.VISIBLE : View.GONE);
        stopShareButton.setVisibility(config.isSharing() ? View.VISIBLE : View.GONE);
        remoteButton.setVisibility(config.connected && callState == CALL_STATE_CONNECTED ? View.VISIBLE : View.GONE);
    }

    @Override
    public void registerCallback() {
        // 100019 is registered on connectionService and 100027 and 100028 on cameraEventSink;
        // unregisterCallback removes this screen from both.
        AppConfig.getInstance().connectionService.registerListener(100019, this);
        AppConfig.getInstance().cameraEventSink.registerListener(100027, this);
        AppConfig.getInstance().cameraEventSink.registerListener(100028, this);
    }

    @Override
    public void unregisterCallback() {
        AppConfig.getInstance().connectionService.unregisterListener(this);
        AppConfig.getInstance().cameraEventSink.unregisterListener(this);
    }

    @Override
    public void onEvent(int cbId, Object object) {
        switch (cbId) {
            case 100019:
                ConnectResponse response = (ConnectResponse) object;
                Logger.info("connect response " + response.resultCode);
                // Result codes 0 and 3 count as connected. Any other code means link loss if
                // linkUp is set, a failed attempt if awaitingConnect is set, and is ignored
                // otherwise. Example: code 5 with linkUp true runs moveToFront, stopSharing, then
                // onLinkDown.
                if (response.resultCode == 0 || response.resultCode == 3) {
                    AppConfig.getInstance().connected = true;
                    AppConfig.getInstance().connecting = false;
                    connectFailed = false;
                    awaitingConnect = false;
                    linkUp = true;
                    // the hub answers with its conference state (100028) while it is in a call
                    AppConfig.getInstance().cameraEventSink.queryConfState();
                    updateViews();
                } else if (linkUp) {
                    // Must run before stopSharing, which nulls the messenger; in the other order
                    // the message would never be sent.
                    moveToFront();
                    stopSharing();
                    onLinkDown();
                } else if (awaitingConnect) {
                    connectFailed = true;
                    // onLinkDown clears awaitingConnect but leaves connectFailed set, so the
                    // status reads as a failed connection.
                    onLinkDown();
                }
                break;
            case 100027:
                // the result of "leave" (3) or "leave and end" (5): the conference is over
                String cmdId = ((ConfCtrlCMD) object).getCmdId();
                if ("3".equals(cmdId) || "5".equals(cmdId)) {
                    onCallStateChanged(0);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("IdeaShareRemoteActivity.finish"));
                }
                break;
            case 100028:
                // Any 100028 event marks the call as connected; repeats while already connected
                // neither re-broadcast nor redraw.
                if (callState != CALL_STATE_CONNECTED) {
                    onCallStateChanged(CALL_STATE_CONNECTED);
                }
                break;
            default:
                break;
        }
    }

    // The hub's call state: the conference screen follows it
    private void onCallStateChanged(int state) {
        callState = state;
        // The conference screen reads the new state from the "callStates" extra.
        Intent intent = new Intent("com.huawei.ideaShare.activity.confCtrl.callState");
        intent.putExtra("callStates", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateViews();
    }
}
