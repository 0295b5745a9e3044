/*
 * Drives IdeaShareMainActivity under Robolectric against the IdeaHub object. It checks the
 * first-install redirect, connecting and disconnecting by projection code, failure on a wrong
 * code, screen sharing with its notification and audio services, the live microphone permission
 * check, the hub dropping the connection mid-share, and the menu and remote-control buttons. Each
 * test starts from a reset hub and AppConfig singleton, marks the app as installed where needed,
 * clicks views through a throttle-aware helper, and waits for hub reports and the main looper
 * before asserting. Connection state flows from a clicked button through the hub's reports back
 * into the state text, button visibility and AppConfig flags.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.service.AirScreenShareService;
import com.huawei.ideashare.service.AudioCaptureService;
import com.huawei.ideashare.service.NotificationService;
import com.huawei.ideashare.util.ConnectionLauncher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ideahub.IdeaHub;
import ideahub.SystemUi;

import ralbelor.object.ConfCtrlCMD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareMainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // IdeaHub and AppConfig are static singletons that can outlive one test in the same
        // sandbox, so both are put back to a disconnected, not-sharing state before every test.
        IdeaHub.reset();
        AppConfig config = AppConfig.getInstance();
        config.connected = false;
        config.connecting = false;
        config.setSharing(false);
        config.connectedDevice = null;
    }

    private void installed() {
        // Writes firstInstall=false with a synchronous commit so the value is stored before any
        // activity is built. Without it the main screen redirects to the privacy consent screen
        // and finishes, as firstInstallGoesToPrivacyConsent shows.
        app.getSharedPreferences("firstInstallApp", Context.MODE_PRIVATE).edit().putBoolean("firstInstall", false).commit();
    }

    private static void hubAnswers() {
        // Blocks until the hub has delivered its pending reports, then drains the main looper so
        // the callbacks those reports queued update the screen before any assertion runs.
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IdeaShareMainActivity mainAfterConnecting(String code) {
        // Builds a fully set-up main screen, types the given code and taps connect; whether that
        // connects depends on the code, and the caller asserts the outcome.
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.ideashare_main_code)).setText(code);
        click(main, R.id.ideashare_main_connect);
        hubAnswers();
        return main;
    }

    // clicks closer than the screen's click throttle are dropped
    private static void click(Activity main, int id) {
        // Moving the main looper clock a full second ahead before every click keeps consecutive
        // clicks in one test far enough apart; any tasks due in that second also run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
    }

    private static String state(Activity main) {
        return ((TextView) main.findViewById(R.id.ideashare_main_state)).getText().toString();
    }

    @Test
    public void firstInstallGoesToPrivacyConsent() {
        // Only create() runs, and installed() is not called first, so the first-install flag is
        // absent and the screen starts the consent activity and finishes during creation.
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).create().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaSharePrivacyStateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void projectionCodeConnectsAndDisconnects() {
        installed();
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        ((EditText) main.findViewById(R.id.ideashare_main_code)).setText(IdeaHub.get().code());
        click(main, R.id.ideashare_main_connect);
        hubAnswers();
        assertTrue(IdeaHub.get().isConnected());
        assertEquals(main.getString(R.string.ideashare_main_connected, IdeaHub.get().name()), state(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ideashare_main_share).getVisibility());

        // Disconnecting also goes through the hub, so the state text and the connect button change
        // only after hubAnswers.
        click(main, R.id.ideashare_main_disconnect);
        hubAnswers();
        assertFalse(IdeaHub.get().isConnected());
        assertEquals(main.getString(R.string.ideashare_main_not_connected), state(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ideashare_main_connect).getVisibility());
    }

    @Test
    public void wrongCodeShowsFailure() {
        installed();
        // The hub rejects this code: besides staying disconnected, the connecting flag must fall
        // back to false and the state text must show the failure.
        IdeaShareMainActivity main = mainAfterConnecting("000000");

        assertFalse(IdeaHub.get().isConnected());
        assertFalse(AppConfig.getInstance().connecting);
        assertEquals(main.getString(R.string.ideashare_main_connect_failed), state(main));
    }

    @Test
    public void sharingRunsNotificationAndAudioUntilStopTransmission() throws Exception {
        installed();
        AppConfig config = AppConfig.getInstance();
        // The audio permission, the send-sound setting and AppConfig.init are all prepared before
        // the activity is built, so the share flow started later finds audio enabled.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfigManager.getInstance().setSendSoundEnabled(true);
        config.init(app);
        ActivityController<IdeaShareMainActivity> controller = Robolectric.buildActivity(IdeaShareMainActivity.class).setup();
        IdeaShareMainActivity main = controller.get();
        ((EditText) main.findViewById(R.id.ideashare_main_code)).setText(IdeaHub.get().code());
        click(main, R.id.ideashare_main_connect);
        hubAnswers();

        click(main, R.id.ideashare_main_share);
        // Tapping share asks for screen capture through startActivityForResult; answering with
        // RESULT_OK and the capture grant from SystemUi starts sharing.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, SystemUi.allowScreenCapture());

        assertTrue(config.isSharing());
        // Started services are read in order: the notification service with the media-projection
        // action comes first, then the audio capture service.
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.ACTION_CREATE_MEDIA_PROJECTION, notify.getAction());
        // Running the notification service's start command puts up the foreground notification,
        // and after it the media projection is available from AppConfig.
        NotificationService notification = Robolectric.buildService(NotificationService.class, notify).create()
            .startCommand(0, 1).get();
        assertNotNull(shadowOf(notification).getLastForegroundNotification());
        assertNotNull(config.getMediaProjection());

        Intent audio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AudioCaptureService.class, audio).create().startCommand(0, 1);
        // Audio packets are counted while this thread sleeps, so the loop polls every 20 ms for at
        // most 100 rounds, about two seconds, until at least one packet arrives.
        for (int i = 0; i < 100 && IdeaHub.get().getAudioPackets() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(IdeaHub.get().getAudioPackets() > 0);
        // The byte total must be a whole multiple of 960 + 12 = 972; three packets, for example,
        // would give 2916 bytes.
        assertEquals(0, IdeaHub.get().getAudioBytes() % (960 + 12));

        // "stop transmission" in the notification
        Intent stop = new Intent(app, IdeaShareMainActivity.class);
        stop.putExtra("MediaCaptureService.actionType", "MediaCaptureService.stopScreenCapture");
        // newIntent hands the stop extras to the already running activity, the same way the
        // notification's stop action reaches it.
        controller.newIntent(stop);

        assertFalse(config.isSharing());
        assertFalse(config.isAudioPreSharing());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<String> actions = new ArrayList<>();
        // Other service starts may be queued ahead of the audio stop, so every remaining started
        // service is drained and the stop action may sit anywhere in the list.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            actions.add(started.getAction());
        }
        assertTrue(actions.contains(AudioCaptureService.ACTION_AUDIO_RECORD_STOP));
    }

    @Test
    public void mainScreenStartedWithoutTheSplashSeesTheMicrophonePermission() {
        installed();
        // The activity is built directly, without the splash screen, and the permission check must
        // still read the live grant: false at first, true right after granting.
        Robolectric.buildActivity(IdeaShareMainActivity.class).setup();
        assertFalse(AppConfig.getInstance().hasAudioPermission());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AppConfig.getInstance().hasAudioPermission());
    }

    @Test
    public void hubLeavingWhileSharingBringsTheAppToFront() {
        installed();
        // The share service is created by hand and its binder registered for its component, so the
        // activity's bindService call connects to this instance.
        AirScreenShareService shareService = Robolectric.buildService(AirScreenShareService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AirScreenShareService.class),
            shareService.onBind(null));
        List<String> broadcasts = new ArrayList<>();
        // Collects the finish broadcasts that the main screen sends to the conference screen.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("IdeaShareRemoteActivity.finish"));
        IdeaShareMainActivity main = mainAfterConnecting(IdeaHub.get().code());
        click(main, R.id.ideashare_main_share);
        // Here the capture result carries an empty Intent instead of the SystemUi grant, and the
        // looper is drained so the result is handled before disconnecting.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // Ending the connection through ConnectionLauncher plays the hub leaving: sharing must
        // stop, the conference screen is told to finish, and AirTmpActivity is started, which in
        // turn starts the main screen.
        ConnectionLauncher.getInstance().disconnect();
        hubAnswers();

        assertFalse(AppConfig.getInstance().isSharing());
        assertTrue(broadcasts.contains("IdeaShareRemoteActivity.finish"));
        Intent tmp = shadowOf(app).getNextStartedActivity();
        assertEquals(AirTmpActivity.class.getName(), tmp.getComponent().getClassName());
        AirTmpActivity trampoline = Robolectric.buildActivity(AirTmpActivity.class, tmp).setup().get();
        assertEquals(IdeaShareMainActivity.class.getName(),
            shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.ideashare_main_not_connected), state(main));
    }

    private static void assertOpens(Activity main, int id, Class<?> screen) {
        // Clicks the view and checks that the next started activity is the given screen class.
        click(main, id);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void waysOutOpenTheirScreensAndTheRemoteFollowsTheCall() {
        installed();
        List<Integer> callStates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of -1 makes a broadcast without the callStates extra show up in the
                // list instead of passing for a real state.
                callStates.add(intent.getIntExtra("callStates", -1));
            }
        }, new IntentFilter("com.huawei.ideaShare.activity.confCtrl.callState"));
        IdeaShareMainActivity main = mainAfterConnecting(IdeaHub.get().code());
        hubAnswers();

        assertOpens(main, R.id.ideashare_main_more, MoreMenuActivity.class);
        assertOpens(main, R.id.ideashare_main_help, GuideHelpMenuActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ideashare_main_remote).getVisibility());
        click(main, R.id.ideashare_main_remote);
        Intent remote = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaShareRemoteActivity.class.getName(), remote.getComponent().getClassName());
        // The remote screen receives the current call state and maximum volume as extras; with
        // this hub they are 2 and 21.
        assertEquals(2, remote.getIntExtra("callState", 0));
        assertEquals(21, remote.getIntExtra("maxVolume", 0));

        ConfCtrlCMD leave = new ConfCtrlCMD();
        leave.setCmdId("3");
        // Sending a command with id 3 through the camera event sink must add one more call-state
        // broadcast, 0, after the earlier 2, and hide the remote button.
        AppConfig.getInstance().cameraEventSink.sendCommand(leave);
        hubAnswers();

        assertEquals(Arrays.asList(2, 0), callStates);
        assertEquals(View.GONE, main.findViewById(R.id.ideashare_main_remote).getVisibility());
    }
}
