package com.huawei.ideashare.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.huawei.ideashare.R;
import com.huawei.ideashare.util.ConnectionLauncher;

import ideahub.IdeaHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ralbelor.sdk.TupParser;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareCameraControlViewTest {
    private View panel;

    @Test
    public void eachButtonMovesTheLocalOrFarCamera() {
        IdeaHub.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectionLauncher.getInstance().launch(activity, IdeaHub.get().code(), 0);
        IdeaShareCameraControlView cameraControl = new IdeaShareCameraControlView(activity);
        activity.setContentView(cameraControl);
        cameraControl.show();
        panel = cameraControl;

        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_DOWN);
        assertEquals("0 2", lastCamCommand());
        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_UP);
        assertEquals("0 10", lastCamCommand());
        touch(R.id.air_presence_cam_control_foucs_minus, MotionEvent.ACTION_DOWN);
        assertEquals("0 5", lastCamCommand());
        touch(R.id.air_presence_cam_control_foucs_minus, MotionEvent.ACTION_UP);
        click(R.id.air_presence_cam_ctrl_ok);
        assertEquals("0 16", lastCamCommand());

        click(R.id.air_presence_cam_control_ctr_type_layout);
        touch(R.id.air_presence_cam_ctrl_right, MotionEvent.ACTION_DOWN);
        assertEquals("1 0", lastCamCommand());
        touch(R.id.air_presence_cam_ctrl_right, MotionEvent.ACTION_UP);
        click(R.id.air_presence_cam_control_ctr_type_layout);
    }

    // camState and camAction of the last WebCtrlCamCtrl the hub received
    private static String lastCamCommand() {
        String xml = IdeaHub.get().getLastCamCommand();
        return TupParser.findStringElement(xml, "<camState>", "</camState>", "")
            + " " + TupParser.findStringElement(xml, "<camAction>", "</camAction>", "");
    }

    private void touch(int id, int action) {
        panel.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
