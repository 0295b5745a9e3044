/*
 * Remote-control screen for a running conference. It mirrors mic, video, speaker, volume and
 * chairman state that arrive from the CameraEventSink, and it sends ConfCtrlCMD commands back when
 * the user taps a control or releases the volume slider. onCreate reads the call state and maximum
 * volume from the intent, builds the views, registers for three event types and asks the sink for
 * the current state. The snapshot that comes back fills every state field and unlocks the
 * controls, and later per-command updates change single controls. Two local broadcast receivers
 * show or hide the leave button as the call state changes, and close the screen when asked.
 */
package com.huawei.ideashare.activitys;

import ralbelor.object.ConfCtrlCMD;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.model.ConfStateInfo;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.ResIdMapper;
import com.huawei.ideashare.util.ValueParser;

/**
 * IdeaShare remote activity class
 *
 */
public class IdeaShareRemoteActivity extends IdeaShareBaseActivity implements View.OnClickListener,PresenceCallback{
    private CameraEventSink confService;
    /**
     * Id of the most recently clicked view, set at the start of onClick before any gating.
     */
    private int clickedViewId;
    private ImageView backButton;
    private TextView leaveMeetingButton;
    private ImageView micButton;
    private ImageView videoButton;
    private ImageView speakerButton;
    private LinearLayout micVideoLayout;
    private LinearLayout cameraLayout;
    private SeekBar volumeSeekBar;
    private ConfStateInfo confState;
    /**
     * The state strings below hold "0" or "1" as sent by the sink; any other value leaves the
     * matching icon unchanged and makes the matching toggle send nothing.
     */
    private String micState;
    private String videoState;
    private String volumeValue;
    private String speakerState;
    private String chairmanState;
    private String standardFlag;
    private CallStateReceiver callStateReceiver;
    private LocalBroadcastManager broadcastManager;
    private TextView leaveMessageText;
    /**
     * Call-state value that makes the leave-meeting button visible; every other value hides it.
     */
    private static final int CALL_STATE_CONNECTED = 2;
    private int callState;
    /**
     * Stays false until the first conference-state snapshot arrives, and until then onClick blocks
     * every control except back.
     */
    private boolean isDataReady = false;
    private FinishReceiver finishReceiver;
    /**
     * Upper bound of the volume slider, taken from the "maxVolume" extra in onCreate, which must
     * happen before initViews applies it.
     */
    private int maxVolume;
    /**
     * Last volume reported by a snapshot or a volume command; applySpeakerState puts the slider
     * back to it when the speaker turns on.
     */
    private int lastVolume;
    private Button chairmanConfirmButton;
    private Button chairmanCancelButton;
    private Button chairmanSingleButton;
    /**
     * Only onStopTrackingTouch sends anything, so one drag produces one volume command.
     * setProgress calls made by this activity fire only the empty onProgressChanged, so incoming
     * updates are never sent back to the sink.
     */
    SeekBar.OnSeekBarChangeListener volumeSeekBarListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            // No overriding is needed.
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar){
            // No overriding is needed.
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar){
            // Command id "2" carries the new volume in param2, and is the same id that
            // applyConfCommand handles as a volume update.
            ConfCtrlCMD confCmd = new ConfCtrlCMD();
            confCmd.setCmdId("2");

            confCmd.setParam2(String.valueOf(seekBar.getProgress()));
            Logger.debug("progress" + seekBar.getProgress());
            confService.sendCommand(confCmd);
            Logger.info("volumeSeekbar.update");
        }
    };

    /**
     * Applies a full state snapshot. A volume of 0 always shows the muted speaker icon and makes
     * the speaker button unclickable, whatever the speaker state. Example: volume "7" with speaker
     * "0" sets the slider to 7 and then to 0, stores lastVolume 7, shows the muted icon and keeps
     * the button clickable.
     */
    private void applyConfState(ConfStateInfo confStateInfo) {
        micState = confStateInfo.getMicState();
        videoState = confStateInfo.getVideoState();
        volumeValue = confStateInfo.getVolume();
        speakerState = confStateInfo.getSpeakerState();
        chairmanState = confStateInfo.getChairmanState();
        Logger.debug(confStateInfo.toString());
        if ("1".equals(micState)) {
            micButton.setImageResource(R.drawable.ideashare_remote_mic_mute);
        } else if ("0".equals(micState)) {
            micButton.setImageResource(R.drawable.ideashare_remote_mic_unmute);
        }

        if ("1".equals(videoState)) {
            videoButton.setImageResource(R.drawable.ideashare_remote_open_video);
        } else if ("0".equals(videoState)) {
            videoButton.setImageResource(R.drawable.ideashare_remote_video);
        }
        // The parsed volume is stored in lastVolume before any speaker-off override moves the
        // slider to 0, so turning the speaker on later restores 7, not 0.
        int value = ValueParser.toInt(volumeValue);
        volumeSeekBar.setProgress(value);
        lastVolume = value;
        if (value == 0) {
            speakerButton.setImageResource(R.drawable.ideashare_mute_speaker);
            speakerButton.setClickable(false);
        } else {
            if ("0".equals(speakerState)) {
                speakerButton.setImageResource(R.drawable.ideashare_mute_speaker);
                volumeSeekBar.setProgress(0);
            } else if ("1".equals(speakerState)) {
                speakerButton.setImageResource(R.drawable.ideashare_remote_volume);
            }
            speakerButton.setClickable(true);
        }
    }

    /**
     * Applies one pushed command update by cmdId. Mic and video update both the icon and the
     * stored state, so the next toggle sends the opposite value.
     */
    private void applyConfCommand(ConfCtrlCMD confCtrlCMD) {
        String cmdId = confCtrlCMD.getCmdId();
        String param = confCtrlCMD.getParam2();
        Logger.debug("confCtrlUpdate :CmdId :" + cmdId + "Param2 :" + param);
        int cmd = ValueParser.toInt(cmdId);
        // 0: mic, 1: video, 2: volume, 4: speaker, 5: chairman state
        switch (cmd) {
            // Unlike applyConfState, this case ignores speakerState: any non-zero volume shows the
            // volume icon and re-enables the button.
            case 2:
                int value = ValueParser.toInt(param);
                volumeSeekBar.setProgress(value);
                if (value == 0){
                    speakerButton.setImageResource(R.drawable.ideashare_mute_speaker);
                    speakerButton.setClickable(false);
                }else {
                    speakerButton.setImageResource(R.drawable.ideashare_remote_volume);
                    speakerButton.setClickable(true);
                }
                lastVolume = value;
                break;
            case 0:
                if ("0".equals(param)) {
                    micButton.setImageResource(R.drawable.ideashare_remote_mic_unmute);
                    micState = "0";
                } else if ("1".equals(param)) {
                    micButton.setImageResource(R.drawable.ideashare_remote_mic_mute);
                    micState = "1";
                }
                break;
            case 1:
                if ("0".equals(param)) {
                    videoButton.setImageResource(R.drawable.ideashare_remote_video);
                    videoState = "0";
                } else if ("1".equals(param)) {
                    videoButton.setImageResource(R.drawable.ideashare_remote_open_video);
                    videoState = "1";
                }
                break;
            case 4:
                applySpeakerState(param);
                break;
            // Only stores the new chairman flag; onLeaveMeetingClicked reads it to choose which
            // leave dialog to show.
            case 5:
                chairmanState = param;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches a click that has already passed the gating in onClick. Each log line records the
     * state as it was before the toggle request.
     */
    private void handleControlClick(int viewId){
        if (viewId == R.id.ideashare_remote_mic) {
            Logger.info("micMute." + "1".equals(micState));
            toggleMic();
        } else if (viewId == R.id.ideashare_remote_video) {
            Logger.info("shutDownVideo." + "0".equals(videoState));
            toggleVideo();
        } else if (viewId == R.id.ideashare_remote_leave_meeting) {
            Logger.info("leaveMeeting.chairman." + "1".equals(chairmanState));
            onLeaveMeetingClicked();
        } else if (viewId == R.id.ideashare_remote_volume_image) {
            Logger.info("speakerSwitch." + "0".equals(speakerState));
            toggleSpeaker();
        }
    }

    /**
     * "0" mutes the slider without losing lastVolume, and "1" restores it. For example, with
     * lastVolume 12, "0" then "1" moves the slider 12 to 0 and back to 12.
     */
    private void applySpeakerState(String state){
        if ("0".equals(state)) {
            speakerState = "0";
            speakerButton.setImageResource(R.drawable.ideashare_mute_speaker);
            volumeSeekBar.setProgress(0);
        } else if ("1".equals(state)) {
            speakerState = "1";
            speakerButton.setImageResource(R.drawable.ideashare_remote_volume);
            volumeSeekBar.setProgress(lastVolume);
        }
    }

    /**
     * Skips views missing from the layout instead of failing on them.
     */
    private void bindClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Looks up the controls and binds clicks. The slider gets its max before its listener, and the
     * layout visibility is decided by device type and by the call state read from the intent.
     */
    private void initViews() {
        micVideoLayout = (LinearLayout) findViewById(R.id.ideashare_remote_mic_video);
        backButton = (ImageView) findViewById(R.id.ideashare_remote_back_btn);
        bindClickListener(backButton);
        micButton = (ImageView) findViewById(R.id.ideashare_remote_mic);
        bindClickListener(micButton);
        cameraLayout = (LinearLayout) findViewById(R.id.ideashare_remote_rlcamera);
        videoButton = (ImageView) findViewById(R.id.ideashare_remote_video);
        bindClickListener(videoButton);
        speakerButton = (ImageView) findViewById(R.id.ideashare_remote_volume_image);
        bindClickListener(speakerButton);
        volumeSeekBar = (SeekBar) findViewById(R.id.ideashare_volume_seekbar);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekBarListener);
        leaveMeetingButton = (TextView) findViewById(R.id.ideashare_remote_leave_meeting);
        bindClickListener(leaveMeetingButton);
        if (isMicLayoutHidden()) {
            micVideoLayout.setVisibility(View.GONE);
        } else {
            micVideoLayout.setVisibility(View.VISIBLE);
        }
        if (callState == CALL_STATE_CONNECTED) {
            leaveMeetingButton.setVisibility(View.VISIBLE);
        }else {
            leaveMeetingButton.setVisibility(View.GONE);
        }
        if (isCameraLayoutHidden()) {
            cameraLayout.setVisibility(View.GONE);
        } else {
            cameraLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The camera row is hidden only for the four device types listed here.
     */
    private boolean isCameraLayoutHidden() {
        return "FD0000".equals(AppConfig.getInstance().deviceType)
                || "FD4000".equals(AppConfig.getInstance().deviceType)
                || "FC3000".equals(AppConfig.getInstance().deviceType)
                || "EEEEED".equals(AppConfig.getInstance().deviceType);
    }

    /**
     * The mic and video row is hidden only for these two device types.
     */
    private boolean isMicLayoutHidden() {
        return "FD6000".equals(AppConfig.getInstance().deviceType)
                || "FD7000".equals(AppConfig.getInstance().deviceType);
    }

    /**
     * Runs when the chairman confirms leaving. A checked box sends command "5", otherwise "3" is
     * sent. Only this dialog is dismissed.
     */
    private void onLeaveConfirmed(CheckBox endConferenceBox, AlertDialog dialog, View view) {
        boolean isStop = endConferenceBox.isChecked();
        Logger.info("leaveMeeting.chairman.ok." + "isStop." + isStop);
        ConfCtrlCMD confCmd = new ConfCtrlCMD();
        if (isStop){
            confCmd.setCmdId("5");
        }else{
            confCmd.setCmdId("3");
        }
        confService.sendCommand(confCmd);
        dialog.dismiss();
    }

    /**
     * A non-chairman leave always sends command "3", then closes every dialog through the base
     * class.
     */
    private void onLeaveOkClicked(View view) {
        Logger.info("leaveMeeting.ok");
        ConfCtrlCMD confCmd = new ConfCtrlCMD();
        confCmd.setCmdId("3");
        confService.sendCommand(confCmd);
        dismissAllDialogs();
    }

    private void onLeaveCancelClicked(View view) {
        Logger.info("leaveMeeting.cancel");
        dismissAllDialogs();
    }

    /**
     * A chairman flag of "1" shows the dialog with the end-conference option and "0" shows the
     * plain dialog. Any other value, including null before any state arrives, shows nothing.
     */
    private void onLeaveMeetingClicked() {
        if ("1".equals(chairmanState)) {
            showChairmanLeaveDialog();
        } else if ("0".equals(chairmanState)) {
            showLeaveDialog(v -> onLeaveOkClicked(v), v -> onLeaveCancelClicked(v));
        }
    }

    /**
     * Sends the opposite of the stored mic state with command "0". The icon changes only when the
     * matching update comes back through onDataChanged.
     */
    private void toggleMic(){
        ConfCtrlCMD confCtrlCMD = new ConfCtrlCMD();
        confCtrlCMD.setCmdId("0");
        if ("1".equals(micState)) {
            confCtrlCMD.setParam2("0");
            confService.sendCommand(confCtrlCMD);
        } else if ("0".equals(micState)) {
            confCtrlCMD.setParam2("1");
            confService.sendCommand(confCtrlCMD);
        }
    }

    /**
     * The same pattern as toggleMic, with command "1" for video.
     */
    private void toggleVideo(){
        ConfCtrlCMD confCtrlCMD = new ConfCtrlCMD();
        confCtrlCMD.setCmdId("1");
        if ("0".equals(videoState)) {
            confCtrlCMD.setParam2("1");
            confService.sendCommand(confCtrlCMD);
        } else if ("1".equals(videoState)) {
            confCtrlCMD.setParam2("0");
            confService.sendCommand(confCtrlCMD);
        }
    }

    /**
     * Requests the opposite speaker state with command "4", and sends nothing while the state is
     * unknown.
     */
    private void toggleSpeaker(){
        ConfCtrlCMD confCtrlCMD = new ConfCtrlCMD();
        Logger.debug("requestSpeaker" + speakerState);
        if ("0".equals(speakerState)) {
            confCtrlCMD.setCmdId("4");
            confCtrlCMD.setParam2("1");
            confService.sendCommand(confCtrlCMD);
        } else if ("1".equals(speakerState)) {
            confCtrlCMD.setCmdId("4");
            confCtrlCMD.setParam2("0");
            confService.sendCommand(confCtrlCMD);
        }
    }

    /**
     * show chairman leave meeting dialog
     */
    public void showChairmanLeaveDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.ideashare_chairmen_leavemeeting, null);
        CheckBox endConferenceBox = (CheckBox) view.findViewById(R.id.cb_chairmen);
        chairmanCancelButton = (Button) view.findViewById(R.id.ideashare_chairmen_leavemetting_cancel);
        chairmanConfirmButton = (Button) view.findViewById(R.id.ideashare_chairmen_leavemetting_confirm);
        leaveMessageText = (TextView) view.findViewById(R.id.chairmen_leavemeeting_message);
        leaveMessageText.setText(getString(R.string.ideashare_leave_conference));
        endConferenceBox.setText(getString(R.string.ideashare_leavestop_conference));
        chairmanSingleButton = (Button) view.findViewById(R.id.chairmen_leavemeeting_single_btn);
        // The chairman dialog uses the confirm and cancel pair, so the single button is hidden.
        chairmanConfirmButton.setVisibility(View.VISIBLE);
        chairmanCancelButton.setVisibility(View.VISIBLE);
        chairmanSingleButton.setVisibility(View.GONE);
        // The custom view and size are set on the window after show(), because AlertDialog
        // installs its own layout when first shown and would otherwise replace this one.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        window.setContentView(view);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.air_presence_incalling_layout_width_pad);
        params.height = (int) getResources().getDimension(R.dimen.air_presence_popwindow_width);
        window.setAttributes(params);

        chairmanCancelButton.setOnClickListener(v -> {
                Logger.info("leaveMeeting.chairman." + "cancel");
                dialog.dismiss();
            });
        chairmanConfirmButton.setOnClickListener(v -> onLeaveConfirmed(endConferenceBox, dialog, v));
    }


    @Override
    public void registerListeners(){
        // All three event types go to the same callback. Registration happens in onCreate before
        // queryConfState, so the snapshot that the query triggers reaches this listener.
        AppConfig.getInstance().cameraEventSink.registerListener(100027,this);
        AppConfig.getInstance().cameraEventSink.registerListener(100028,this);
        AppConfig.getInstance().cameraEventSink.registerListener(100029,this);
    }

    @Override
    public void onDataChanged(int type, Object obj){
        Logger.debug("viewDataChanged1: " + type);
        switch (type) {
            case 100027:
                ConfCtrlCMD confCtrlCMD = (ConfCtrlCMD) obj;
                String cmdId = confCtrlCMD.getCmdId();
                // Only command ids "3" and "5" carry a chairman flag in param2 here; other ids in
                // this event type are ignored.
                if (("3".equals(cmdId))
                        || "5".equals(cmdId)) {
                    chairmanState = confCtrlCMD.getParam2();
                }
                break;
            case 100028:
                // The ready flag is set before applying the snapshot, which unlocks onClick from
                // then on.
                isDataReady = true;
                confState = (ConfStateInfo) obj;
                applyConfState(confState);
                break;
            case 100029:
                applyConfCommand((ConfCtrlCMD) obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void unregisterListeners(){
        AppConfig.getInstance().cameraEventSink.unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is handled first, so it works even before data is ready and is never filtered by
        // isFastClick.
        clickedViewId = v.getId();
        if (clickedViewId == R.id.ideashare_remote_back_btn){
            finish();
            return;
        }
        // While IdeaShareMainActivity.isDataTokenRequest is set, or before the first snapshot, the
        // click only shows a toast.
        if (IdeaShareMainActivity.isDataTokenRequest || !isDataReady) {
            showToastOnUiThread(getString(ResIdMapper.getStringResId(40)));
            return;
        }
        if (isFastClick()) {
            Logger.debug("Multi clicked do nothing return");
            return;
        }
        handleControlClick(clickedViewId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_share_remote);
        Intent intent = getIntent();
        if (intent != null){
            callState = intent.getIntExtra("callState", 0);
            standardFlag = intent.getStringExtra("mIsStandard");
            // A missing extra and an extra of 0 both give 21; for example, an extra of 15 gives a
            // slider range of 0 to 15.
            int volumeExtra = intent.getIntExtra("maxVolume", 21);
            maxVolume = volumeExtra != 0 ? volumeExtra : 21;
        }
        initViews();
        registerListeners();
        confService = AppConfig.getInstance().cameraEventSink;
        // Reset before the query, so the controls stay locked until this query's snapshot arrives.
        isDataReady = false;
        if (confService != null) {
            confService.queryConfState();
        }
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);

        }
        // Both receivers are created and registered only once, on the LocalBroadcastManager, so
        // they receive only broadcasts sent inside this app process.
        if (callStateReceiver == null){
            callStateReceiver = new CallStateReceiver();
            IntentFilter intentFilter = new IntentFilter("com.huawei.ideaShare.activity.confCtrl.callState");
            broadcastManager.registerReceiver(callStateReceiver, intentFilter);
        }
        if (finishReceiver == null){
            finishReceiver = new FinishReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("IdeaShareRemoteActivity.finish");
            broadcastManager.registerReceiver(finishReceiver, intentFilter);
        }
    }

    /**
     * Updates the leave button from call-state broadcasts. It ignores them once the activity is
     * finishing or destroyed, since the views may no longer be shown.
     */
    class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (!"com.huawei.ideaShare.activity.confCtrl.callState".equals(intent.getAction())) {
                return;
            }
            int callStates = intent.getIntExtra("callStates", 0);
            Logger.debug("onReceive" + callStates);
            if (callStates == CALL_STATE_CONNECTED) {
                leaveMeetingButton.setVisibility(View.VISIBLE);
            } else {
                // Leaving the connected state also resets the chairman flag to "0", so a later
                // leave uses the plain dialog.
                leaveMeetingButton.setVisibility(View.GONE);
                chairmanState = "0";
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterListeners();
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }
        if(callStateReceiver != null) {
            broadcastManager.unregisterReceiver(callStateReceiver);
            callStateReceiver = null;
        }
        if (finishReceiver != null) {
            broadcastManager.unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Closes this screen when the app broadcasts "IdeaShareRemoteActivity.finish", unless it is
     * already finishing or destroyed.
     */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if ("IdeaShareRemoteActivity.finish".equals(intent.getAction())) {
                Logger.debug("FinishReceiver:IdeaShareRemoteActivity.finish()");
                finish();
            }
        }
    }
}
