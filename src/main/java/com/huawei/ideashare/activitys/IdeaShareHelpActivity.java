/*
 * Shows a help screen with two sections, a step-by-step guide list and a web FAQ, and picks which
 * one is visible from the FLAG extra of the launching intent. onCreate reads the flag. initViews
 * then fills the guide list through HelpItemAdapter and sets up the FAQ WebView, and the switch
 * toggles the two included layouts. When the FAQ page finishes loading, FaqWebViewClient pushes
 * three locale-specific drawables into it as base64 PNG data URIs by calling page functions.
 * Scripts on the page can in turn call HelpJsBridge to reach location permission and location
 * settings screens.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.help.GuideItem;
import com.huawei.ideashare.help.HelpItemAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * IdeaShare App helps
 *
 */
public class IdeaShareHelpActivity extends IdeaShareBaseActivity implements View.OnClickListener {
    /*
     * Image key to be replaced in the FAQ page
     */
    private static final String FAQ_IMG_TWO_KEY = "faq_img_two";

    /**
     * Each of the three keys goes in as the first argument of the page function setFaqImageUri, so
     * the page can match it to the image it replaces.
     */
    private static final String FAQ_IMG_FIVE_KEY = "faq_img_five";

    private static final String FAQ_IMG_SIX_KEY = "faq_img_six";

    /**
     * GPS request code
     */
    private static final int REQUEST_LOCATION_CODE = 0x15;

    /**
     * JavaScript interface name
     */
    private static final String JS_BRIDGE_NAME = "IdeaShare";

    /**
     * TAG
     */
    private static final String TAG = IdeaShareHelpActivity.class.toString();

    /**
     * Home page help entry value
     */
    private int flag = -1;

    /**
     * Rootview
     */
    private RelativeLayout rootView;

    /**
     * How to
     */
    private View howView;

    /**
     * Faq
     */
    private View faqView;

    /**
     * intent
     */
    private Intent intent;

    /**
     * How to step list data
     */
    private List<GuideItem> helpItems = new ArrayList<>();

    /**
     * How to back button
     */
    private ImageView howBackButton;

    /**
     * Faq back button
     */
    private ImageView faqBackButton;

    /**
     * Faq Web
     */
    private WebView faqWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_presence_activity_help);
        rootView = (RelativeLayout)findViewById(R.id.air_presence_more_rootview);
        intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves flag at -1, which falls to the default branch
            // below.
            flag = intent.getIntExtra("FLAG", -1);
        }

        // Initialize view
        initViews();

        // Show the section selected by the entry flag
        switch (flag) {
            // Flag 6 shows only the guide list and 7 only the FAQ. Any other value, including -1,
            // leaves both sections as the layout sets them. initViews must run first, because both
            // views are looked up there.
            case 6:
                // guide
                howView.setVisibility(View.VISIBLE);
                faqView.setVisibility(View.GONE);
                break;
            case 7:
                // faq
                howView.setVisibility(View.GONE);
                faqView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Initialize View
     */
    private void initViews() {
        // How to
        howView = findViewById(R.id.air_presence_include_how);
        howBackButton = (ImageView) howView.findViewById(R.id.air_presence_how_back_btn);
        howBackButton.setOnClickListener(this);
        // Items are loaded before the adapter is built, because the adapter is handed this same
        // list.
        loadHelpItems();
        HelpItemAdapter adapter =
            new HelpItemAdapter(IdeaShareHelpActivity.this, R.layout.air_presence_help_how_list_item, helpItems);
        ListView listView = (ListView)findViewById(R.id.air_presence_help_how_list_view);
        listView.setAdapter(adapter);
        // Faq
        faqView = findViewById(R.id.air_presence_include_faq);
        faqBackButton = (ImageView) faqView.findViewById(R.id.air_presence_faq_back_btn);
        faqBackButton.setOnClickListener(this);
        // faq - webview
        initFaqWebView();
    }
    /**
     * Load How to step data
     */
    private void loadHelpItems() {
        // Builds three fixed steps in display order, and only the last has hasNext false. The
        // third step gets a title and a locale-chosen image but no content or remark.
        GuideItem item1 = new GuideItem();
        item1.setTitle(getResources().getString(R.string.air_presence_how_one_title));
        item1.setContent(getResources().getString(R.string.air_presence_how_one_txt));
        item1.setImageId(R.drawable.air_presence_guide_connect);
        item1.setRemark(getResources().getString(R.string.air_presence_how_one_remark));
        item1.setHasNext(true);
        helpItems.add(item1);
        GuideItem item2 = new GuideItem();
        item2.setTitle(getResources().getString(R.string.air_presence_how_two_title));
        item2.setContent(getResources().getString(R.string.air_presence_how_two_txt));
        item2.setImageId(R.drawable.air_presence_guide_enter_code);
        helpItems.add(item2);
        // Calling setHasNext after add still reaches the listed item, because the list holds the
        // same object.
        item2.setHasNext(true);
        GuideItem item3 = new GuideItem();
        item3.setTitle(getResources().getString(R.string.air_presence_how_three_title));
        if(AppConfig.getInstance().isChineseLocale(this)) {
            item3.setImageId(R.drawable.air_presence_guide_start_share);
        } else {
            item3.setImageId(R.drawable.air_presence_guide_start_share_en);
        }

        item3.setHasNext(false);
        helpItems.add(item3);
    }

    /**
     * On click
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped whenever isFastClick reports true.
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.air_presence_how_back_btn:
                // Return to the previous page
                Logger.info("how page out");
                // The guide back button ends the activity directly, while the FAQ button goes
                // through onBackPressed.
                finish();
                break;
            case R.id.air_presence_faq_back_btn:
                // Return to the previous page
                Logger.info("faq page out");
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initFaqWebView() {
        faqWebView = (WebView)findViewById(R.id.air_presence_help_faq_list_view);
        faqWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        faqWebView.getSettings().setLoadWithOverviewMode(true);
        // Disable the local capability of WebView
        faqWebView.getSettings().setAllowFileAccess(false);
        // Enable native js calls
        faqWebView.getSettings().setJavaScriptEnabled(true);

        faqWebView.getSettings().setGeolocationEnabled(false);
        faqWebView.setWebViewClient(new FaqWebViewClient());
        // The bridge is exposed to page scripts as window.IdeaShare, so the FAQ page can call
        // IdeaShare.requestLocation() and IdeaShare.requestGPS().
        faqWebView.addJavascriptInterface(new HelpJsBridge(), JS_BRIDGE_NAME);

        String url = getString(R.string.air_presence_faq_url);
        // An invalid URL string leaves the WebView blank. onPageFinished then never runs, so no
        // images are injected.
        if (URLUtil.isValidUrl(url)) {
            faqWebView.loadUrl(url);
        }
    }

    /**
     * faq url loading
     *
     */
    private class FaqWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Converted to Base64 format resource file
            if(AppConfig.getInstance().isChineseLocale(IdeaShareHelpActivity.this)) {
                // Runs after each finished load, and the three keys are always replaced together.
                // The current locale selects either the Chinese drawables or the _en ones.
                injectFaqImage(view, FAQ_IMG_TWO_KEY, R.drawable.question_two);
                injectFaqImage(view, FAQ_IMG_FIVE_KEY, R.drawable.question_five);
                injectFaqImage(view, FAQ_IMG_SIX_KEY, R.drawable.question_six);
            } else {
                injectFaqImage(view, FAQ_IMG_TWO_KEY, R.drawable.question_two_en);
                injectFaqImage(view, FAQ_IMG_FIVE_KEY, R.drawable.question_five_en);
                injectFaqImage(view, FAQ_IMG_SIX_KEY, R.drawable.question_six_en);
            }
            // resetImgStyle is called after the three setFaqImageUri calls so that it sees the
            // injected images. Both functions must be defined by the loaded page.
            view.loadUrl("javascript:resetImgStyle()");
        }
    }

    /**
     * Turns a drawable into a PNG data URI and hands it to the page. For key faq_img_two the
     * issued script is javascript:setFaqImageUri('faq_img_two','data:image/png;base64,...'), with
     * the key and the data inlined in single quotes.
     */
    private void injectFaqImage(WebView webView, String key, int resId) {
        // Loading the image
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Compressed transcoding
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // bitmap to string
        String iconBase64 = "data:image/png;base64,"
            + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        // Replace the method that implements the image specified in JS
        webView.loadUrl("javascript:setFaqImageUri('" + key + "','" + iconBase64 + "')");
    }

    /**
     * Methods here are called from page JavaScript, which WebView runs on a background thread
     * rather than the UI thread.
     */
    public class HelpJsBridge {
        @JavascriptInterface
        public void requestLocation() {
            // If the permission is already held, the app details settings page opens. Otherwise
            // the runtime dialog for ACCESS_FINE_LOCATION is shown with request code 20.
            if (AppConfig.getInstance().hasLocationPermission()) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activityContext.getPackageName(), null));
                activityContext.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(IdeaShareHelpActivity.this,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 20);
            }
        }

        @JavascriptInterface
        public void requestGPS() {
            // The result of the system location settings screen comes back through
            // onActivityResult with REQUEST_LOCATION_CODE.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_LOCATION_CODE);
        }
    }
}
