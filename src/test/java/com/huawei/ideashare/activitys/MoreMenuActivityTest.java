/*
 * Checks MoreMenuActivity's entries for each locale and screen size. Under US on a phone, five
 * entries open IdeaShareMoreActivity with their own FLAG, and log upload is hidden. Under CHINA on
 * a large screen, maintenance is hidden, log upload opens the upload page and customer service
 * opens a browser. Under CHINA on a phone, log upload leaves one local log file.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huawei.ideashare.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuActivityTest {
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    private static Intent clickAndGetStarted(MoreMenuActivity menu, int id) {
        // Waits a second on the main looper so the click passes the click throttle, then returns
        // the activity the click started, or null if it started none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    @Test
    public void menuOpensEachPage() {
        Locale.setDefault(Locale.US);
        MoreMenuActivity menu = Robolectric.buildActivity(MoreMenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.air_presence_uploading_log).getVisibility());

        // Each pair holds a menu entry and the FLAG it must pass; 1 to 5 follow the order of the
        // entries.
        int[][] pages = {
            {R.id.air_presence_maintain, 1}, {R.id.air_presence_about, 2}, {R.id.air_presence_eua_set, 3},
            {R.id.air_presence_setting_layout, 4}, {R.id.air_presence_terminal_control, 5}};
        for (int[] page : pages) {
            Intent started = clickAndGetStarted(menu, page[0]);
            assertEquals(IdeaShareMoreActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page[1], started.getIntExtra("FLAG", -1));
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletInChinaUploadsLogsAndOpensCustomerService() {
        Locale.setDefault(Locale.CHINA);
        MoreMenuActivity menu = Robolectric.buildActivity(MoreMenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.air_presence_maintain).getVisibility());

        assertEquals(8, clickAndGetStarted(menu, R.id.air_presence_uploading_log).getIntExtra("FLAG", -1));
        // Customer service leaves the app with an ACTION_VIEW intent for the service's web page.
        Intent browser = clickAndGetStarted(menu, R.id.air_presence_online_customer_service);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/ideashare/customer-service", browser.getDataString());
    }

    @Test
    public void phoneInChinaKeepsTheLogsLocally() {
        Locale.setDefault(Locale.CHINA);
        MoreMenuActivity menu = Robolectric.buildActivity(MoreMenuActivity.class).setup().get();

        // On a phone the test ignores any started activity and checks that exactly one
        // IdeaShareLog_ file was written to the external files directory.
        clickAndGetStarted(menu, R.id.air_presence_uploading_log);

        assertEquals(1, menu.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("IdeaShareLog_")).length);
    }
}
