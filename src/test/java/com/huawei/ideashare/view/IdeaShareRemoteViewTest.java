package com.huawei.ideashare.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.ConnectionLauncher;

import ideahub.IdeaHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IdeaShareRemoteViewTest {
    private FragmentActivity activity;

    private IdeaShareRemoteView panel;

    @Before
    public void openPanel() {
        IdeaHub.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectionLauncher.getInstance().launch(activity, IdeaHub.get().code(), 0);
        IdeaHub.get().awaitReports();
        panel = new IdeaShareRemoteView(activity);
        activity.setContentView(panel);
        panel.show();
    }

    @Test
    public void keysReachTheHub() {
        press(R.id.air_presence_remote_ctrl_up);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, IdeaHub.get().getLastKeyCode());
        press(R.id.air_presence_remote_ctrl_volume_minus);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, IdeaHub.get().getLastKeyCode());
        press(R.id.air_presence_keyboard_number_7_image);
        assertEquals(KeyEvent.KEYCODE_7, IdeaHub.get().getLastKeyCode());
        click(R.id.air_presence_remote_ctrl_ok);
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, IdeaHub.get().getLastKeyCode());
        click(R.id.air_presence_remote_ctrl_power);
        assertEquals(KeyEvent.KEYCODE_POWER, IdeaHub.get().getLastKeyCode());

        int micState = AppConfig.getInstance().cameraEventSink.micState;
        click(R.id.air_presence_remote_ctrl_mic);
        assertEquals(String.valueOf(1 - micState), IdeaHub.get().getMicState());
    }

    @Test
    public void typedTextGoesToTheHubsEditBox() {
        click(R.id.air_presence_remote_ctrl_bottom_sub);
        DialogFragment keyboard = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View dialogView = keyboard.getView();
        ((EditText) dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_edit)).setText("hello hub");
        dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_confirm).performClick();
        click(R.id.air_presence_remote_ctrl_edit_confirm);

        assertEquals("hello hub", IdeaHub.get().getEditBoxText());
    }

    @Test
    public void textOver192CharactersIsRefused() {
        panel.setInputText(new String(new char[193]).replace('\0', 'a'));
        click(R.id.air_presence_remote_ctrl_edit_confirm);

        assertNull(IdeaHub.get().getEditBoxText());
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
