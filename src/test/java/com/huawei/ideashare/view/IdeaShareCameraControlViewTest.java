package com.huawei.ideashare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.HubRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareCameraControlViewTest {
    @Test
    public void eachButtonMovesTheLocalOrFarCamera() {
        HubRecorder hub = HubRecorder.install();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IdeaShareCameraControlView panel = new IdeaShareCameraControlView(activity);
        activity.setContentView(panel);
        panel.show();

        press(panel, R.id.air_presence_cam_ctrl_up);
        press(panel, R.id.air_presence_cam_control_foucs_plus);
        click(panel, R.id.air_presence_cam_ctrl_ok);
        click(panel, R.id.air_presence_cam_control_ctr_type_layout);
        press(panel, R.id.air_presence_cam_ctrl_left);
        click(panel, R.id.air_presence_cam_control_ctr_type_layout);

        assertEquals(Arrays.asList("cam 0 2", "cam 0 10", "cam 0 4", "cam 0 12", "cam 0 16", "cam 1 1", "cam 1 9"),
            hub.sent);
    }

    private static void press(View panel, int id) {
        View button = panel.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void click(View panel, int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
