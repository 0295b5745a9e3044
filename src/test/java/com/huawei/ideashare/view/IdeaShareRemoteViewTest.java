package com.huawei.ideashare.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.HubRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareRemoteViewTest {
    private IdeaShareRemoteView panel;

    private FragmentActivity activity;

    private HubRecorder openPanel() {
        HubRecorder hub = HubRecorder.install();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        panel = new IdeaShareRemoteView(activity);
        activity.setContentView(panel);
        panel.show();
        return hub;
    }

    @Test
    public void keysReachTheHub() {
        HubRecorder hub = openPanel();

        press(R.id.air_presence_remote_ctrl_up);
        press(R.id.air_presence_remote_ctrl_volume_plus);
        press(R.id.air_presence_keyboard_number_5_image);
        click(R.id.air_presence_remote_ctrl_ok);
        click(R.id.air_presence_remote_ctrl_power);
        click(R.id.air_presence_remote_ctrl_mic);

        assertEquals(Arrays.asList("key " + KeyEvent.KEYCODE_DPAD_UP, "key " + KeyEvent.KEYCODE_VOLUME_UP,
            "key " + KeyEvent.KEYCODE_5, "key " + KeyEvent.KEYCODE_DPAD_CENTER, "key " + KeyEvent.KEYCODE_POWER,
            "mic 1"), hub.sent);
    }

    @Test
    public void typedTextGoesToTheHubsEditBox() {
        HubRecorder hub = openPanel();

        click(R.id.air_presence_remote_ctrl_bottom_sub);
        DialogFragment keyboard = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View dialogView = keyboard.getView();
        ((EditText) dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_edit)).setText("hello hub");
        dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_confirm).performClick();
        click(R.id.air_presence_remote_ctrl_edit_confirm);

        assertEquals(Arrays.asList("text hello hub"), hub.sent);
    }

    @Test
    public void textOver192CharactersIsRefused() {
        HubRecorder hub = openPanel();

        panel.setInputText(new String(new char[193]).replace('\0', 'a'));
        click(R.id.air_presence_remote_ctrl_edit_confirm);

        assertTrue(hub.sent.isEmpty());
        assertEquals(activity.getString(R.string.air_presence_input_num_max_hint), ShadowToast.getTextOfLatestToast());
    }

    private void press(int id) {
        View key = panel.findViewById(id);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
