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

import com.huawei.airpresenceservice.model.ConfStateInfo;
import com.huawei.ideashare.R;
import com.huawei.ideashare.app.HubRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralbelor.object.ConfCtrlCMD;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareRemoteActivityTest {
    private IdeaShareRemoteActivity screen;

    @Test
    public void controlsChangeTheHubAndShowWhatItReports() {
        HubRecorder hub = HubRecorder.install();
        Intent intent = new Intent().putExtra("callState", 2).putExtra("maxVolume", 21);
        screen = Robolectric.buildActivity(IdeaShareRemoteActivity.class, intent).setup().get();

        click(R.id.ideashare_remote_mic);
        assertEquals(screen.getString(R.string.air_presence_conf_not_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(hub.sent.isEmpty());

        report(hub, 100028, new ConfStateInfo("0", "1", "10", "1", "1"));
        SeekBar volume = screen.findViewById(R.id.ideashare_volume_seekbar);
        assertEquals(10, volume.getProgress());

        click(R.id.ideashare_remote_mic);
        click(R.id.ideashare_remote_video);
        click(R.id.ideashare_remote_volume_image);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, volume.getWidth(), 1, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, volume.getWidth(), 1, 0));
        assertEquals(Arrays.asList("cmd 0 1", "cmd 1 0", "cmd 4 0", "cmd 2 21"), hub.sent);

        report(hub, 100029, command("0", "1"));
        ImageView mic = screen.findViewById(R.id.ideashare_remote_mic);
        assertEquals(R.drawable.ideashare_remote_mic_mute, shadowOf(mic.getDrawable()).getCreatedFromResId());

        click(R.id.ideashare_remote_leave_meeting);
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.cb_chairmen).performClick();
        leave.findViewById(R.id.ideashare_chairmen_leavemetting_confirm).performClick();
        assertEquals("cmd 5 ", hub.sent.get(hub.sent.size() - 1));

        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("IdeaShareRemoteActivity.finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void report(HubRecorder hub, int event, Object data) {
        hub.notifyEvent(event, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConfCtrlCMD command(String cmdId, String param) {
        ConfCtrlCMD cmd = new ConfCtrlCMD();
        cmd.setCmdId(cmdId);
        cmd.setParam2(param);
        return cmd;
    }
}
