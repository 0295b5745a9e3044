package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.model.ConnectResponse;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.config.ConfigManager;
import com.huawei.ideashare.service.AudioCaptureService;
import com.huawei.ideashare.service.NotificationService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareMainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance();
        config.connected = false;
        config.connecting = false;
        config.setSharing(false);
        config.connectedDevice = null;
    }

    private void installed() {
        app.getSharedPreferences("firstInstallApp", Context.MODE_PRIVATE).edit().putBoolean("firstInstall", false).commit();
    }

    private static void hubAnswers(int resultCode) {
        ConnectResponse response = new ConnectResponse();
        response.resultCode = resultCode;
        AppConfig.getInstance().connectionService.notifyEvent(100019, response);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // clicks closer than the screen's click throttle are dropped
    private static void click(Activity main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
    }

    private static String state(Activity main) {
        return ((TextView) main.findViewById(R.id.ideashare_main_state)).getText().toString();
    }

    @Test
    public void firstInstallGoesToPrivacyConsent() {
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).create().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.huawei.ideashare.activitys.IdeaSharePrivacyStateActivity", next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void projectionCodeConnectsAndDisconnects() {
        installed();
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).setup().get();
        assertFalse(main.isFinishing());

        ((EditText) main.findViewById(R.id.ideashare_main_code)).setText("123456");
        click(main, R.id.ideashare_main_connect);
        assertEquals(main.getString(R.string.ideashare_main_connecting), state(main));

        hubAnswers(0);
        assertTrue(AppConfig.getInstance().connected);
        assertEquals(main.getString(R.string.ideashare_main_connected, ""), state(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ideashare_main_share).getVisibility());

        click(main, R.id.ideashare_main_disconnect);
        assertFalse(AppConfig.getInstance().connected);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ideashare_main_connect).getVisibility());
    }

    @Test
    public void wrongCodeShowsFailure() {
        installed();
        IdeaShareMainActivity main = Robolectric.buildActivity(IdeaShareMainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.ideashare_main_code)).setText("000000");
        click(main, R.id.ideashare_main_connect);

        hubAnswers(1);

        assertFalse(AppConfig.getInstance().connected);
        assertFalse(AppConfig.getInstance().connecting);
        assertEquals(main.getString(R.string.ideashare_main_connect_failed), state(main));
    }

    // The capture permission's answer as the system gives it: a projection token the hub may take audio from
    private static Intent captureGrant() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
            new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class);
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    /**
     * The host has no audio policy service: the playback-capture policy registers as the system would.
     */
    @Implements(AudioManager.class)
    public static class ShadowPlaybackCapture extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            policy.setRegistration("playbackCapture");
            return AudioManager.SUCCESS;
        }
    }

    @Test
    @Config(shadows = ShadowPlaybackCapture.class)
    public void sharingRunsNotificationAndAudioUntilStopTransmission() throws Exception {
        installed();
        AppConfig config = AppConfig.getInstance();
        config.connected = true;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfigManager.getInstance().setSendSoundEnabled(true);
        config.init(app);
        List<byte[]> sent = new CopyOnWriteArrayList<>();
        config.audioSender = new AudioSender() {
            @Override
            public void sendAudio(byte[] data, int seq, boolean silent) {
                sent.add(data);
            }
        };
        ActivityController<IdeaShareMainActivity> controller = Robolectric.buildActivity(IdeaShareMainActivity.class).setup();
        IdeaShareMainActivity main = controller.get();

        click(main, R.id.ideashare_main_share);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, captureGrant());

        assertTrue(config.isSharing());
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.ACTION_CREATE_MEDIA_PROJECTION, notify.getAction());
        NotificationService notification = Robolectric.buildService(NotificationService.class, notify).create()
            .startCommand(0, 1).get();
        assertNotNull(shadowOf(notification).getLastForegroundNotification());
        assertNotNull(config.getMediaProjection());

        Intent audio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AudioCaptureService.class, audio).create().startCommand(0, 1);
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(sent.isEmpty());
        assertEquals(960 + 12, sent.get(0).length);

        // "stop transmission" in the notification
        Intent stop = new Intent(app, IdeaShareMainActivity.class);
        stop.putExtra("MediaCaptureService.actionType", "MediaCaptureService.stopScreenCapture");
        controller.newIntent(stop);

        assertFalse(config.isSharing());
        assertFalse(config.isAudioPreSharing());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<String> actions = new ArrayList<>();
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            actions.add(started.getAction());
        }
        assertTrue(actions.contains(AudioCaptureService.ACTION_AUDIO_RECORD_STOP));
    }
}
