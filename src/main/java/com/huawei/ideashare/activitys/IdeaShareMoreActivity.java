package com.huawei.ideashare.activitys;

import ralbelor.object.DevInfoForUploadLog;
import ralbelor.object.WebCtrlKeyState;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.file.FileDirUtils;
import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;
import com.huawei.ideashare.dialog.CallDialog;
import com.huawei.ideashare.dialog.ConfirmDialog;
import com.huawei.ideashare.dialog.LoadingDialog;
import com.huawei.ideashare.listener.ConfCallback;
import com.huawei.ideashare.listener.RemoteCallback2;
import com.huawei.ideashare.listener.UploadPathCallback;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.util.CamPanelAnimator;
import com.huawei.ideashare.util.DisplayUtils;
import com.huawei.ideashare.util.ErrorCodeUtils;
import com.huawei.ideashare.util.LogUploader;
import com.huawei.ideashare.util.PropertyLoader;
import com.huawei.ideashare.util.RegionChecker;
import com.huawei.ideashare.view.AirJustifyTextView;
import com.huawei.ideashare.view.IdeaShareCameraControlView;
import com.huawei.ideashare.view.IdeaShareRemoteView;
import com.huawei.ideashare.view.ItemPopup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Serves as its own click listener, remote-view callback, call callback and presence listener.
 * registerListeners in onCreate and unregisterListeners in onDestroy bound the period in which
 * onViewDataChanged can arrive.
 */
public class IdeaShareMoreActivity extends IdeaShareBaseActivity
    implements View.OnClickListener, RemoteCallback2, ConfCallback, PresenceCallback {

    public static final String LANGUAGE_ZH = "zh";

    /**
     * File name joined to the app files directory path in onCreate to form the first certificate
     * path checked for launch flag 8.
     */
    private static final String IDEA_MANAGER_CERTIFICATE_FILE = "IdeaManager_certificate.pem";

    /**
     * Second certificate file checked for launch flag 8; its result counts toward
     * certificateCheckTotal like the first.
     */
    private static final String OBS_CERTIFICATE_FILE = "GlobalSign_obs_certificate.pem";

    /**
     * Request code sent with the microphone permission request; onRequestPermissionsResult matches
     * on it.
     */
    private static final int RECORD_AUDIO_REQUEST_CODE = 0x111;
    /**
     * Question-type labels in menu order. initPopupLists turns them into strings, and the chosen
     * position plus problemTypeIndex numbers them from 1, so index 3 becomes 4.
     */
    private static final int[] PROJECTION_ERROR_STRING_IDS = {
        R.string.projection_failed,
        R.string.screen_freeze,
        R.string.projection_disconnection,
        R.string.other
    };
    /**
     * Sole entry of the area-code popup list.
     */
    private final static String[] COUNTRY_CODES = {
        "+86"
    };
    /**
     * Panel selector read from the FLAG extra. It stays -1 when the extra is absent, which matches
     * no case in onCreate, so no panel visibility is changed there.
     */
    private int launchFlag = -1;

    private IdeaShareCameraControlView cameraControlWidget;

    private IdeaShareRemoteView remoteControlWidget;

    private PresenceController airPresenceHelper = null;

    private RelativeLayout rootLayout;

    /**
     * Id of the view last passed to onClick; onCallNumberKey compares it with the call input id.
     */
    private int clickedViewId;

    private Intent launchIntent;

    private final int ACTION_NONE_CODE = 0;

    private final int MAX_CODE = 21;

    private boolean voiceSending = false;

    private View unusedView;

    private String phoneNumber;

    private String uploadLogPath;

    private String uploadLogZipName;

    private String problemType;

    private String problemDescription;

    private String pinCode;

    private View callView;

    private View remoteView;

    private View cameraControlView;

    private SeekBar voiceSeekBar;

    private CheckBox microphoneCheckBox;

    private EditText callNumberEditText;

    private PopupWindow callPopup;

    private TextView callConfirmTextView;

    private LoadingDialog loadingDialog = null;

    private TextView unusedTextView;

    private CallDialog callDialog = null;

    private ConfirmDialog confirmDialog = null;

    private Button singleButton;

    private Button leaveConfirmButton;

    private View callItemView;

    private View aboutItemView;

    private View aboutView;

    private View callbackBackButton;

    private View logTextView;

    private View callbackSendView;

    private View callbackView;

    private CheckBox errorLogCheckBox;

    private TextView questionTypeTextView;

    private TextView questionDescriptionCountText;

    private TextView uploadLogSendButton;

    private EditText questionDetailsEditText;

    private EditText pinCodeEditText;

    private TextView areaCodeTextView;

    private TextView getPinCodeButton;

    private EditText phoneNumberEditText;

    private TextView phoneNumberHintTextView;

    private TextView customerServiceTextView;

    private ProgressBar uploadProgressBar;

    private TextView appNumberTextView;

    private ItemPopup questionTypePopup;

    private ItemPopup areaCodePopup;

    private TextView leaveMessageTextView;

    private Button leaveCancelButton;

    private List<String> questionTypeList;

    private List<String> areaCodeList;

    private View uploadingLogView;

    private boolean checkingInternet = false;

    private CameraEventSink airPresenceManager;

    /**
     * Stage value stored when Get code is clicked, before the pin-code request is sent.
     */
    private String ACTION_PIN_CODE = "checkInternetForPinCode";

    /**
     * Added to a zero-based menu position to number question types from 1.
     */
    private int problemTypeIndex = 0x1;

    /**
     * Stage stored just before uploadLog. In this stage a zip exists at uploadLogPath, and the
     * upload dialog saves or deletes that zip.
     */
    private String ACTION_SEND = "checkInternetForSend";

    /**
     * Stage stored once both certificate checks pass, just before the internet check is sent.
     */
    private String ACTION_CHECK_INTERNET = "checkInternet";

    /**
     * Stage stored in onCreate for flag 8. In this stage the upload dialog's button closes the
     * activity when save-local is unchecked.
     */
    private String ACTION_CHECK_CERTIFICATES = "checkCertificates";

    /**
     * Each waiting flag is set when its request is sent and cleared by whichever comes first, the
     * response or the timeout. A response that finds its flag false is ignored.
     */
    private boolean waitingInternetCheck = false;

    private boolean waitingPinCode = false;

    private boolean waitingUploadSend = false;

    /**
     * Number of certificate checks that onCreate starts; both must report 0 before the internet
     * check runs.
     */
    private int certificateCheckTotal = 0x2;

    /**
     * Counts successful certificate results; it is reset to 0 only when it reaches the total.
     */
    private int certificateCheckCount = 0;

    /**
     * Length of the pin-code resend countdown and its tick, in ms: 60 ticks of one second.
     */
    private int PIN_CODE_TIMEOUT_MS = 60000;

    private int PIN_CODE_TICK_MS = 1000;

    /**
     * Delay after which timeoutRunnable treats a pending request as failed.
     */
    private int RESPONSE_TIMEOUT_MS = 5000;

    private PinCodeTimer pinCodeTimer;

    /**
     * True while the countdown runs; it keeps the phone-number watcher from re-enabling the Get
     * code button.
     */
    private boolean pinCodeCounting = false;

    private View aboutListView;

    private View copyrightView;

    private View copyrightBackButton;

    private View aboutBackButton;

    private ImageView euaBackImage;

    private ImageView soundBackImage;

    private ImageView terminalBackImage;

    private ImageView uploadingLogBackImage;

    private ImageView checkUpdatesImage;

    private ImageView checkUpdatesNextImage;

    private TextView copyrightVersionTextView;

    private TextView versionTextView;

    private TextView versionStatusTextView;

    private boolean aboutListShown = true;

    private RelativeLayout checkUpdatesLayout;

    private View openSourceLicensesView;

    private View privacyStatementView;

    private TextView syncSoundTextView;

    private CheckBox syncSoundCheckBox;

    private View settingEuaView;

    private View euaAddressView;

    private View euaPortView;

    private View soundSettingView;

    private View terminalControlView;

    private View copyrightStateView;

    /**
     * Button action of the dialog for status 17 in the upload result; it only closes dialogs and
     * keeps the form open.
     */
    private void onUploadNetworkFailedClick(View view) {
        dismissAllDialogs();
    }

    private View moreTitleBackImage;

    /**
     * Handles event 100034 only while an upload is pending, so an answer arriving after the
     * timeout does nothing. The flag is cleared and timeoutRunnable removed first, so the timeout
     * cannot show a second dialog. The send button is re-enabled for every status. On status 0 the
     * progress bar stays up until event 100035 arrives.
     */
    private void handleObsPathResponse(int status) {
        Logger.d("obspath response status:" + status);
        if (waitingUploadSend) {
            waitingUploadSend = false;
            handler.removeCallbacks(timeoutRunnable);
            uploadLogSendButton.setEnabled(true);
            uploadLogSendButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
            if (0 == status) {
                uploadProgressBar.setVisibility(View.VISIBLE);
            } else if (17 == status) {
                // The stage argument is only logged. uploadLogStage already holds the send stage
                // here, so the dialog's save-local option saves the collected zip.
                showUploadLogDialog(ACTION_CHECK_INTERNET, getString(R.string.network_connection_failed));
            } else if (6 == status
                || 7 == status
                || 8 == status) {
                // Statuses 6, 7 and 8 map through ErrorCodeUtils to their own message string.
                final String errorStr = getString(ErrorCodeUtils.getErrorStringId(status));
                showPermissionDialog(v -> onRetryUploadClick(v), errorStr);
            } else {
                showUploadLogDialog(ACTION_CHECK_INTERNET, getString(R.string.failed_upload_logs));
            }
        }
    }

    /**
     * Opens the privacy page in the web-view activity, choosing the URL string by RegionChecker's
     * region and passing URL and TITLE extras. The slide animation is applied right after
     * startActivity.
     */
    private void openPrivacyPage() {

        Intent intent = new Intent(this, IdeaShareWebViewShowActivity.class);
        String url =
            RegionChecker.isAlternateRegion() ? getString(R.string.air_presence_privacy_url_x) :
                getString(R.string.air_presence_privacy_url);
        intent.putExtra("URL", url);
        String title =
            getResources().getString(R.string.air_presence_about_privacy);
        intent.putExtra("TITLE", title);
        startActivity(intent);
        overridePendingTransition(R.anim.air_presence_in_from_right,
            R.anim.air_presence_out_to_left);
    }

    /**
     * Follows the same pattern as openPrivacyPage, for the open-source licence page.
     */
    private void openOpenSourcePage() {

        Intent intent = new Intent(IdeaShareMoreActivity.this,
            IdeaShareWebViewShowActivity.class);
        String url =
            RegionChecker.isAlternateRegion() ? getString(R.string.air_presence_open_source_x) :
                getString(R.string.air_presence_open_source);
        intent.putExtra("URL", url);
        String title = getResources().getString(R.string.air_presence_about_open_source_licenses);
        intent.putExtra("TITLE", title);

        startActivity(intent);
        overridePendingTransition(R.anim.air_presence_in_from_right,
            R.anim.air_presence_out_to_left);
    }

    /**
     * Starts log collection with no callback; the upload dialog makes the same call when saving
     * locally outside the send stage.
     */
    private void sendFaultReport() {
        Logger.d("send Fault Report.");
        LogUploader.getInstance().collectLogs(IdeaShareMoreActivity.this,
            1, true, null);
    }

    /**
     * Sets the arrow drawable on the right of the question-type field. setCompoundDrawables needs
     * explicit bounds, so the drawable is first sized to its minimum width and height.
     */
    private void setQuestionArrowIcon(int arrowId) {
        Drawable arrow = getResources().getDrawable(arrowId);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        questionTypeTextView.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Returns true only when uuid, URL and port are all non-null and non-empty; requestPinCode
     * sends nothing otherwise.
     */
    private boolean checkPinCodeParams(String uuid, String tmsUrl, String tmsPort) {
        if ((TextUtils.isEmpty(uuid)) || (TextUtils.isEmpty(tmsUrl)) || (TextUtils.isEmpty(tmsPort))) {
            Logger.d("checkPinCodeParam failed");
            return false;
        }
        return true;
    }

    /**
     * Cancelling the timer and dropping it stops any further onTick or onFinish from touching the
     * button. The pin-code success path creates a new timer when this field is null.
     */
    private void cancelPinCodeTimer() {
        if (pinCodeTimer != null) {
            pinCodeTimer.cancel();
            pinCodeTimer = null;
        }
    }

    /**
     * Closes the call popup and each dialog this activity created, when showing, then the base
     * class confirm dialog.
     */
    private void dismissAllPopups() {
        if ((callPopup != null) && (callPopup.isShowing())) {
            callPopup.dismiss();
        }
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
        if ((callDialog != null) && (callDialog.isShowing())) {
            callDialog.dismiss();
        }
        if ((confirmDialog != null) && (confirmDialog.isShowing())) {
            confirmDialog.dismiss();
        }
        dismissConfirmDialog();
    }

    /**
     * Replaces any earlier CallDialog reference, so dismissAllPopups closes the latest one.
     */
    private void startCallRequest(String phoneNumber) {
        callDialog = new CallDialog(this.activityContext, this, phoneNumber);
        callDialog.startCall();
    }

    /**
     * Checks the typed number before calling. An empty number, one longer than 128 characters, or
     * one of two literal addresses each shows a toast and stops. Example: ' 123 ' is trimmed to
     * '123' and passed to startCallRequest.
     */
    private void onCallConfirmClicked() {
        Logger.d("on air_presence_call_confirm clicked");
        String num = callNumberEditText.getText().toString().trim();
        if ("".equals(num)) {
            showToastOnUiThread(getString(R.string.air_presence_call_hint));
            return;
        }
        if (num.length() > 128) {
            showToastOnUiThread(getString(R.string.air_presence_input_num_max_hint));
            return;
        }
        // These two literal addresses are rejected with their own toast.
        if ((num.equals("0.0.0.0"))
            || (num.equals("255.255.255.255"))) {
            showToastOnUiThread(getString(R.string.air_presence_call_toast_marked_faild_string));
            return;
        }
        startCallRequest(num);
    }

    /**
     * Shows a one-button dialog with a save-log-locally checkbox. The stage argument is only
     * logged. The button chooses its action from AppConfig's uploadLogStage at click time, so the
     * same dialog acts differently depending on which request failed.
     */
    private void showUploadLogDialog(String stage,
        String showMsg) {
        Logger.d("ideashareMoreActivity uploadLogSavaLocal:" + stage);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.ideashare_chairmen_leavemeeting, null);
        final CheckBox saveLocalCheckBox = dialogView.findViewById(R.id.cb_chairmen);
        leaveCancelButton = dialogView.findViewById(R.id.ideashare_chairmen_leavemetting_cancel);
        leaveConfirmButton = dialogView.findViewById(R.id.ideashare_chairmen_leavemetting_confirm);
        leaveMessageTextView = dialogView.findViewById(R.id.chairmen_leavemeeting_message);
        leaveMessageTextView.setText(showMsg);
        saveLocalCheckBox.setText(getString(R.string.sava_log_local));
        singleButton = dialogView.findViewById(R.id.chairmen_leavemeeting_single_btn);
        // The leave-meeting layout is reused here: its two buttons are hidden and only the single
        // button is shown.
        leaveConfirmButton.setVisibility(View.GONE);
        leaveCancelButton.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
        // Content is set after show() because AlertDialog builds its own content when first shown,
        // which would replace a view set earlier. The size is then applied through the window
        // attributes.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setContentView(dialogView);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) getResources()
            .getDimension(R.dimen.air_presence_incalling_layout_width_pad);
        lp.height = (int) getResources()
            .getDimension(R.dimen.air_presence_popwindow_width);
        dialogWindow.setAttributes(lp);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSaveLocal = saveLocalCheckBox.isChecked();
                Logger.d("IdeaShareMoreActivity isSaveLocal:" + isSaveLocal + "upLoadingLogCheckInternet:"
                    + AppConfig.getInstance().uploadLogStage);
                // With the box checked, the send stage saves the existing zip locally and any
                // other stage collects logs again with no callback. With it unchecked, the send
                // stage deletes the zip and the certificate stage closes the activity.
                if (isSaveLocal) {
                    if (ACTION_SEND.equals(AppConfig.getInstance().uploadLogStage)) {
                        if (!TextUtils.isEmpty(uploadLogPath)) {
                            File file = new File(uploadLogPath);
                            dialog.dismiss();
                            LogUploader.saveToLocal(file, IdeaShareMoreActivity.this);
                        }
                    } else {
                        LogUploader.getInstance().collectLogs(IdeaShareMoreActivity.this,
                            1, true, null);
                        dialog.dismiss();
                    }
                } else {
                    if (ACTION_SEND.equals(AppConfig.getInstance().uploadLogStage)) {
                        if (!TextUtils.isEmpty(uploadLogPath)) {
                            File discardFile = new File(uploadLogPath);
                            if (discardFile.exists()) {
                                discardFile.delete();
                            }
                        }
                    } else if (ACTION_CHECK_CERTIFICATES.equals(AppConfig.getInstance().uploadLogStage)) {
                        finish();
                    }
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Reads tmsUrl and tmsPort through PropertyLoader and starts the internet check only when both
     * are present. Otherwise no request, flag or timeout is set, and the chain stops at this step.
     */
    private void initTmsConfig() {

        Properties properties = PropertyLoader.load(this);
        String tmsUrl = properties.getProperty("tmsUrl");
        String tmsPort = properties.getProperty("tmsPort");
        final DevInfoForUploadLog devInfoForUploadLog = new DevInfoForUploadLog();
        if ((!TextUtils.isEmpty(tmsUrl))
            && (!TextUtils.isEmpty(tmsPort))) {
            devInfoForUploadLog.setUrl(tmsUrl);
            // tmsPort must be decimal integer text; Integer.parseInt throws NumberFormatException
            // otherwise.
            devInfoForUploadLog.setPort(Integer.parseInt(tmsPort));
            airPresenceManager.checkInternet(devInfoForUploadLog);
            // Arms the internet-check wait. Event 100032 or the 5000 ms timeout clears it,
            // whichever comes first.
            waitingInternetCheck = true;
            handler.postDelayed(timeoutRunnable, RESPONSE_TIMEOUT_MS);
        }
    }

    /**
     * Passes the id to every handler in turn. Each compares it against its own ids and ignores the
     * rest, and since the ids are distinct at most one handler acts.
     */
    private void dispatchClick(int viewId) {
        handleAboutClick(viewId);
        handleLogClick(viewId);
        handleAboutViewClick(viewId);
        handleMainClick(viewId);
        handleUploadLogClick(viewId);
    }

    /**
     * Formats resId with mailBox as its argument, then makes the mailBox text inside the result
     * clickable and coloured. The formatted text must contain mailBox: an indexOf of -1 would give
     * setSpan a negative start, and it throws. Example: for 'Contact Service now' with mailBox
     * 'Service', the spans cover 8 to 15.
     */
    private void setCustomerServiceLink(final int resId, final String mailBox) {
        String ss = getString(resId, mailBox);
        Logger.d("uploadingLogContactCustomerService CustomerService" + ss + "key" + mailBox);
        int index = ss.indexOf(mailBox);
        int lastIndex = index + mailBox.length();
        SpannableStringBuilder style = new SpannableStringBuilder(ss);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // The URL is read from the properties at click time; if it is empty the click does
                // nothing.
                String customerServiceUrl = PropertyLoader.load(IdeaShareMoreActivity.this).getProperty("customerService");
                if (!TextUtils.isEmpty(customerServiceUrl)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(customerServiceUrl));
                    startActivity(intent);
                }

            }

        };
        style.setSpan(clickableSpan, index, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(Color.parseColor("#5EA3F8"));
        style.setSpan(linkColorSpan, index, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod delivers taps on a ClickableSpan to its onClick; without it the text
        // is not clickable.
        customerServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        customerServiceTextView.setText(style);
    }

    /**
     * The back buttons of the sound and eua setting panels close the whole activity, because each
     * panel is the only one shown.
     */
    private void handleAboutViewClick(final int resId) {
        if (resId == R.id.air_presence_setting_sound_back_img || resId == R.id.air_presence_setting_eua_back_img) {
            Logger.d("on about view setting mailbox back clicked");
            finish();
        }
    }

    /**
     * Writes problem.txt as UTF-8 into the log directory under the app files directory, replacing
     * any earlier file. Its content is the problem-type label, the chosen type, the description
     * label and the description, each followed by CRLF except the last. If no type was picked,
     * problemType is null and StringBuffer writes the text null. An IOException, such as a missing
     * log directory, is only logged.
     */
    private void writeProblemFile() {
        StringBuffer problem = new StringBuffer();
        FileOutputStream fileOutStream = null;
        BufferedWriter bufferedWriter = null;
        String logDir = FileDirUtils.getDirPath(activityContext.getFilesDir()) + "/log/";
        String problemPath = logDir + "problem.txt";

        try {
            File problemFile = new File(problemPath);
            fileOutStream = new FileOutputStream(problemFile);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutStream, "UTF-8"));
            problem.append(getString(R.string.problem_type) + ":").append("\r\n").append(problemType).append("\r\n")
                .append(getString(R.string.description) + ":").append("\r\n").append(problemDescription);
            bufferedWriter.write(problem.toString());
        } catch (IOException e) {
            Logger.d(e.getMessage());
        } finally {
            // Closing the writer flushes its buffered text into the stream. The stream is closed
            // separately in case the writer was never created.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e0) {
                    e0.printStackTrace();
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles the terminal-control panel and its widgets. Back closes the activity and camera
     * control shows the camera widget. Remote is ignored while that widget is showing. Call builds
     * a fresh popup and clears its number field.
     */
    private void handleMainClick(final int resId) {
        if (resId == R.id.air_presence_terminal_control_back_img) {
            Logger.d("on about view setting mailbox back clicked");
            finish();
        } else if (resId == R.id.air_presence_cameracontrol) {
            Logger.d("IdeaShareMoreActivity cameracontrol");
            Logger.d("on air_presence_camctrl clicked");
            openCameraControl();
        } else if (resId == R.id.air_presence_remote) {
            Logger.d("IdeaShareMoreActivity remote");
            Logger.d("on air_presence_device_connection_remote clicked");
            if (cameraControlWidget.isShowing()) {
                return;
            }
            onRemoteHandler();
        } else if (resId == R.id.air_presence_call) {
            Logger.d("IdeaShareMoreActivity  call");
            initCallPopWindow();
            // The popup is offset 100 pixels in x and y from the call view.
            callPopup.showAsDropDown(callView, 100, 100);
            callNumberEditText.setText("");
        } else if (resId == R.id.air_presence_call_confirm) {
            onCallConfirmClicked();
        }
    }

    /**
     * Upload form buttons. Get code records the pin-code stage before requesting, so a later
     * dialog's button acts on that stage.
     */
    private void handleUploadLogClick(int resId) {
        if (resId == R.id.air_presence_uploading_log_back_img) {
            Logger.e("uploadingLog back");
            finish();
        } else if (resId == R.id.uploading_log_getpincode) {
            Logger.e("uploadingLog getpincode");
            AppConfig.getInstance().uploadLogStage = ACTION_PIN_CODE;
            requestPinCode();
        } else if (resId == R.id.uploading_log_send) {
            Logger.e("uploadingLog send");
            sendIdeaShareLog();
        }
    }

    private void handleAboutClick(int resId) {
        if (resId == R.id.air_presence_about_back_btn) {
            Logger.e("aboutPageOut");
            finish();
        } else if (resId == R.id.air_presence_open_source_licenses) {
            Logger.e("openSourceLicenses");
            openOpenSourcePage();
        } else if (resId == R.id.air_presence_open_privacystatement) {
            Logger.e("privacyStatementPageEnter");
            openPrivacyPage();
        } else if (resId == R.id.air_presence_copyrightstate) {
            Logger.e("copyrightPageEnter");
            // Cleared before the animation so onBackPressed slides back rather than leaving.
            aboutListShown = false;
            CamPanelAnimator.enterFromRight(copyrightView);
            CamPanelAnimator.exitToLeft(aboutListView);
        } else if (resId == R.id.air_presence_copyright_back_btn) {
            Logger.e("copyrightPageBack");
            CamPanelAnimator.enterFromLeft(aboutListView);
            CamPanelAnimator.exitToRight(copyrightView);
            aboutListShown = true;
        } else if (resId == R.id.air_presence_check_updates_rl) {
            Logger.e("checkUpdates");
            String versionPath = PropertyLoader.load(this).getProperty("versionPath");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(versionPath));
            startActivity(intent);
        }
    }

    /**
     * Tapping a label row toggles its checkbox, which in turn fires that checkbox's change
     * listener.
     */
    private void handleLogClick(int resId) {
        if (resId == R.id.air_presence_log_text) {
            Logger.d("on log item clicked");
            errorLogCheckBox.setChecked(!errorLogCheckBox.isChecked());
        } else if (resId == R.id.air_presence_send_callback_view) {
            Logger.e("sendFeedback");
            sendFaultReport();
        } else if (resId == R.id.air_presence_callback_back_btn) {
            Logger.d("on callback back clicked");
            Logger.e("onBack");
            finish();
        } else if (resId == R.id.ideashare_sync_sound) {
            syncSoundCheckBox.setChecked(!syncSoundCheckBox.isChecked());
        }
    }

    private void openCameraControl() {
        cameraControlWidget.show();
    }

    /**
     * Checks the phone number, then disables Send, writes the problem file and starts log
     * collection. The upload itself starts in the callback once the zip path is known. Send stays
     * disabled until a response, the timeout or a pin-code edit re-enables it.
     */
    private void sendIdeaShareLog() {
        if (checkPhoneNumber()) {
            Logger.d("ideashareMoreActivity sendIdeaShareLog");
            uploadLogSendButton.setEnabled(false);
            uploadLogSendButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_nofocus_bg, null));
            problemDescription = questionDetailsEditText.getText().toString();
            writeProblemFile();
            pinCode = pinCodeEditText.getText().toString();
            // uuid, URL and port are read before the callback, so it uses the values current when
            // Send was clicked.
            String uuid = airPresenceHelper.getUuid();
            String tmsUrl = DisplayUtils.getProperty(this, "tmsUrl");
            String tmsPort = DisplayUtils.getProperty(this, "tmsPort");
            LogUploader.getInstance().collectLogs(IdeaShareMoreActivity.this,
                1, false,
                new UploadPathCallback() {
                    @Override
                    public void onSuccess(String path) {
                        Logger.d(
                            IdeaShareMoreActivity.class.getSimpleName() + ":onSuccess：" + path);
                        uploadLogPath = path;

                        final DevInfoForUploadLog devInfoForUploadLog = new DevInfoForUploadLog();
                        File file = new File(uploadLogPath);
                        // The zip name is the text after the last '/': '/files/log/report.zip'
                        // gives 'report.zip'.
                        if (!TextUtils.isEmpty(uploadLogPath) && uploadLogPath.contains("/")) {
                            uploadLogZipName =
                                uploadLogPath.substring(uploadLogPath.lastIndexOf("/") + 1);
                            Logger.d("uploadingLogPath:" + uploadLogPath + "uploadingLogZipName:" + uploadLogZipName);
                            // Every field must be present and the file must exist. phoneNumber was
                            // stored by checkPhoneNumber above.
                            if ((!TextUtils.isEmpty(uploadLogZipName))
                                && (!TextUtils.isEmpty(phoneNumber))
                                && (!TextUtils.isEmpty(uuid))
                                && (!TextUtils.isEmpty(pinCode))
                                && (file.exists())) {
                                devInfoForUploadLog.setPhoneNumber(phoneNumber);
                                devInfoForUploadLog.setUuid(uuid);
                                devInfoForUploadLog.setType("IDEASHARE_REPORT");
                                devInfoForUploadLog.setFileName(uploadLogZipName);
                                devInfoForUploadLog.setPath(uploadLogPath);
                                devInfoForUploadLog.setPinCode(pinCode);
                                devInfoForUploadLog.setUrl(tmsUrl);
                                devInfoForUploadLog.setPort(Integer.parseInt(tmsPort));
                                // The stage becomes send before the request, so a failure dialog's
                                // save-local option saves this zip.
                                AppConfig.getInstance().uploadLogStage = ACTION_SEND;
                                airPresenceManager.uploadLog(devInfoForUploadLog);
                                waitingUploadSend = true;
                                handler.postDelayed(timeoutRunnable, RESPONSE_TIMEOUT_MS);
                            }
                        }
                    }

                });
        }
    }

    /**
     * Reads the phone field into phoneNumber, which later steps reuse. An empty field shows a
     * toast and returns false. A number DisplayUtils rejects shows the hint line and returns
     * false. A valid one hides the hint and returns true.
     */
    private boolean checkPhoneNumber() {
        phoneNumber = phoneNumberEditText.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (DisplayUtils.isValidPhoneNumber(phoneNumber)) {
                phoneNumberHintTextView.setVisibility(View.INVISIBLE);
            } else {
                phoneNumberHintTextView.setVisibility(View.VISIBLE);
                return false;
            }

        } else {
            showToastAtOnUiThread(getString(R.string.mobile_number_cannot_empty), Gravity.CENTER);
            return false;
        }
        return true;
    }

    /**
     * Sends a pin-code request for the stored phone number once it, the uuid, the URL and the port
     * pass their checks. The button is disabled before sending and re-enabled by a failure
     * response or the timeout; on success the countdown keeps it disabled.
     */
    private void requestPinCode() {
        if (checkPhoneNumber()) {
            Logger.e("uploadingLog getpincode");
            DevInfoForUploadLog devInfoForUploadLog = new DevInfoForUploadLog();
            devInfoForUploadLog.setPhoneNumber(phoneNumber);
            String uuid = airPresenceHelper.getUuid();
            String tmsUrl = DisplayUtils.getProperty(this, "tmsUrl");
            String tmsPort = DisplayUtils.getProperty(this, "tmsPort");
            if (checkPinCodeParams(uuid, tmsUrl, tmsPort)) {
                getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_nofocus_bg, null));
                getPinCodeButton.setEnabled(false);
                devInfoForUploadLog.setUuid(uuid);
                devInfoForUploadLog.setType("IDEASHARE_REPORT");
                devInfoForUploadLog.setUrl(tmsUrl);
                devInfoForUploadLog.setPort(Integer.parseInt(tmsPort));
                airPresenceManager.requestPinCode(devInfoForUploadLog);
                waitingPinCode = true;
                handler.postDelayed(timeoutRunnable, RESPONSE_TIMEOUT_MS);
            }
        }
    }

    /**
     * Builds a new call popup on each call, wiring the number field's key listener and the confirm
     * text to this activity.
     */
    @SuppressLint("WrongConstant")
    private void initCallPopWindow() {
        Logger.d("Main initCallPopWindow");
        LayoutInflater inflater = (LayoutInflater) getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.air_presence_call_dialog_layout, null);
        callNumberEditText = view
            .findViewById(R.id.air_presence_call_num_input_edit);

        setCallKeyListener(callNumberEditText);
        callConfirmTextView = view.findViewById(R.id.air_presence_call_confirm);
        callConfirmTextView.setOnClickListener(this);

        callPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable popup can be dismissed by a touch outside
        // it.
        callPopup.setBackgroundDrawable(new BitmapDrawable());
        callPopup.setFocusable(true);
        callPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        callPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        callPopup.setAnimationStyle(R.style.CallPopAnim);
    }

    /**
     * Looks up the views of every included panel and wires their listeners, whichever panel the
     * launch flag will show. It reads airPresenceHelper for the update state and the uuid, so
     * onCreate must initialise the helper first.
     */
    private void initViews() {
        aboutView = findViewById(R.id.air_presence_include_about);
        aboutListView = findViewById(R.id.air_presence_include_about_list);
        aboutBackButton = aboutListView.findViewById(R.id.air_presence_about_back_btn);
        setClickListenerIfNotNull(aboutBackButton);
        copyrightView = findViewById(R.id.air_presence_include_about_copyright);
        copyrightBackButton = copyrightView.findViewById(R.id.air_presence_copyright_back_btn);
        setClickListenerIfNotNull(copyrightBackButton);
        copyrightVersionTextView = copyrightView.findViewById(R.id.air_presence_version_copyright);
        copyrightVersionTextView.setText("V6.19.0.37");

        moreTitleBackImage = findViewById(R.id.air_presence_more_title_back_img);
        setClickListenerIfNotNull(moreTitleBackImage);
        callItemView = findViewById(R.id.air_presence_call_back_item);
        setClickListenerIfNotNull(callItemView);
        aboutItemView = findViewById(R.id.air_presence_about_item);
        setClickListenerIfNotNull(aboutItemView);
        copyrightStateView = findViewById(R.id.air_presence_copyrightstate);
        setClickListenerIfNotNull(copyrightStateView);
        versionTextView = aboutListView.findViewById(R.id.air_presence_version);
        versionTextView.setText("V6.19.0.37");

        openSourceLicensesView = findViewById(R.id.air_presence_open_source_licenses);
        setClickListenerIfNotNull(openSourceLicensesView);
        privacyStatementView = findViewById(R.id.air_presence_open_privacystatement);
        setClickListenerIfNotNull(privacyStatementView);
        if (RegionChecker.isAlternateRegion()) {
            privacyStatementView.setVisibility(View.GONE);
        }
        checkUpdatesLayout = findViewById(R.id.air_presence_check_updates_rl);
        checkUpdatesImage = findViewById(R.id.air_presence_check_updates_img);
        versionStatusTextView = findViewById(R.id.air_presence_version_status);
        checkUpdatesNextImage = findViewById(R.id.air_presence_check_updates_next);
        // With no known latest version the check-updates row is hidden. With one, the row either
        // shows the new version and becomes clickable, or shows already installed with no arrow
        // and no click listener.
        if (TextUtils.isEmpty(AppConfig.getInstance().latestVersion)) {
            checkUpdatesLayout.setVisibility(View.GONE);
        } else {
            if (airPresenceHelper.hasNewVersion()) {
                checkUpdatesImage.setVisibility(View.VISIBLE);
                versionStatusTextView.setText(String
                    .format(Locale.ROOT, getString(R.string.air_presence_latest_version),
                        AppConfig.getInstance().latestVersion));
                setClickListenerIfNotNull(checkUpdatesLayout);
            } else {
                checkUpdatesImage.setVisibility(View.GONE);
                versionStatusTextView.setText(getString(R.string.air_presence_already_installed));
                checkUpdatesNextImage.setVisibility(View.GONE);
            }
        }
        callbackView = findViewById(R.id.air_presence_include_callback);
        callbackSendView = findViewById(R.id.air_presence_send_callback_view);
        setClickListenerIfNotNull(callbackSendView);
        errorLogCheckBox = findViewById(R.id.air_presence_error_log);
        // The listener is set before setChecked, so the stored log setting is applied through
        // onLogSwitchChanged whenever it differs from the layout's initial state.
        errorLogCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onLogSwitchChanged(buttonView, isChecked);
        });
        boolean logSwitchBoolean = ConfigManager.getInstance().isLogEnabled();
        Logger.d("logSwitchBoolean:" + logSwitchBoolean);
        errorLogCheckBox.setChecked(logSwitchBoolean);
        logTextView = findViewById(R.id.air_presence_log_text);
        setClickListenerIfNotNull(logTextView);
        callbackBackButton = findViewById(R.id.air_presence_callback_back_btn);
        setClickListenerIfNotNull(callbackBackButton);

        settingEuaView = findViewById(R.id.air_presence_include_setting_eua);
        euaBackImage = findViewById(R.id.air_presence_setting_eua_back_img);
        setClickListenerIfNotNull(euaBackImage);
        euaAddressView = findViewById(R.id.air_presence_setting_eua_address);
        setClickListenerIfNotNull(euaAddressView);
        euaPortView = findViewById(R.id.air_presence_setting_eua_port_number);
        setClickListenerIfNotNull(euaPortView);

        soundSettingView = findViewById(R.id.air_presence_include_setting_sound);
        soundBackImage = findViewById(R.id.air_presence_setting_sound_back_img);
        setClickListenerIfNotNull(soundBackImage);
        syncSoundTextView = findViewById(R.id.ideashare_sync_sound);
        setClickListenerIfNotNull(syncSoundTextView);
        syncSoundCheckBox = findViewById(R.id.ideashare_sync_sound_check);
        boolean isOpened = ConfigManager.getInstance().isSendSoundEnabled();
        // Here setChecked comes before the listener, so restoring the stored value neither reruns
        // onSyncSoundChanged nor requests permission.
        syncSoundCheckBox.setChecked(isOpened);
        syncSoundCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSyncSoundChanged(buttonView, isChecked);
        });

        terminalControlView = findViewById(R.id.air_presence_include_terminal_control);
        terminalBackImage = findViewById(R.id.air_presence_terminal_control_back_img);
        setClickListenerIfNotNull(terminalBackImage);
        microphoneCheckBox = findViewById(R.id.air_presence_microphone);
        microphoneCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Logger.d("IdeaShareMorectivity  ischeck1" + isChecked);
            } else {
                Logger.d("IdeaShareMorectivity ischeck2"
                    + isChecked);
            }

        });
        voiceSeekBar = findViewById(R.id.air_presence_tcvolume_seekbar);
        setVoiceProgressEnabled(true);
        Logger.d("progress  bSend = " + voiceSending);
        // Every progress change, whether by drag or by setProgress, writes the shared volume. The
        // value is sent only by onSeekBarTouch, when the finger lifts.
        voiceSeekBar
            .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i,
                    boolean b) {
                    int progress = seekBar.getProgress();
                    AppConfig.getInstance().presenceManager.volume = progress;
                    Logger.d(
                        "progress = " + progress + ", i = " + i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        // Both listeners return false, so the seek bar still handles long presses and drags
        // itself.
        voiceSeekBar.setOnLongClickListener(v -> onSeekBarLongClick(v));
        voiceSeekBar.setOnTouchListener((v, event) -> onSeekBarTouch(v, event));
        // Restores the last shared volume into the bar.
        setVoiceProgressValue(AppConfig.getInstance().presenceManager.volume, false);

        cameraControlView = findViewById(R.id.air_presence_cameracontrol);
        setClickListenerIfNotNull(cameraControlView);
        remoteView = findViewById(R.id.air_presence_remote);
        setClickListenerIfNotNull(remoteView);
        callView = findViewById(R.id.air_presence_call);
        setClickListenerIfNotNull(callView);

        // Must run before the popups below are built, because they take these lists.
        initPopupLists();

        uploadingLogView = findViewById(R.id.air_presence_include_uploading_log);
        uploadingLogBackImage = findViewById(R.id.air_presence_uploading_log_back_img);
        setClickListenerIfNotNull(uploadingLogBackImage);
        customerServiceTextView = findViewById(R.id.uploading_log_contact_customer_service);
        // The customer-service name is embedded in the contact hint text, and
        // setCustomerServiceLink turns that name into a link.
        setCustomerServiceLink(
            R.string.air_presence_contact_customer_service_hints,
            getString(R.string.air_presence_contact_customer_service));
        questionTypeTextView = findViewById(R.id.uploading_log_select_question_type);
        questionTypeTextView.setOnClickListener(popupClickListener);
        questionTypePopup = new ItemPopup(this, questionTypeList, questionTypeItemListener);
        questionTypePopup.setOnDismissListener(popupDismissListener);
        questionDetailsEditText = findViewById(R.id.uploading_log_question_details);

        pinCodeEditText = findViewById(R.id.uploading_log_et_pincode);
        questionDescriptionCountText = findViewById(R.id.question_description_number);
        questionDetailsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit, shows the description's current length in the count label.
                String charsCount = String.valueOf(
                    questionDetailsEditText.getText().toString().length());
                questionDescriptionCountText.setText(String.format(
                    getString(R.string.air_presence_question_details_total), charsCount));
                Logger.d("mUploadingLogQuestionDetails afterTextChanged:"
                    + questionDetailsEditText.getText().toString().length());

            }
        });
        areaCodeTextView = findViewById(R.id.uploading_log_area_code);
        areaCodePopup = new ItemPopup(this, areaCodeList, areaCodeItemListener);
        areaCodeTextView.setOnClickListener(popupClickListener);
        getPinCodeButton = findViewById(R.id.uploading_log_getpincode);
        setClickListenerIfNotNull(getPinCodeButton);
        // Send is enabled only while a pin code is typed. uploadLogSendButton is looked up a few
        // lines below; the watcher runs only on later edits, by which time the field is set.
        pinCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(pinCodeEditText.getText().toString())) {
                    uploadLogSendButton
                        .setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                    uploadLogSendButton.setEnabled(true);
                } else {
                    uploadLogSendButton
                        .setBackground(getResources().getDrawable(R.drawable.uploading_log_nofocus_bg, null));
                    uploadLogSendButton.setEnabled(false);
                }
            }
        });
        uploadLogSendButton = findViewById(R.id.uploading_log_send);
        setClickListenerIfNotNull(uploadLogSendButton);
        phoneNumberEditText = findViewById(R.id.uploading_log_phonenum);
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Get code stays disabled while the phone field is empty or the resend countdown
                // runs.
                if (TextUtils.isEmpty(phoneNumberEditText.getText().toString())
                    || pinCodeCounting) {
                    getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_nofocus_bg, null));
                    getPinCodeButton.setEnabled(false);
                } else {
                    getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                    getPinCodeButton.setEnabled(true);
                }
            }
        });
        phoneNumberHintTextView = findViewById(R.id.uploading_log_phonenum_hints);
        uploadProgressBar = findViewById(R.id.uploading_log_progress_bar);
        appNumberTextView = findViewById(R.id.air_presence_appnum);
        String uuid = airPresenceHelper.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            // uuid must be at least 8 characters long; for a 12-character uuid the substring runs
            // from 4 to 12.
            int uuidLen = uuid.length();
            // The app number shown is the last 8 characters of the device uuid.
            String appNum = uuid.substring(uuidLen - 8, uuidLen);
            appNumberTextView.setText(appNum);
        }
    }

    /**
     * A null view gets no listener.
     */
    private void setCallKeyListener(View view) {
        if (view == null) {
            return;
        }

        // Every key event on the number field goes to onCallNumberKey.
        view.setOnKeyListener((v, keyCode, keyEvent) -> onCallNumberKey(v, keyCode, keyEvent));
    }

    /**
     * Created with the activity on the main thread, so timeoutRunnable runs on the UI thread,
     * where it touches views.
     */
    Handler handler = new Handler();

    /**
     * Registers this activity as the click listener; views missing from the layout are skipped.
     */
    private void setClickListenerIfNotNull(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Builds the item lists of the two popup menus from the static arrays, resolving the string
     * ids for question types.
     */
    private void initPopupLists() {
        questionTypeList = new ArrayList<>();
        for (int questionTypeIndex = 0; questionTypeIndex < PROJECTION_ERROR_STRING_IDS.length; questionTypeIndex++) {
            questionTypeList.add(getString(PROJECTION_ERROR_STRING_IDS[questionTypeIndex]));
        }
        areaCodeList = new ArrayList<>();
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            areaCodeList.add(COUNTRY_CODES[i]);
        }

    }

    /**
     * Closes the area-code popup and shows the chosen code in the field.
     */
    private AdapterView.OnItemClickListener areaCodeItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            areaCodePopup.dismiss();
            Logger.d("itemClickListener" + areaCodeList.get(position));
            areaCodeTextView.setText(areaCodeList.get(position));
        }
    };
    /**
     * Attached only to the question-type popup; it resets the arrow to down however the popup
     * closes.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setQuestionArrowIcon(R.drawable.arrow_down);
        }
    };
    private AdapterView.OnItemClickListener questionTypeItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            questionTypePopup.dismiss();
            Logger.d("itemClickListener" + questionTypeList.get(position));
            questionTypeTextView.setText(questionTypeList.get(position));
            // The int addition runs first, then the concatenation: problemTypeIndex 1 plus
            // position 2 gives '3.' followed by the label.
            problemType = (problemTypeIndex + position + "." + questionTypeList.get(position));
            setQuestionArrowIcon(R.drawable.arrow_down);
        }
    };
    /**
     * Opens the menu under its own field at that field's width, and shows the up arrow on the
     * question-type field.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.uploading_log_select_question_type:
                    questionTypePopup.setWidth(questionTypeTextView.getWidth());
                    questionTypePopup.showAsDropDown(questionTypeTextView);
                    setQuestionArrowIcon(R.drawable.arrow_up);
                    break;
                case R.id.uploading_log_area_code:
                    areaCodePopup.setWidth(areaCodeTextView.getWidth());
                    areaCodePopup.showAsDropDown(areaCodeTextView);
                    setQuestionArrowIcon(R.drawable.arrow_up);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (!aboutListShown) {
            CamPanelAnimator.enterFromLeft(aboutListView);
            CamPanelAnimator.exitToRight(copyrightView);
            aboutListShown = true;
            return;
        }
        if ((cameraControlWidget != null) && (cameraControlWidget.isShowing())) {
            cameraControlWidget.hide();
            return;
        }
        if ((remoteControlWidget != null) && (remoteControlWidget.isShowing())) {
            remoteControlWidget.hide();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Drops clicks that the base activity's isFastClick flags, then records the id and dispatches
     * it.
     */
    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            Logger.w("Multi clicked do nothing return");
            return;
        }
        clickedViewId = v.getId();
        dispatchClick(clickedViewId);
    }

    /**
     * The order matters. The presence helper is initialised and the listeners registered before
     * the views are built. initViews runs before the flag switch that hides and shows its panels.
     * The camera widget is added to the root layout only after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        airPresenceHelper = PresenceController.getInstance();
        airPresenceHelper.init(activityContext);
        airPresenceManager = AppConfig.getInstance().presenceManager;
        setContentView(R.layout.air_presence_activity_more);
        registerListeners();
        rootLayout = findViewById(R.id.air_presence_more_rootview);
        launchIntent = this.getIntent();
        if (launchIntent != null) {
            launchFlag = launchIntent.getIntExtra("FLAG", -1);
        }
        initViews();
        cameraControlWidget = new IdeaShareCameraControlView(
            activityContext);
        cameraControlWidget.setGravity(Gravity.CENTER);
        rootLayout.addView(cameraControlWidget);
        AirJustifyTextView aboutDetailTV = findViewById(R.id.air_presence_copyright_tv);
        aboutDetailTV.setText(RegionChecker.isAlternateRegion() ? R.string.air_presence_about_detail_x : R.string.air_presence_about_detail);
        // Each case shows one of six panels and hides the other five; flags not listed leave the
        // layout as inflated.
        switch (launchFlag) {
            case 1:
                callbackView.setVisibility(View.VISIBLE);
                aboutView.setVisibility(View.GONE);
                settingEuaView.setVisibility(View.GONE);
                soundSettingView.setVisibility(View.GONE);
                terminalControlView.setVisibility(View.GONE);
                uploadingLogView.setVisibility(View.GONE);
                break;
            case 2:
                callbackView.setVisibility(View.GONE);
                aboutView.setVisibility(View.VISIBLE);
                settingEuaView.setVisibility(View.GONE);
                soundSettingView.setVisibility(View.GONE);
                terminalControlView.setVisibility(View.GONE);
                uploadingLogView.setVisibility(View.GONE);
                // Opening the about panel while a latest version is known marks that version as
                // seen.
                if (!TextUtils.isEmpty(AppConfig.getInstance().latestVersion)) {
                    airPresenceHelper.setNewVersionViewed(true);
                }
                break;
            case 3:
                callbackView.setVisibility(View.GONE);
                aboutView.setVisibility(View.GONE);
                settingEuaView.setVisibility(View.VISIBLE);
                soundSettingView.setVisibility(View.GONE);
                terminalControlView.setVisibility(View.GONE);
                uploadingLogView.setVisibility(View.GONE);
                break;
            case 4:
                callbackView.setVisibility(View.GONE);
                aboutView.setVisibility(View.GONE);
                settingEuaView.setVisibility(View.GONE);
                soundSettingView.setVisibility(View.VISIBLE);
                terminalControlView.setVisibility(View.GONE);
                uploadingLogView.setVisibility(View.GONE);
                break;
            case 5:
                callbackView.setVisibility(View.GONE);
                aboutView.setVisibility(View.GONE);
                settingEuaView.setVisibility(View.GONE);
                soundSettingView.setVisibility(View.GONE);
                terminalControlView.setVisibility(View.VISIBLE);
                uploadingLogView.setVisibility(View.GONE);
                break;
            case 8:
                callbackView.setVisibility(View.GONE);
                aboutView.setVisibility(View.GONE);
                settingEuaView.setVisibility(View.GONE);
                soundSettingView.setVisibility(View.GONE);
                terminalControlView.setVisibility(View.GONE);
                uploadingLogView.setVisibility(View.VISIBLE);
                // Starts the upload chain: both certificates are checked, and each result comes
                // back as event 100036.
                AppConfig.getInstance().uploadLogStage = ACTION_CHECK_CERTIFICATES;
                String ideaShareCert = FileDirUtils.getDirPath(getFilesDir()) + "/" + IDEA_MANAGER_CERTIFICATE_FILE;
                String obsCert = FileDirUtils.getDirPath(getFilesDir()) + "/" + OBS_CERTIFICATE_FILE;
                airPresenceManager.checkCertificate(ideaShareCert);
                airPresenceManager.checkCertificate(obsCert);
                break;
            default:
                break;
        }
    }

    /**
     * Unregistering stops further events. Cancelling the timer and removing the timeout keeps
     * either from touching views of the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        cancelPinCodeTimer();
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onLongClickHandler(int i) {
    }

    private void onTouchKeyHandler(WebCtrlKeyState key, int id) {
    }

    /**
     * Turns app logging on or off, saves the choice, and shows the send-feedback row only while
     * logging is on.
     */
    private void onLogSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.e("enableLog." + isChecked);
        IdeaShareApp.getInstance().startLogging(isChecked);
        ConfigManager.getInstance().setLogEnabled(isChecked);
        callbackSendView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves and applies the sync-sound choice. It asks for the microphone permission only when the
     * option was turned on, the permission is not yet granted and a connection is up.
     */
    private void onSyncSoundChanged(CompoundButton buttonView, boolean isChecked) {
        boolean hasAudioPermission = AppConfig.getInstance().hasAudioPermission();
        ConfigManager.getInstance().setSendSoundEnabled(isChecked);
        AppConfig.getInstance().setSendSound(isChecked);
        boolean connected = AppConfig.getInstance().isConnected();
        if (isChecked && !hasAudioPermission && connected) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                RECORD_AUDIO_REQUEST_CODE);
        }
    }

    private boolean onSeekBarLongClick(View view) {
        final int clickedId = view.getId();
        Logger.d("LongClick ");
        onLongClickHandler(clickedId);
        return false;
    }

    /**
     * Press and release are forwarded as key states; on release the current volume is sent through
     * presenceManager.
     */
    private boolean onSeekBarTouch(View view, MotionEvent event) {
        int clickedId = view.getId();
        Logger.d("OnTouch ");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchKeyHandler(WebCtrlKeyState.WEB_CTRL_PRESS, clickedId);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchKeyHandler(WebCtrlKeyState.WEB_CTRL_UPSPRING, clickedId);
            AppConfig.getInstance().presenceManager.sendVolume();
        }
        return false;
    }

    /**
     * Runs the call confirmation when the last clicked view id equals the number field's id.
     * Returning false leaves the key to the field.
     */
    private boolean onCallNumberKey(View view, int keyCode, KeyEvent event) {
        if (clickedViewId == R.id.air_presence_call_num_input_edit) {
            onCallConfirmClicked();
        }
        return false;
    }

    private void onRetryUploadClick(View view) {
        dismissAllDialogs();
    }

    private void onCallCancelClick(View view) {
        dismissAllPopups();
    }

    private void onLeaveCancelClick(View view) {
        dismissAllDialogs();
    }

    private void onPinCodeRetryClick(View view) {
        dismissAllDialogs();
    }

    private void onPinCodeFailRetryClick(View view) {
        dismissAllDialogs();
    }

    /**
     * After a successful upload the local zip is deleted if it is a regular file, and the activity
     * closes.
     */
    private void onUploadSuccessClick(View view) {
        dismissAllDialogs();
        if (!TextUtils.isEmpty(uploadLogPath)) {
            File discardFile = new File(uploadLogPath);
            if (discardFile.isFile()) {
                Logger.d("file delete");
                discardFile.delete();
            }
        }
        finish();
    }

    /**
     * Asks the user, through the base class confirm dialog, to confirm cancelling the call.
     */
    @Override
    public void onCancelCall() {
        showCallDialog();
    }

    @Override
    public void onCallResult() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Subscribes this activity to the five event codes handled in onViewDataChanged.
     */
    @Override
    public void registerListeners() {
        AppConfig.getInstance().presenceManager.registerListener(100036, this);
        AppConfig.getInstance().presenceManager.registerListener(100032, this);
        AppConfig.getInstance().presenceManager.registerListener(100033, this);
        AppConfig.getInstance().presenceManager.registerListener(100034, this);
        AppConfig.getInstance().presenceManager.registerListener(100035, this);
    }

    /**
     * Receives the results of the presence manager requests. obj is cast to Integer for each
     * listed code, so each must carry an Integer status; in every branch 0 means success.
     */
    @Override
    public void onViewDataChanged(int what, Object obj) {
        Logger.d("ideashareMoreActivity viewDataChanged" + what);
        switch (what) {
            // certificate verification result
            case 100036:
                int certStatus = (Integer) obj;
                Logger.d("ideashareMoreActivity certStatus" + certStatus);
                if (certStatus == 0) {
                    // Example: two results of 0 bring the count to 1, then to 2, which equals the
                    // total, so the count resets and the internet check starts. A nonzero result
                    // instead shows the certificate dialog, whose unchecked button closes the
                    // activity.
                    certificateCheckCount++;
                    if (certificateCheckCount == certificateCheckTotal) {
                        certificateCheckCount = 0;
                        AppConfig.getInstance().uploadLogStage = ACTION_CHECK_INTERNET;
                        initTmsConfig();
                    }
                } else {
                    showUploadLogDialog(ACTION_CHECK_CERTIFICATES, getString(R.string.certificate_verify_failed));
                }
                break;
            // internet connectivity check result
            case 100032:
                // Acted on only while the wait armed by initTmsConfig is open.
                if (waitingInternetCheck) {
                    waitingInternetCheck = false;
                    // removeCallbacks removes every pending post of the shared runnable, not only
                    // the one for this request.
                    handler.removeCallbacks(timeoutRunnable);
                    int internetStatus = (Integer) obj;
                    // Success is only logged; the form stays open so the user can request a pin
                    // code.
                    if (ACTION_CHECK_INTERNET.equals(AppConfig.getInstance().uploadLogStage)) {
                        if (internetStatus == 0) {
                            Logger.e("uploadingLog checkInternet Success");
                        } else {
                            showUploadLogDialog(ACTION_CHECK_INTERNET, getString(R.string.network_connection_failed));
                        }
                    }
                }
                break;
            // verification code request result
            case 100033:
                // Ignored unless requestPinCode is waiting, so an answer arriving after the
                // timeout is dropped.
                if (waitingPinCode) {
                    waitingPinCode = false;
                    handler.removeCallbacks(timeoutRunnable);
                    int getPinCodeStatus = (Integer) obj;
                    Logger.d("ideashareMoreActivity getPinCodeStatus:" + getPinCodeStatus);
                    if (getPinCodeStatus == 0) {
                        showToastAtOnUiThread(
                            getString(R.string.verification_code_sent_successfully), Gravity.CENTER);
                        // An existing timer is reused instead of creating another.
                        if (pinCodeTimer == null) {
                            pinCodeTimer = new PinCodeTimer(PIN_CODE_TIMEOUT_MS, PIN_CODE_TICK_MS);
                        }
                        pinCodeTimer.start();
                    } else if (getPinCodeStatus == 13) {
                        showPermissionDialog(v -> onPinCodeRetryClick(v), getString(R.string.verification_code_requested_too_frequently));
                        // Status 13 and other failures show a dialog and re-enable Get code so the
                        // user can try again.
                        getPinCodeButton.setEnabled(true);
                        getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                    } else {
                        showPermissionDialog(v -> onPinCodeFailRetryClick(v), getString(R.string.verification_code_failed_obtain));
                        getPinCodeButton.setEnabled(true);
                        getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                    }
                }
                break;
            // upload path response
            case 100034:
                // The upload-path answer is handled only while an upload wait is armed, inside
                // handleObsPathResponse.
                int obsStatus = (Integer) obj;
                handleObsPathResponse(obsStatus);
                break;
            // log upload result
            case 100035:
                int uploadStatus = (Integer) obj;
                Logger.d("uploadlog response uploadLog:" + uploadStatus);
                // The progress bar shown for status 0 of event 100034 is hidden whatever the
                // result.
                uploadProgressBar.setVisibility(View.GONE);
                if (uploadStatus == 0) {
                    String okText = getString(R.string.air_presence_ok);
                    String uploadSuccessful = getString(R.string.uploaded_succeddfully);
                    // On 0, the OK dialog's button deletes the zip and closes the activity.
                    showActionDialog(okText, uploadSuccessful, v -> onUploadSuccessClick(v));
                } else if (17 == uploadStatus) {
                    String networkFailed = getString(R.string.network_connection_failed);
                    showPermissionDialog(v -> onUploadNetworkFailedClick(v), networkFailed);
                } else {
                    // Other failures offer the save-local dialog. uploadLogStage is still the send
                    // stage, so saving keeps the zip and not saving deletes it.
                    showUploadLogDialog(ACTION_SEND, getString(R.string.failed_upload_logs));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void unregisterListeners() {
        AppConfig.getInstance().presenceManager.unregisterListener(this);
    }

    /**
     * Enables or disables the volume bar; initViews calls it with true.
     */
    public void setVoiceProgressEnabled(boolean enabled) {
        Logger.d("setVoiceProgressStatus = " + enabled);
        voiceSeekBar.setEnabled(enabled);
    }

    /**
     * Writes the shared volume and moves the bar. setProgress fires onProgressChanged, which
     * writes the same value again. Returns early while the bar has not been looked up.
     */
    public void setVoiceProgressValue(int progress, boolean sendBroadcastFlag) {
        Logger.d("setVoiceProgressValue:progress = " + progress);
        if (voiceSeekBar == null) {
            return;
        }
        AppConfig.getInstance().presenceManager.volume = progress;
        voiceSending = sendBroadcastFlag;

        voiceSeekBar.setProgress(progress);
        voiceSending = true;
    }


    /**
     * After the microphone request, whatever was granted, the stored sync-sound choice is applied
     * to AppConfig again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            boolean sendSoundEnabled = ConfigManager.getInstance().isSendSoundEnabled();
            AppConfig.getInstance().setSendSound(sendSoundEnabled);
        }
    }

    /**
     * Creates and attaches the remote widget on first use only, then shows it; later calls reuse
     * it.
     */
    private void onRemoteHandler() {
        if (remoteControlWidget == null) {
            remoteControlWidget = new IdeaShareRemoteView(activityContext);
            remoteControlWidget.setRemoteCallback(this);
            rootLayout.addView(remoteControlWidget);
        }
        remoteControlWidget.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Confirm dialog for cancelling a call: one action dismisses all popups, the other only closes
     * dialogs.
     */
    public void showCallDialog() {
        showConfirmDialog(getString(R.string.air_presence_ok), getString(R.string.air_presence_connecting_cancel),
            getString(R.string.air_presence_cancel_call), view -> onCallCancelClick(view), view -> onLeaveCancelClick(view));
    }

    // Runs when a pending request gets no response in time.
    Runnable timeoutRunnable = new Runnable() {
        private void dismissAllOnClick(View view) {
            dismissAllDialogs();
        }

        // Settles whichever requests are still waiting when 5000 ms have passed. Each set flag is
        // cleared so a late response is ignored, its button is re-enabled and a failure dialog is
        // shown. For the internet check and the upload, the dialog's save-local option follows the
        // current uploadLogStage.
        @Override
        public void run() {
            if (waitingInternetCheck) {
                waitingInternetCheck = false;
                showUploadLogDialog(AppConfig.getInstance().uploadLogStage, getString(R.string.network_connection_failed));
            }

            if (waitingPinCode) {
                waitingPinCode = false;
                getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                getPinCodeButton.setEnabled(true);
                showPermissionDialog(v -> dismissAllOnClick(v), getString(R.string.verification_code_failed_obtain));
            }
            if (waitingUploadSend) {
                waitingUploadSend = false;
                uploadLogSendButton
                    .setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
                uploadLogSendButton.setEnabled(true);
                showUploadLogDialog(AppConfig.getInstance().uploadLogStage,
                    getString(R.string.network_connection_failed));
            }
        }
    };

    /**
     * Countdown shown on the Get code button after a pin code is sent. Built with 60000 ms and
     * 1000 ms ticks, the button reads the remaining whole seconds until the countdown finishes.
     */
    public class PinCodeTimer extends CountDownTimer {
        public PinCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getPinCodeButton.setEnabled(false);
            pinCodeCounting = true;
            // Whole seconds left come from integer division: 45300 ms gives '45S' in the
            // send-again text.
            getPinCodeButton.setText(
                String.format(getString(R.string.send_again_in),
                    String.valueOf(millisUntilFinished / 1000) + "S"));
            getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_nofocus_bg, null));
        }

        /**
         * Re-enables Get code and restores its label; setting pinCodeCounting to false lets the
         * phone watcher control the button again.
         */
        @Override
        public void onFinish() {
            pinCodeCounting = false;
            getPinCodeButton.setEnabled(true);
            getPinCodeButton.setText(getString(R.string.get_verification_code));
            getPinCodeButton.setBackground(getResources().getDrawable(R.drawable.uploading_log_question_btn_bg, null));
        }
    }
}
