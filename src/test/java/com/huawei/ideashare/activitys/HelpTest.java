/*
 * Robolectric tests of the help screens. Menu and list clicks produce intents whose target, extras
 * or URL are checked. Each target is then opened with its intent, and its visible sections or the
 * URL its WebView loaded are checked. The FAQ article screen's page-finished hook and its
 * JavaScript bridge are driven by hand. The bridge requests location permission, then opens app
 * settings or location settings.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;
import com.huawei.ideashare.view.impl.help.MirrorControlDescActivity;
import com.huawei.ideashare.view.impl.help.UltrasonicFindingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent lets Robolectric build a default one for the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a view, then lets the click throttle's interval pass. */
    private static Intent click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // The 400 ms advance moves the next click in the same test out of the throttle interval.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // Takes the next started intent off the activity's queue, so each click's intent is read
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void helpMenuOpensEachScreen() {
        GuideHelpMenuActivity menu = open(GuideHelpMenuActivity.class, null);

        Intent how = click(menu, R.id.air_presence_help_how);
        // FLAG 6 opens the help screen on its how-to part, which lists three steps; FLAG 7, used
        // below, opens the FAQ part.
        assertEquals(6, how.getIntExtra("FLAG", -1));
        IdeaShareHelpActivity help = open(IdeaShareHelpActivity.class, how);
        assertEquals(View.VISIBLE, help.findViewById(R.id.air_presence_include_how).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.air_presence_include_faq).getVisibility());
        ListView steps = help.findViewById(R.id.air_presence_help_how_list_view);
        assertEquals(3, steps.getAdapter().getCount());

        // The same menu is clicked again; the clock advance from the previous click lets this one
        // through.
        Intent faqs = click(menu, R.id.air_presence_help_faq);
        assertEquals(FaqsActivity.class.getName(), faqs.getComponent().getClassName());

        Intent news = click(menu, R.id.air_presence_new_functions);
        NewFunctionsActivity newFunctions = open(NewFunctionsActivity.class, news);
        // Screens are chained: the new-functions screen, opened from the menu's intent, leads on
        // to the P2P help page.
        Intent p2p = click(newFunctions, R.id.air_presence_wifi_p2p_using);
        P2pUsingHelpActivity p2pHelp = open(P2pUsingHelpActivity.class, p2p);
        assertEquals("file:///android_asset/wifi_p2p_using.html",
            loadedUrl(p2pHelp, R.id.air_presence_p2p_using_help_view));
    }

    @Test
    public void helpFaqPageAndFunctionPagesShowTheirContent() {
        // Built directly with FLAG 7, not from a menu click.
        Intent faq = new Intent(IdeaShareApp.getInstance(), IdeaShareHelpActivity.class).putExtra("FLAG", 7);
        IdeaShareHelpActivity help = open(IdeaShareHelpActivity.class, faq);
        assertEquals(View.VISIBLE, help.findViewById(R.id.air_presence_include_faq).getVisibility());
        assertEquals("file:///android_asset/faq.html", loadedUrl(help, R.id.air_presence_help_faq_list_view));

        MirrorControlDescActivity mirror = open(MirrorControlDescActivity.class, null);
        assertEquals("file:///android_asset/mirror_control_using.html",
            loadedUrl(mirror, R.id.ideashare_mirror_control_using_help_view));

        // The ultrasonic screen uses the same WebView and title ids as the mirror-control help,
        // with its own page and title.
        UltrasonicFindingsActivity ultrasonic = open(UltrasonicFindingsActivity.class, null);
        assertEquals("file:///android_asset/ultrasonic_find_using.html",
            loadedUrl(ultrasonic, R.id.ideashare_mirror_control_using_help_view));
        TextView title = ultrasonic.findViewById(R.id.ideashare_mirror_control_using_help_title);
        assertEquals(ultrasonic.getString(R.string.ultrasonic_findings), title.getText().toString());
    }

    @Test
    public void faqListOpensArticle() {
        FaqsActivity faqs = open(FaqsActivity.class, null);

        Intent article = click(faqs, R.id.air_presence_connect_refuse);

        // The article URL keeps its section anchor, so the page opens at that FAQ entry.
        assertEquals("file:///android_asset/faq.html#connect_refuse", article.getStringExtra("URL"));
        FaqActivity faq = open(FaqActivity.class, article);
        WebView page = faq.findViewById(R.id.air_presence_help_faq_list_view);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("file:///android_asset/faq.html#connect_refuse", shadowPage.getLastLoadedUrl());
        // the page's pictures are replaced with the app's own, then restyled
        shadowPage.getWebViewClient().onPageFinished(page, shadowPage.getLastLoadedUrl());
        // Calling onPageFinished by hand makes the activity load the restyle script, which becomes
        // the last loaded URL.
        assertEquals("javascript:resetImgStyle()", shadowPage.getLastLoadedUrl());

        faq.findViewById(R.id.air_presence_faq_back_btn).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void faqBridgeRequestsLocationPermissionThenOpensSettings() {
        AppConfig.getInstance().init(IdeaShareApp.getInstance()); // as the launcher does
        Intent article = new Intent(IdeaShareApp.getInstance(), FaqActivity.class)
            .putExtra("URL", "file:///android_asset/faq.html#connect_failed");
        FaqActivity faq = open(FaqActivity.class, article);
        WebView page = faq.findViewById(R.id.air_presence_help_faq_list_view);
        // The bridge is looked up under the JavaScript name IdeaShare, the name the page calls it
        // by.
        FaqActivity.FaqJsInterface bridge =
            (FaqActivity.FaqJsInterface) shadowOf(page).getJavascriptInterface("IdeaShare");

        // Without the permission, the bridge asks for fine location with request code 20.
        bridge.requestLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(faq).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Once the permission is granted, the same call opens this app's details page in system
        // settings.
        shadowOf(IdeaShareApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.requestLocation();
        Intent settings = shadowOf(faq).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.huawei.ideashare", settings.getDataString());

        // requestGPS opens the location source settings for a result, with request code 21.
        bridge.requestGPS();
        ShadowActivity.IntentForResult gps = shadowOf(faq).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        assertEquals(21, gps.requestCode);
    }
}
