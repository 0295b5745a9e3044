/*
 * Shows one web page whose address and title arrive as the "URL" and "TITLE" intent extras, in a
 * WebView with JavaScript, file and content access, geolocation and password saving turned off.
 * onCreate must read the extras before initViews, because initViews sets the title and loads the
 * page from those fields. The back button finishes the activity.
 */
package com.huawei.ideashare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.airpresenceservice.util.StringUtils;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;

/**
 * Webview show
 */
public class IdeaShareWebViewShowActivity extends IdeaShareBaseActivity{

    private WebView webView;

    private Intent intent;

    private String url;

    private String title;

    private TextView titleText;

    private View backButton;

    private void initViews() {
        setContentView(R.layout.air_presence_webview_layout);
        titleText = (TextView) findViewById(R.id.air_presence_webview_title_txt);
        // Setting the title text
        titleText.setText(title);
        backButton = findViewById(R.id.air_presence_about_back_btn);

        //Back listener
        backButton.setOnClickListener(view -> onBackClicked(view));
        webView = (WebView) findViewById(R.id.air_presence_webview_id);
        // The WebView settings are applied before the URL checks, so the view is configured even
        // when no page loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setAllowContentAccess(false);
        // An empty URL leaves the page blank and logs a warning.
        if (StringUtils.isEmpty(url)) {
            Logger.warn("url is Empty.");
            return;
        }
        // A URL that URLUtil.isValidUrl rejects is skipped without any log, leaving the page
        // blank.
        if (URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private void readIntentExtras() {
        intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL");
            title = intent.getStringExtra("TITLE");
        }
    }

    private void onBackClicked(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
    }
}
