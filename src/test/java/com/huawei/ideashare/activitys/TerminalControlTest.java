/*
 * Robolectric tests that drive the terminal-control page of IdeaShareMoreActivity and check what
 * IdeaHub last received after each click, touch or typed text. Before each test, openPage gives
 * the static hub a fresh state, connects with the code the hub accepts and waits for its answers;
 * only then is the activity built. Each test acts through the helpers at the end and reads the
 * hub's getters. click advances the main looper a second before performClick. touch dispatches one
 * MotionEvent and advances 400 ms. press is a touch down followed by a touch up. awaitHub drains
 * the hub's report thread and then idles the main looper.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;
import com.huawei.ideashare.util.ConnectionLauncher;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ralbelor.sdk.TupParser;

/**
 * The terminal-control page (More, FLAG 5) connected to the stand-in hub.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalControlTest {
    /**
     * Rebuilt before every test by openPage; the touch helper always looks ids up on this
     * activity, so tests that use another instance must click rather than touch.
     */
    private IdeaShareMoreActivity page;

    @Before
    public void openPage() {
        // The hub is a static singleton, so without this a test could start on the connection, mic
        // state or last command left by an earlier test class.
        IdeaHub.reset();
        // The hub's own code matches in IdeaHub.connect, so the page opens on a connected hub;
        // with a wrong code every later hub call would return 1 and store nothing.
        ConnectionLauncher.getInstance().launch(IdeaShareApp.getInstance(), IdeaHub.get().code(), 0);
        // The hub answers on its own thread, so the connection result must be delivered before the
        // page is built and reads the connection state.
        awaitHub();
        Intent intent = new Intent(IdeaShareApp.getInstance(), IdeaShareMoreActivity.class).putExtra("FLAG", 5);
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views can be found and clicked at once.
        page = Robolectric.buildActivity(IdeaShareMoreActivity.class, intent).setup().get();
    }

    // the hub's @Resetter is not run by Robolectric: leave a fresh hub to the next test
    @After
    public void resetHub() {
        // reset also calls shutdownNow on the old hub's report thread, so reports still queued
        // from this test are dropped rather than reaching the next one.
        IdeaHub.reset();
    }

    @Test
    public void cameraButtonsMoveTheLocalOrFarCamera() {
        click(page.findViewById(R.id.air_presence_cameracontrol));

        // The first number is camState, 0 before the control type is switched; the second is
        // camAction. Pressing up sends 2, and releasing any held button sends 10.
        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_DOWN);
        assertEquals("0 2", lastCamCommand());
        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_UP);
        assertEquals("0 10", lastCamCommand());
        touch(R.id.air_presence_cam_control_foucs_minus, MotionEvent.ACTION_DOWN);
        assertEquals("0 5", lastCamCommand());
        // Released without a check, so the focus move is not still held when OK is clicked.
        touch(R.id.air_presence_cam_control_foucs_minus, MotionEvent.ACTION_UP);
        click(page.findViewById(R.id.air_presence_cam_ctrl_ok));
        assertEquals("0 16", lastCamCommand());

        // Switching the control type makes camState 1, the far camera of the test name; the second
        // switch at the end puts the panel back.
        click(page.findViewById(R.id.air_presence_cam_control_ctr_type_layout));
        touch(R.id.air_presence_cam_ctrl_right, MotionEvent.ACTION_DOWN);
        assertEquals("1 0", lastCamCommand());
        touch(R.id.air_presence_cam_ctrl_right, MotionEvent.ACTION_UP);
        click(page.findViewById(R.id.air_presence_cam_control_ctr_type_layout));
    }

    @Test
    public void heldCameraButtonStopsWhenTheTouchIsCancelled() throws InterruptedException {
        click(page.findViewById(R.id.air_presence_cameracontrol));

        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_DOWN);
        // Looper time only; the button stays down for a second, so moves are repeated before the
        // cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: the move repeats
        touch(R.id.air_presence_cam_ctrl_up, MotionEvent.ACTION_CANCEL);
        // Real time also passes here, so the check below needs the stop command to still be the
        // last one after a wait, not a repeated move.
        Thread.sleep(600);

        // A cancelled touch ends the move like ACTION_UP did in the test above: camAction 10.
        assertEquals("0 10", lastCamCommand());
    }

    @Test
    public void remoteKeysReachTheHub() {
        click(page.findViewById(R.id.air_presence_remote));

        // Direction, volume, digit and delete keys respond to touches, OK and power to clicks. The
        // hub keeps only the last key code, so each key is asserted right after it is sent.
        press(R.id.air_presence_remote_ctrl_up);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, IdeaHub.get().getLastKeyCode());
        press(R.id.air_presence_remote_ctrl_volume_minus);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, IdeaHub.get().getLastKeyCode());
        press(R.id.air_presence_keyboard_number_7_image);
        assertEquals(KeyEvent.KEYCODE_7, IdeaHub.get().getLastKeyCode());
        press(R.id.air_presence_remote_keyboard_delete_button);
        assertEquals(KeyEvent.KEYCODE_DEL, IdeaHub.get().getLastKeyCode());
        click(page.findViewById(R.id.air_presence_remote_ctrl_ok));
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, IdeaHub.get().getLastKeyCode());
        click(page.findViewById(R.id.air_presence_remote_ctrl_power));
        assertEquals(KeyEvent.KEYCODE_POWER, IdeaHub.get().getLastKeyCode());

        // Read before the click, so the expectation follows whatever state the sink holds. If it
        // holds 0, the hub must receive 1. webMic stores the order as a string, hence
        // String.valueOf.
        int micState = AppConfig.getInstance().cameraEventSink.micState;
        click(page.findViewById(R.id.air_presence_remote_ctrl_mic));
        assertEquals(String.valueOf(1 - micState), IdeaHub.get().getMicState());
    }

    @Test
    public void remoteKeysShowAboveTheTextBox() {
        click(page.findViewById(R.id.air_presence_remote));
        // Idling lets layout settle before visibility is measured.
        shadowOf(Looper.getMainLooper()).idle();

        // getGlobalVisibleRect returns true only if some part of the up key is on screen, so the
        // test fails when the panel pushes it out of view.
        assertTrue(page.findViewById(R.id.air_presence_remote_ctrl_up).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void typedTextGoesToTheHubsEditBox() {
        click(page.findViewById(R.id.air_presence_remote));

        click(page.findViewById(R.id.air_presence_remote_ctrl_bottom_sub));
        // Idling commits the fragment transaction that shows the keyboard dialog; before that the
        // fragment list is empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the keyboard dialog is the only fragment, or at least the first one.
        DialogFragment keyboard = (DialogFragment) page.getSupportFragmentManager().getFragments().get(0);
        View dialogView = keyboard.getView();
        ((EditText) dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_edit)).setText("hello hub");
        // Confirming the dialog alone sends nothing. The text reaches the hub's setEditBox only
        // after the page's own confirm on the next line.
        click(dialogView.findViewById(R.id.air_presence_remote_keyboard_dialog_confirm));
        click(page.findViewById(R.id.air_presence_remote_ctrl_edit_confirm));

        assertEquals("hello hub", IdeaHub.get().getEditBoxText());
    }

    @Test
    public void openKeyboardDialogClosesWhenThePageIsRecreated() {
        // A separate controller is needed because recreate() is called on the ActivityController,
        // which openPage does not keep. Reusing page's intent also reuses FLAG 5.
        ActivityController<IdeaShareMoreActivity> controller =
            Robolectric.buildActivity(IdeaShareMoreActivity.class, page.getIntent()).setup();
        click(controller.get().findViewById(R.id.air_presence_remote));
        click(controller.get().findViewById(R.id.air_presence_remote_ctrl_bottom_sub));
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate(); // a tablet turned
        shadowOf(Looper.getMainLooper()).idle();

        // No fragment after recreation means the keyboard dialog is dismissed rather than restored
        // on the new activity.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void textOver192CharactersIsRefused() {
        click(page.findViewById(R.id.air_presence_remote));

        EditText remoteEdit = page.findViewById(R.id.air_presence_remote_edit);
        // 193 NUL characters replaced by 'a': one character over the 192 limit of the test name.
        remoteEdit.setText(new String(new char[193]).replace('\0', 'a'));
        click(page.findViewById(R.id.air_presence_remote_ctrl_edit_confirm));

        // A fresh hub's editBoxText is null until setEditBox is called, so null proves the text
        // was never sent.
        assertNull(IdeaHub.get().getEditBoxText());
        assertEquals(page.getString(R.string.air_presence_input_num_max_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialledNumberIsCalledByTheHub() {
        click(page.findViewById(R.id.air_presence_call));
        // The number pad is a PopupWindow, so it is found through the application's shadow rather
        // than through the activity's views.
        PopupWindow callPopup = shadowOf(IdeaShareApp.getInstance()).getLatestPopupWindow();
        View numberPad = callPopup.getContentView();
        ((EditText) numberPad.findViewById(R.id.air_presence_call_num_input_edit)).setText("01012345");
        click(numberPad.findViewById(R.id.air_presence_call_confirm));
        // Waits for the hub's call report and the main-looper work it leads to before the dialled
        // number is read.
        awaitHub();

        assertEquals("01012345", IdeaHub.get().getDialledNumber());
    }

    @Test
    public void confirmingTheCallsCancelClosesItsDialogs() {
        click(page.findViewById(R.id.air_presence_call));
        View numberPad = shadowOf(IdeaShareApp.getInstance()).getLatestPopupWindow().getContentView();
        ((EditText) numberPad.findViewById(R.id.air_presence_call_num_input_edit)).setText("01012345");
        click(numberPad.findViewById(R.id.air_presence_call_confirm));
        // getLatestDialog is read after each click, so calling is the dialog opened by confirm and
        // cancelCall is the one opened by cancel.
        Dialog calling = ShadowDialog.getLatestDialog();
        click(calling.findViewById(R.id.air_presence_calling_cancel));
        Dialog cancelCall = ShadowDialog.getLatestDialog();
        click(cancelCall.findViewById(R.id.air_presence_dialog_confirm));

        assertFalse(calling.isShowing());
        // Confirming the cancellation must close both dialogs, not only the one that was
        // confirmed.
        assertFalse(cancelCall.isShowing());
    }

    @Test
    public void backClosesTheRemotePanelBeforeThePage() {
        click(page.findViewById(R.id.air_presence_remote));

        page.onBackPressed();

        assertEquals(View.GONE, page.findViewById(R.id.air_presence_include_remote).getVisibility());
        // The first back press only hides the remote panel; the page must stay open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void volumeSliderSetsTheHubsVolume() {
        View volume = page.findViewById(R.id.air_presence_tcvolume_seekbar);
        // A touch at x = the bar's full width and y = 1, down then up, puts the slider at its
        // right end. MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, volume.getWidth(), 1, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, volume.getWidth(), 1, 0));

        // The hub stores the volume index it is sent, so this checks the value that the right end
        // of the slider sends.
        assertEquals(21, IdeaHub.get().getVolume());
    }

    // camState and camAction of the last WebCtrlCamCtrl the hub received
    private static String lastCamCommand() {
        // The WebCtrlCamCtrl XML exactly as the hub received it.
        String xml = IdeaHub.get().getLastCamCommand();
        // An element that is not found gives the default "", so a command without camAction would
        // read as "0 " rather than failing here.
        return TupParser.findStringElement(xml, "<camState>", "</camState>", "")
            + " " + TupParser.findStringElement(xml, "<camAction>", "</camAction>", "");
    }

    /** A user's click, a second after the last one (faster clicks are dropped). */
    private static void click(View view) {
        // The clock moves on the main looper instead of through a sleep, so delayed tasks due
        // within that second also run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private void touch(int id, int action) {
        // A bare event at (0, 0) with down and event time 0. The views under test react to the
        // action only, not to where the touch is.
        page.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        // Each touch is followed by 400 ms of looper time, so in press the button is held that
        // long and repeating moves get a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void press(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
    }

    private static void awaitHub() {
        // Single-threaded executor: the empty task finishes only after every earlier report has
        // been delivered, or throws after 5 seconds. The looper is then idled so work queued on
        // the main thread runs.
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
