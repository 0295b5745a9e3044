/*
 * Shows the privacy statement in a WebView with scripts, file access, content access and
 * geolocation turned off, and hides a progress view once the page loads. Either button first
 * overwrites a small log file in the app files directory with the choice. Disagree then ends the
 * process. Agree marks the first install done in SharedPreferences, sets AppConfig.guideShown and
 * replaces this activity with IdeaShareGuideActivity. The back key walks the WebView history
 * before default handling takes over.
 */
package com.huawei.ideashare.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.huawei.airpresenceservice.file.FileDirUtils;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.DisplayUtils;
import com.huawei.ideashare.util.RegionChecker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IdeaShare privacy agreement activity class
 */
public class IdeaSharePrivacyStateActivity extends IdeaShareBaseActivity {
    /**
     * Privacy statement page
     */
    private WebView statementWebView;

    /**
     * Set to the text of the latest choice just before writeAgreementLog runs.
     */
    private String agreement = "";

    /**
     * Loading progress bar
     */
    private View progressView;

    /**
     * Handler Delayed transfer main thread execution
     */
    private Handler handler = new Handler();

    /**
     * The file is written inside the log folder under the app's internal files directory.
     */
    private String logFileName = "recordind_log.txt";

    /**
     * Stores firstInstall=false in the firstInstallApp preferences. apply writes to disk
     * asynchronously, but the in-memory value changes at once.
     */
    private void markNotFirstInstall() {
        SharedPreferences sharedPrefs = getSharedPreferences("firstInstallApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("firstInstall", false);
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_presence_privacy_state_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
        // Passing null removes every pending callback and message, so nothing posted to this
        // handler runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        // Initialize the WebView
        initStatementWebView();
        initButtons();
    }

    private void initButtons() {
        final TextView disallowBtn;
        final TextView allowBtn;
        progressView = findViewById(R.id.air_presence_privacy_progress);
        disallowBtn = (TextView) findViewById(R.id.privacy_disallow_btn);
        ViewGroup.LayoutParams disalowParams = disallowBtn.getLayoutParams();
        // The disagree button takes 8/25 of the screen width: 1080 px gives 345.6, and the int
        // cast makes it 345 px. The chained assignment sets its height to 48 dp in pixels and
        // reuses that value for the agree button, whose width stays as the layout defines it.
        disalowParams.width = (int) (DisplayUtils.getScreenWidth() * 8.0 / 25.0);
        int btnHeight = disalowParams.height = DisplayUtils.dpToPx(48);
        disallowBtn.setLayoutParams(disalowParams);
        allowBtn = (TextView) findViewById(R.id.privacy_agree_btn);
        ViewGroup.LayoutParams allowParams = allowBtn.getLayoutParams();
        allowParams.height = btnHeight;
        allowBtn.setLayoutParams(allowParams);

        disallowBtn.setOnClickListener(v -> onDisagree(v));
        allowBtn.setOnClickListener(v -> onAgree(v));
    }

    private void initStatementWebView() {
        statementWebView = (WebView)findViewById(R.id.air_presence_privacy_statement_webview);
        statementWebView.getSettings().setLoadWithOverviewMode(true);
        // Disable forms and passwords saved locally
        statementWebView.getSettings().setSavePassword(false);
        // Disable the local capability of WebView
        statementWebView.getSettings().setAllowFileAccess(false);
        // Disable native js calls
        statementWebView.getSettings().setJavaScriptEnabled(false);
        // Disable obtaining geographic locations
        statementWebView.getSettings().setGeolocationEnabled(false);
        // Disable access to resource data
        statementWebView.getSettings().setAllowContentAccess(false);
        statementWebView.setWebViewClient(new PrivacyWebViewClient());
        String url = "";
        // The alternate region loads a different statement URL. If the chosen string is not a
        // valid URL, nothing loads, and the progress view stays visible because onPageFinished
        // never fires.
        if (RegionChecker.isAlternateRegion()) {
            url = getString(R.string.air_presence_privacy_url_x);
        } else {
            url = getString(R.string.air_presence_privacy_url);
        }
        if (URLUtil.isValidUrl(url)) {
            statementWebView.loadUrl(url);
        }
    }

    public void requestAllPower() {
        Logger.debug("requestAllPower");
        // Mark APK installed
        markNotFirstInstall();
        goToGuide();
    }

    /**
     * Click to disagree: record it and exit
     *
     * @param view view
     */
    private void onDisagree(View view) {
        agreement = "User disagree license";
        writeAgreementLog("User disagree license");
        // Ends the whole process right after the log write, without a normal activity finish.
        System.exit(0);
    }

    /**
     * Click to agree
     *
     * @param view view
     */
    private void onAgree(View view) {
        agreement = "User agree license";
        writeAgreementLog("User agree license");
        requestAllPower();
    }

    private void writeAgreementLog(String agreement) {
        Date curDate = new Date();
        String date = "";
        // The pattern letter E adds the day-of-week name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E");
        date = sdf.format(curDate);
        StringBuffer strBuf = new StringBuffer();
        String logPathDir = FileDirUtils.getDirPath(activityContext.getFilesDir()) + "/log/";
        String logPathStr = logPathDir + logFileName;
        File logPath = new File(logPathStr);
        // mkdirs creates the folder before the stream opens. The stream is not in append mode, so
        // each call replaces the file, which then holds only the choice, the formatted time and a
        // fixed build label.
        new File(logPathDir).mkdirs();
        FileOutputStream fOutputStream = null;
        BufferedWriter bWriter = null;
        try {
            fOutputStream = new FileOutputStream(logPath);
            bWriter = new BufferedWriter(new OutputStreamWriter(fOutputStream, "UTF-8"));
            bWriter.write(strBuf.append(agreement + "\n")
                .append(date + "\n").append("V6.19.0.37").toString());
        } catch (IOException e) {
            // A write failure is only logged at debug level, and the caller still goes on to exit
            // or navigate.
            Logger.debug(e.getMessage());
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    Logger.debug(e.getMessage());
                }
                if (fOutputStream != null) {
                    try {
                        fOutputStream.close();
                    } catch (IOException e) {
                        Logger.debug(e.getMessage());
                    }
                }
            }
        }
    }

    private class PrivacyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished load, including pages reached through links.
            progressView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    /**
     * Click fallback to the previous page
     *
     * @param keyCode
     *            Key index
     * @param event
     *            Key event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the statement page has no history, the default key handling runs instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && statementWebView.canGoBack()) {
            statementWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToGuide() {
        // finish removes this screen from the back stack after the guide starts.
        // overridePendingTransition, called after both, applies the slide animations to this
        // switch.
        AppConfig.getInstance().guideShown = true;
        Intent intent = new Intent(IdeaSharePrivacyStateActivity.this, IdeaShareGuideActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.air_presence_in_from_right, R.anim.air_presence_out_to_left);
    }
}
