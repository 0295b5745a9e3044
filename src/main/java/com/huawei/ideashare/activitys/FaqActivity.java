/*
 * Shows one FAQ page in a WebView, loading the address passed in the "URL" intent extra. Once the
 * page loads, its three picture slots are filled with locale-specific drawables, sent in as base64
 * PNG data URIs through a script call. JavaScript is on, while file access and geolocation are
 * off. Page script can call back under the name IdeaShare to open location settings, open the
 * app's settings or ask for location permission. onCreate sets the layout, builds the WebView and
 * then wires the back button.
 */
package com.huawei.ideashare.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;

import java.io.ByteArrayOutputStream;

/**
 *
 * FAQ Activity
 * 
 */
public class FaqActivity extends IdeaShareBaseActivity {

    /**
     * Request code used when requestGPS opens the system location settings screen.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 21;

    private WebView webView;
    private View faqInclude;
    private View backBtn;

    private Intent mIntent = null;

    private static final String JS_BRIDGE_NAME = "IdeaShare";

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * After each page load, pushes the three FAQ images into the page and then calls
     * resetImgStyle, so the page script must define setFaqImageUri and resetImgStyle. A Chinese
     * locale gets the plain drawables and any other locale gets the _en variants.
     */
    private class FaqWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (AppConfig.getInstance().isChineseLocale(FaqActivity.this)) {
                loadFaqImage(view, FAQ_IMG_TWO_KEY, R.drawable.question_two);
                loadFaqImage(view, FAQ_IMG_FIVE_KEY, R.drawable.question_five);
                loadFaqImage(view, FAQ_IMG_SIX_KEY, R.drawable.question_six);
            } else {

                loadFaqImage(view, FAQ_IMG_TWO_KEY, R.drawable.question_two_en);
                loadFaqImage(view, FAQ_IMG_FIVE_KEY, R.drawable.question_five_en);
                loadFaqImage(view, FAQ_IMG_SIX_KEY, R.drawable.question_six_en);
            }
            view.loadUrl("javascript:resetImgStyle()");
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.air_presence_help_faq_list_view);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setGeolocationEnabled(false);

        webView.setWebViewClient(new FaqWebViewClient());

        webView.addJavascriptInterface(new FaqJsInterface(), JS_BRIDGE_NAME);

        mIntent = getIntent();
        if (null != mIntent) {
            String url = mIntent.getStringExtra("URL");
            // URLUtil.isValidUrl returns false for null or non-URL text, so a missing or malformed
            // extra leaves the WebView empty.
            if (URLUtil.isValidUrl(url)) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Decodes the drawable and re-encodes it as lossless PNG, where the quality value is ignored.
     * The base64 text is embedded in a data URI and handed to the page's setFaqImageUri(id, uri).
     */
    private void loadFaqImage(WebView view, String id, int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String image = "data:image/png;base64,"
                + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        view.loadUrl("javascript:setFaqImageUri('" + id + "','" + image + "')");
    }

    public class FaqJsInterface {

        @JavascriptInterface
        public void requestGPS() {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locationIntent, REQUEST_LOCATION_SETTINGS);
        }

        @JavascriptInterface
        public void requestLocation() {
            // If location permission is already held, opens this app's system details screen.
            // Otherwise it asks for ACCESS_FINE_LOCATION with request code 20.
            if (AppConfig.getInstance().hasLocationPermission()) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activityContext.getPackageName(), null));
                activityContext.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(FaqActivity.this,
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                        20);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.air_presence_activity_help);

        initWebView();
        faqInclude = findViewById(R.id.air_presence_include_faq);
        faqInclude.setVisibility(View.VISIBLE);

        // backBtn is assigned only when the view found under this id is an ImageView.
        if (faqInclude.findViewById(R.id.air_presence_faq_back_btn) instanceof ImageView) {
            backBtn = (ImageView) faqInclude.findViewById(R.id.air_presence_faq_back_btn);
        }

        backBtn.setOnClickListener(v -> onBackClicked(v));
    }

    private static final String FAQ_IMG_TWO_KEY = "faq_img_two";
    private static final String FAQ_IMG_FIVE_KEY = "faq_img_five";
    private static final String FAQ_IMG_SIX_KEY = "faq_img_six";

}
