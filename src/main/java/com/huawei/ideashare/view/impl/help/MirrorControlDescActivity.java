/*
 * Shows a help page in a WebView. onCreate inflates the layout, then initView makes the back
 * button finish the activity, configures the WebView and loads a URL read from string resources.
 */
package com.huawei.ideashare.view.impl.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.ideashare.R;

public class MirrorControlDescActivity extends AppCompatActivity {
    public WebView webView;

    private void closePage(View view) {
        finish();
    }

    public final void initView() {
        findViewById(R.id.ideashare_mirror_control_using_help_back_btn)
            .setOnClickListener(view -> closePage(view));
        webView = (WebView) findViewById(R.id.ideashare_mirror_control_using_help_view);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(false);
        String url = getString(R.string.ideashare_mirror_control_using_url);
        // The URL comes from a resource string; if URLUtil rejects it, nothing is loaded and the
        // WebView stays blank.
        if (URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById returns null until then and
        // the casts and calls that follow would fail.
        setContentView(R.layout.activity_mirror_control_desc);
        initView();
    }
}
