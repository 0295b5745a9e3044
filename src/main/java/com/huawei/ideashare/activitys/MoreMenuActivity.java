/*
 * Menu screen that sends most tapped rows to IdeaShareMoreActivity with an integer "FLAG" extra
 * picking the page, and handles the rest directly. onCreate registers with the PresenceController
 * singleton before initViews, because initViews asks that controller whether it is connected.
 * Which rows appear depends on AppConfig.hasSettings, RegionChecker.isAlternateRegion and whether
 * DisplayUtils reports a tablet. The same tablet check decides whether log upload opens a page or
 * starts log collection at once.
 */
package com.huawei.ideashare.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.DisplayUtils;
import com.huawei.ideashare.util.LogUploader;
import com.huawei.ideashare.util.PropertyLoader;
import com.huawei.ideashare.util.RegionChecker;

import java.util.Properties;

/**
 * More menu activity class
 *
 */
public class MoreMenuActivity extends IdeaShareBaseActivity implements View.OnClickListener{

    private ImageView backButton;

    public CameraEventSink confService;

    private View terminalControlView;

    private View settingLayout;

    private View euaSetView;

    private View maintainView;

    private View aboutView;

    private RelativeLayout uploadLogLayout;

    private RelativeLayout customerServiceLayout;

    private ImageView noUpdateImage;

    private TextView uploadLogText;

    private PresenceController presenceController = null;

    /**
     * Binds every row to onClick and sets row visibility. It must run after setContentView and
     * after presenceController is assigned.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.air_presence_more_menu_back_btn);
        backButton.setOnClickListener(this);
        terminalControlView = findViewById(R.id.air_presence_terminal_control);

        terminalControlView.setOnClickListener(this);
        // The settings row gets a click listener only when it is shown.
        if (AppConfig.getInstance().hasSettings()) {
            settingLayout = findViewById(R.id.air_presence_setting_layout);
            settingLayout.setVisibility(View.VISIBLE);
            settingLayout.setOnClickListener(this);
        } else {
            settingLayout = findViewById(R.id.air_presence_setting_layout);
            settingLayout.setVisibility(View.GONE);
        }

        euaSetView = findViewById(R.id.air_presence_eua_set);
        euaSetView.setOnClickListener(this);

        maintainView = findViewById(R.id.air_presence_maintain);
        maintainView.setOnClickListener(this);

        aboutView = findViewById(R.id.air_presence_about);
        aboutView.setOnClickListener(this);

        uploadLogLayout = (RelativeLayout) findViewById(R.id.air_presence_uploading_log);
        uploadLogLayout.setOnClickListener(this);
        noUpdateImage = (ImageView)findViewById(R.id.air_presence_about_notupdate_img);
        customerServiceLayout = (RelativeLayout)findViewById(R.id.air_presence_online_customer_service);
        customerServiceLayout.setOnClickListener(this);
        uploadLogText = (TextView)findViewById(R.id.air_presence_uploading_log_txt);

        // The alternate region shows the maintain row and hides log upload and customer service.
        // Elsewhere, log upload is shown, maintain is hidden, and tablets also get customer
        // service plus the longer "upload logs" label.
        if(RegionChecker.isAlternateRegion()){
            uploadLogLayout.setVisibility(View.GONE);
            customerServiceLayout.setVisibility(View.GONE);
            maintainView.setVisibility(View.VISIBLE);
        }else{
            uploadLogLayout.setVisibility(View.VISIBLE);
            maintainView.setVisibility(View.GONE);

            if (DisplayUtils.isTablet(this)){
                customerServiceLayout.setVisibility(View.VISIBLE);
                uploadLogText.setText(getString(R.string.upload_logs));
            }else{
                customerServiceLayout.setVisibility(View.GONE);
                uploadLogText.setText(getString(R.string.logs));
            }
        }

        // The update marker appears only when the controller is connected and AppConfig holds a
        // non-empty update URL.
        if (presenceController.isConnected() && !TextUtils.isEmpty(AppConfig.getInstance().updateUrl)) {
            noUpdateImage.setVisibility(View.VISIBLE);
        } else {
            noUpdateImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail activity with the given page flag and a slide-in-from-right transition.
     */
    private void openMoreActivity (Context context, int flag) {
        Intent intent = new Intent(context, IdeaShareMoreActivity.class);
        intent.putExtra("FLAG", flag);
        startActivity(intent);
        overridePendingTransition(R.anim.air_presence_in_from_right, R.anim.air_presence_out_to_left);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Flags sent: 5 terminal control, 1 maintain, 3 customer experience, 2 about, 4 settings,
        // and 8 log upload on tablets.
        switch (id) {
            case R.id.air_presence_terminal_control:
                // terminal control click
                Logger.info("terminalController");
                openMoreActivity(this, 5);
                break;
            case R.id.air_presence_maintain:
                // feedback help click
                Logger.info("feedbackPage");
                openMoreActivity(this, 1);
                break;
            case R.id.air_presence_eua_set:
                // customer experience click
                Logger.info("euaSetPage");
                openMoreActivity(this, 3);
                break;
            case R.id.air_presence_about:
                // about list page
                Logger.info("aboutPage");
                openMoreActivity(this, 2);
                break;
            case R.id.air_presence_setting_layout:
                // setting list page
                Logger.info("settingPage");
                openMoreActivity(this, 4);
                break;
            case R.id.air_presence_uploading_log:
                Logger.info("uploadingLog");
                // Tablets open the log-upload page, while phones call LogUploader directly without
                // opening another screen.
                if (DisplayUtils.isTablet(MoreMenuActivity.this)) {
                    openMoreActivity(MoreMenuActivity.this, 8);
                } else {
                    LogUploader.getInstance().collectLogs(MoreMenuActivity.this,
                            1, true, null);
                }
                break;
            case R.id.air_presence_more_menu_back_btn:
                // close click
                Logger.info("back");
                onBackPressed();
                break;
            case R.id.air_presence_online_customer_service:
                // The customer-service address comes from the "customerService" property; when it
                // is missing or empty, the tap does nothing.
                Properties properties = PropertyLoader.load(MoreMenuActivity.this);
                String customerUrl = properties.getProperty("customerService");
                if (!TextUtils.isEmpty(customerUrl)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customerUrl));
                    startActivity(browserIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must be registered here, before initViews reads its connection state.
        presenceController = PresenceController.getInstance();
        presenceController.register(activityContext);
        confService = AppConfig.getInstance().cameraEventSink;
        setContentView(R.layout.activity_more_menu);
        initViews();
    }
}
