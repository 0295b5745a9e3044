/*
 * Exercises IdeaShareRemoteActivity against the IdeaHub object. Without a connection, a tap shows
 * a not-ready toast. Once connected, the mic, video, volume, speaker and chairman leave controls
 * change the hub, and the screen mirrors what the hub reports back. open() resets the hub,
 * optionally connects through ConnectionLauncher, then builds the screen with call-state and
 * maximum-volume extras. Every click waits for hub reports plus 400 ms of main-looper time.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.ConnectionLauncher;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareRemoteActivityTest {
    private IdeaShareRemoteActivity screen;

    private void open(boolean connected) {
        IdeaHub.reset();
        if (connected) {
            // Connecting before the screen is built decides whether the hub has a state for the
            // screen to act on.
            ConnectionLauncher.getInstance().launch(RuntimeEnvironment.getApplication(), IdeaHub.get().code(), 0);
        }
        Intent intent = new Intent().putExtra("callState", 2).putExtra("maxVolume", 21);
        screen = Robolectric.buildActivity(IdeaShareRemoteActivity.class, intent).setup().get();
        awaitHub();
    }

    // the hub's @Resetter is not run by Robolectric: leave a fresh hub to the next test
    @After
    public void resetHub() {
        IdeaHub.reset();
    }

    @Test
    public void tapBeforeTheHubsStateShowsNotReady() {
        open(false);
        // With no connection the tap is refused on the phone, so the hub's mic state stays at its
        // initial 0.
        click(R.id.ideashare_remote_mic);

        assertEquals(screen.getString(R.string.air_presence_conf_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals("0", IdeaHub.get().getMicState());
    }

    @Test
    public void controlsChangeTheHubAndShowWhatItReports() {
        open(true);
        SeekBar volume = screen.findViewById(R.id.ideashare_volume_seekbar);
        assertEquals(IdeaHub.get().getVolume(), volume.getProgress());

        click(R.id.ideashare_remote_mic);
        assertEquals("1", IdeaHub.get().getMicState());
        ImageView mic = screen.findViewById(R.id.ideashare_remote_mic);
        assertEquals(R.drawable.ideashare_remote_mic_mute, shadowOf(mic.getDrawable()).getCreatedFromResId());
        click(R.id.ideashare_remote_video);
        assertEquals("0", IdeaHub.get().getVideoState());
        // A down and an up at the bar's full width move it to its maximum, which the hub records
        // as 21, matching the maxVolume extra.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, volume.getWidth(), 1, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, volume.getWidth(), 1, 0));
        awaitHub();
        assertEquals(21, IdeaHub.get().getVolume());
        // Tapping the volume icon turns the speaker off and drops the bar to 0.
        click(R.id.ideashare_remote_volume_image);
        assertEquals("0", IdeaHub.get().getSpeakerState());
        assertEquals(0, volume.getProgress());

        // the hub makes this phone's user the chairman
        AppConfig.getInstance().cameraEventSink.onCmdResultEx("5", "", "1");
        awaitHub();
        click(R.id.ideashare_remote_leave_meeting);
        Dialog leave = ShadowDialog.getLatestDialog();
        // Ticking the chairman box and then confirming in the leave dialog ends the call, so the
        // hub's call state becomes 0.
        leave.findViewById(R.id.cb_chairmen).performClick();
        leave.findViewById(R.id.ideashare_chairmen_leavemetting_confirm).performClick();
        awaitHub();
        assertEquals(0, IdeaHub.get().getCallState());

        // the main screen closes the conference screen
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("IdeaShareRemoteActivity.finish"));
        awaitHub();
        assertTrue(screen.isFinishing());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        awaitHub();
    }

    private static void awaitHub() {
        IdeaHub.get().awaitReports();
        // idleFor 400 ms, rather than idle(), also runs main-looper tasks that were posted with a
        // delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
