/*
 * Robolectric tests of the first-run screens. The privacy screen loads its bundled page; agreeing
 * leads to the guide and recording consent, while disagreeing records it and exits the process.
 * The guide opens the main screen through skip or the last page's button. consentRecord reads the
 * consent log and pref reads boolean shared preferences, so tests can check what each choice
 * stored.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private static String consentRecord() throws Exception {
        // Reads the whole consent log as UTF-8. It throws if the file was never written, which
        // fails the test.
        File record = new File(IdeaShareApp.getInstance().getFilesDir(), "log/recordind_log.txt");
        return new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * def is the value expected when the key was never written. firstInstall defaults to true, so
     * reading false proves it was saved.
     */
    private static boolean pref(String file, String key, boolean def) {
        return IdeaShareApp.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    private static void assertStarted(Class<?> expected, Intent next) {
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyAgreeLeadsToGuide() throws Exception {
        IdeaSharePrivacyStateActivity privacy =
            Robolectric.buildActivity(IdeaSharePrivacyStateActivity.class).setup().get();
        WebView page = privacy.findViewById(R.id.air_presence_privacy_statement_webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());

        privacy.findViewById(R.id.privacy_agree_btn).performClick();

        assertStarted(IdeaShareGuideActivity.class, shadowOf(privacy).getNextStartedActivity());
        assertTrue(privacy.isFinishing());
        // firstInstall set to false marks the first run as done, and guideShown is set for the
        // next screen.
        assertFalse(pref("firstInstallApp", "firstInstall", true));
        assertTrue(AppConfig.getInstance().guideShown);
        assertTrue(consentRecord().startsWith("User agree license\n"));
    }

    @Test
    public void privacyDisagreeRecordsItAndExits() throws Exception {
        IdeaSharePrivacyStateActivity privacy =
            Robolectric.buildActivity(IdeaSharePrivacyStateActivity.class).setup().get();
        // Stop System.exit(0) at the exit check, so the test JVM lives on
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Any exit code becomes a SecurityException that names it, so the test can check
                // the code was 0.
                throw new SecurityException("exit " + status);
            }

            // Empty permission checks allow everything else, including the permission needed to
            // remove this manager again in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            privacy.findViewById(R.id.privacy_disallow_btn).performClick();
            // Reached only if the click returns without calling exit.
            fail("disagree must exit the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally, so the rest of the test and later tests run without it even if
            // an assertion fails.
            System.setSecurityManager(null);
        }
        assertTrue(consentRecord().startsWith("User disagree license\n"));
        // Disagreeing leaves firstInstall at its default and starts no activity.
        assertTrue(pref("firstInstallApp", "firstInstall", true));
        assertEquals(null, shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void guideSkipOpensMain() {
        IdeaShareGuideActivity guide = Robolectric.buildActivity(IdeaShareGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.air_presence_guide_view_pager);
        // The guide pager holds three pages.
        assertEquals(3, pager.getAdapter().getCount());

        guide.findViewById(R.id.guide_skip).performClick();

        assertStarted(IdeaShareMainActivity.class, shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
        assertFalse(pref("firstInstallApp", "firstInstall", true));
        assertTrue(pref("guideSkiped", "guideSkiped", false));
        assertTrue(AppConfig.getInstance().isGuideFinished);
    }

    @Test
    public void guideLastPageHidesSkipAndItsButtonOpensMain() {
        IdeaShareGuideActivity guide = Robolectric.buildActivity(IdeaShareGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.air_presence_guide_view_pager);

        // Index 2 is the last of the three pages; on it the skip button becomes invisible.
        pager.setCurrentItem(2);

        assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide_skip).getVisibility());
        // The pager's children include neighbouring pages, so the loop keeps the one whose button
        // is visible. If none is, start stays null and the click throws.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_item_button);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        assertStarted(IdeaShareMainActivity.class, shadowOf(guide).getNextStartedActivity());
        assertTrue(pref("guideSkiped", "guideSkiped", false));
    }
}
