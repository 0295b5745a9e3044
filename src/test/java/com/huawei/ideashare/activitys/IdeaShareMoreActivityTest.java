/*
 * Opens IdeaShareMoreActivity with different FLAG extras, each selecting one sub-page, and checks
 * what that page does. The pages covered are the error-log switch and feedback archive, the about
 * page and its web pages, the sync-sound setting, the customer-experience back arrow, and log
 * upload by phone number and pin code against the IdeaHub object. Pages are built fully through
 * Robolectric and clicked a second apart; steps that involve the hub wait for its reports and the
 * main looper before asserting. Tests that change the default locale get it restored afterwards.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;
import com.huawei.ideashare.config.ConfigManager;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareMoreActivityTest {
    /**
     * Captured once when the class loads, so tearDown can put back the locale that tests replace.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    private IdeaShareMoreActivity open(int flag) {
        // FLAG selects which sub-page the activity shows; these tests use 1, 2, 3, 4 and 8.
        Intent intent = new Intent(IdeaShareApp.getInstance(), IdeaShareMoreActivity.class).putExtra("FLAG", flag);
        return Robolectric.buildActivity(IdeaShareMoreActivity.class, intent).setup().get();
    }

    /** A user's click, a second after the last one (faster clicks are dropped). */
    private static void click(IdeaShareMoreActivity page, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(id).performClick();
    }

    private static void awaitHub() {
        // Waits for the hub's reports, then runs whatever they queued on the main looper.
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        // Reads the title of the most recently shown dialog, which carries the outcome of each
        // upload step.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.air_presence_dialog_title);
        return title.getText().toString();
    }

    @After
    public void tearDown() {
        // Locale.setDefault is process-wide, so leaving CHINA in place would change later tests.
        Locale.setDefault(DEFAULT_LOCALE);
    }

    @Test
    public void errorLogSwitchSetsLoggingAndFeedbackArchivesLogs() throws Exception {
        IdeaShareMoreActivity page = open(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.air_presence_include_callback).getVisibility());

        // Tapping the label also ticks the checkbox. Enabling logging writes log level DEBUG into
        // ECS.txt under files/log and reveals the feedback button.
        click(page, R.id.air_presence_log_text);

        assertTrue(((CheckBox) page.findViewById(R.id.air_presence_error_log)).isChecked());
        assertTrue(ConfigManager.getInstance().isLogEnabled());
        File logDir = new File(page.getFilesDir(), "log");
        String ecsLog = new String(Files.readAllBytes(new File(logDir, "ECS.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(ecsLog.contains("log level DEBUG"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.air_presence_send_callback_view).getVisibility());

        click(page, R.id.air_presence_send_callback_view);

        // Feedback must leave exactly one zip in the app's external files directory, and that zip
        // must contain the ECS.txt log.
        File[] kept = page.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, kept.length);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(kept[0])) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.contains("ECS.txt"));
    }

    @Test
    public void aboutShowsVersionAndAppNumberAndOpensPages() {
        Locale.setDefault(Locale.CHINA);
        IdeaShareMoreActivity page = open(2);
        assertEquals("V6.19.0.37", ((TextView) page.findViewById(R.id.air_presence_version)).getText().toString());
        // The app number shown is the last eight characters of the presence UUID; for a
        // 36-character UUID that is characters 28 through 35.
        String uuid = PresenceController.getInstance().getUuid();
        assertEquals(uuid.substring(uuid.length() - 8),
            ((TextView) page.findViewById(R.id.air_presence_appnum)).getText().toString());

        click(page, R.id.air_presence_open_source_licenses);
        Intent licences = shadowOf(page).getNextStartedActivity();
        // The licences and privacy links start a web-view activity carrying URL and TITLE extras.
        // Feeding the privacy intent back into IdeaShareWebViewShowActivity shows that title and
        // loads the privacy asset.
        assertEquals("file:///android_asset/open_source.html", licences.getStringExtra("URL"));
        click(page, R.id.air_presence_open_privacystatement);
        Intent privacy = shadowOf(page).getNextStartedActivity();
        assertEquals(page.getString(R.string.air_presence_about_privacy), privacy.getStringExtra("TITLE"));

        IdeaShareWebViewShowActivity web =
            Robolectric.buildActivity(IdeaShareWebViewShowActivity.class, privacy).setup().get();
        assertEquals(page.getString(R.string.air_presence_about_privacy),
            ((TextView) web.findViewById(R.id.air_presence_webview_title_txt)).getText().toString());
        assertEquals("file:///android_asset/privacy.html",
            shadowOf((WebView) web.findViewById(R.id.air_presence_webview_id)).getLastLoadedUrl());

        click(page, R.id.air_presence_copyrightstate);
        assertEquals(View.VISIBLE, page.findViewById(R.id.air_presence_include_about_copyright).getVisibility());
        page.onBackPressed();
        assertEquals(View.VISIBLE, page.findViewById(R.id.air_presence_include_about_list).getVisibility());
        assertFalse(page.isFinishing());
    }

    @Test
    public void syncSoundPersistsAndAsksForTheMicrophoneWhenConnected() {
        // Being connected is what makes enabling sync sound also request RECORD_AUDIO; the flag is
        // set back to false at the end of the test.
        AppConfig.getInstance().connected = true;
        IdeaShareMoreActivity page = open(4);

        click(page, R.id.ideashare_sync_sound);

        assertTrue(ConfigManager.getInstance().isSendSoundEnabled());
        assertTrue(AppConfig.getInstance().isAudioUserEnabled());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Opening the page a second time shows the choice was stored, not just held by the first
        // page's checkbox.
        IdeaShareMoreActivity again = open(4);
        assertTrue(((CheckBox) again.findViewById(R.id.ideashare_sync_sound_check)).isChecked());
        AppConfig.getInstance().connected = false;
    }

    @Test
    public void customerExperienceBackArrowLeavesThePage() {
        IdeaShareMoreActivity page = open(3);

        click(page, R.id.air_presence_setting_eua_back_img);

        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void logUploadWalksItsStepsAgainstTheHub() throws Exception {
        // The large qualifier gives a tablet-sized screen. Flag 8 opens the log upload page, which
        // talks to the hub as soon as it opens, so the test waits first.
        IdeaShareMoreActivity page = open(8);
        awaitHub();
        EditText phone = page.findViewById(R.id.uploading_log_phonenum);
        TextView getCode = page.findViewById(R.id.uploading_log_getpincode);

        // a bad number is refused before anything goes to the hub
        phone.setText("12345");
        click(page, R.id.uploading_log_getpincode);
        assertEquals(View.VISIBLE, page.findViewById(R.id.uploading_log_phonenum_hints).getVisibility());
        assertEquals(null, IdeaHub.get().getPinCode());

        phone.setText("13800138000");
        // A valid number makes the hub issue a pin code; the button is then disabled and shows a
        // 60S resend countdown.
        click(page, R.id.uploading_log_getpincode);
        awaitHub();
        String pinCode = IdeaHub.get().getPinCode();
        assertNotNull(pinCode);
        assertFalse(getCode.isEnabled());
        assertEquals(page.getString(R.string.send_again_in, "60S"), getCode.getText().toString());

        // a wrong code fails
        ((EditText) page.findViewById(R.id.uploading_log_et_pincode)).setText("wrong");
        click(page, R.id.uploading_log_send);
        awaitHub();
        assertEquals(page.getString(R.string.verification_code_error), dialogText());

        ((EditText) page.findViewById(R.id.uploading_log_et_pincode)).setText(pinCode);
        click(page, R.id.uploading_log_send);
        awaitHub();
        assertEquals(page.getString(R.string.uploaded_succeddfully), dialogText());
        // The uploaded file name must start with IdeaShareLog_, the same prefix the phone menu
        // test finds among the local files.
        assertTrue(IdeaHub.get().getUploadedFile().startsWith("IdeaShareLog_"));

        // Confirming the success dialog closes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.air_presence_dialog_single).performClick();
        assertTrue(page.isFinishing());
        // Moving the clock 60 seconds ahead runs the countdown's scheduled tasks before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
    }
}
