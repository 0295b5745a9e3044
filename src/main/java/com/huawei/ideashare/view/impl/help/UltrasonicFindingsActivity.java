/*
 * Shows the ultrasonic-finding help page in a WebView. It reuses the activity_mirror_control_desc
 * layout and its view ids, sets its own title text, and loads a different URL from string
 * resources. onCreate inflates the layout, and initView then wires the back button to finish the
 * activity.
 */
package com.huawei.ideashare.view.impl.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.ideashare.R;

public class UltrasonicFindingsActivity extends AppCompatActivity {
    public WebView webView;

    private void closePage(View view) {
        finish();
    }

    public final void initView() {
        findViewById(R.id.ideashare_mirror_control_using_help_back_btn)
            .setOnClickListener(view -> closePage(view));
        TextView title = (TextView) findViewById(R.id.ideashare_mirror_control_using_help_title);
        // The title view belongs to the shared layout, so its text is replaced here to match this
        // page.
        title.setText(getString(R.string.ultrasonic_findings));
        webView = (WebView) findViewById(R.id.ideashare_mirror_control_using_help_view);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(false);
        // If URLUtil rejects this resource string, no page is loaded.
        String url = getString(R.string.ultrasonic_find_using_url);
        if (URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initView so that its findViewById calls find the shared layout's
        // views.
        setContentView(R.layout.activity_mirror_control_desc);
        initView();
    }
}
