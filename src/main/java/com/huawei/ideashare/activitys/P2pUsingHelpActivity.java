/*
 * Shows a help page inside a WebView. onCreate inflates the layout and then calls setupWebView,
 * which finds the WebView, configures it, loads the page address held in a string resource and
 * wires the back button to close the activity. setupWebView has to run after setContentView,
 * because before that findViewById has no layout to search.
 */
package com.huawei.ideashare.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.huawei.ideashare.R;

public class P2pUsingHelpActivity extends IdeaShareBaseActivity {
    private WebView webView;

    private void onBackButtonClick(View view) {
        finish();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.air_presence_p2p_using_help_view);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
        webView.getSettings().setLoadWithOverviewMode(true);
        // Blocks the page from reading local files through file URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true); // 支持JS代码
        webView.getSettings().setGeolocationEnabled(false); // 不支持定位
        String p2pUrl =  getString(R.string.air_presence_wifi_p2p_using_url);
        // If the resource string is not a well-formed URL, nothing is loaded and the WebView stays
        // blank.
        if (URLUtil.isValidUrl(p2pUrl)) {
            webView.loadUrl(p2pUrl);
        }

        // The back button only finishes this activity.
        findViewById(R.id.air_presence_p2p_using_help_back_btn).setOnClickListener(
                view -> onBackButtonClick(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_presence_p2p_using_help);
        setupWebView();
    }
}
