/*
 * Robolectric tests of MirrorControlActivity, run against ShadowIdeaShareSdkJni, whose recorded
 * calls and state the assertions read. Each test first calls start with a control type and a
 * self-auth value. start connects through the shadow, builds the activity from an intent carrying
 * the returned auth info, and idles the main looper so the hub's events arrive. Tests then click
 * views, dispatch touch events or inject notify callbacks, idle again, and check both the shadow's
 * state and the views. tearDown destroys any activity a test left alive.
 */
package com.huawei.idea.ideasharesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idea.ideasharesdk.R;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;
import com.huawei.idea.ideasharesdk.sdk.ShareServiceController;
import com.huawei.idea.ideasharesdk.view.ZoomLayout;
import com.huawei.videoengine.MirrorSurfaceView;
import com.huawei.videoengine.ViERenderer;

import ideahub.ShadowIdeaShareSdkJni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MirrorControlActivityTest {
    private ActivityController<MirrorControlActivity> controller;

    private MirrorControlActivity activity;

    /** The host starts the screen by intent with the rights the hub gave this phone. */
    private void start(int controlType, int selfAuth) {
        // connect returns the auth info the activity reads from its "shareAppCastAuthInfo" extra.
        // The idle lets connect events settle before the activity exists.
        ShareAppCastAuthInfo authInfo = ShadowIdeaShareSdkJni.connect(controlType, selfAuth);
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorControlActivity.class)
                .putExtra("shareAppCastAuthInfo", authInfo);
        // setup() runs create, start and resume and makes the activity visible, so views are laid
        // out before any test measures or touches them.
        controller = Robolectric.buildActivity(MirrorControlActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Time passes on the main thread: events of the hub are delivered. */
    private static void idle() {
        // Advances the looper clock by two seconds, so posts delayed by up to that span also run,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the drawable resource id the image was created from, so tests can check which icon is
     * shown.
     */
    private static int shownRes(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a button in the dialog shown last, then idles so the results of its action arrive.
     */
    private static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /** A finger taps the picture at (x, y) of the zoom layout, after the frame was drawn. */
    private void tap(float x, float y) {
        ZoomLayout zoom = view(R.id.mirror_control_zoom_layout);
        // Bitmap.createBitmap throws on a zero width or height, so the zoom layout must already be
        // laid out by setup before this draw.
        zoom.draw(new Canvas(Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888)));
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no move between them, make a
        // single tap.
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Two fingers spread from fromSpan to toSpan pixels apart across the middle of the picture. */
    private void pinch(float fromSpan, float toSpan) {
        ZoomLayout zoom = view(R.id.mirror_control_zoom_layout);
        long down = SystemClock.uptimeMillis();
        // (1 << 8) puts pointer index 1 into the action's pointer-index bits, so the second finger
        // goes down and up while the first stays on.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << 8),
                MotionEvent.ACTION_UP};
        // The spans step from fromSpan to toSpan in thirds across the three moves. For example,
        // pinch(200, 300) gives 200, 200, 233.3, 266.7, 300, 300, 300.
        float[] spans = {fromSpan, fromSpan, (2 * fromSpan + toSpan) / 3, (fromSpan + 2 * toSpan) / 3, toSpan, toSpan,
                toSpan};
        for (int i = 0; i < actions.length; i++) {
            // Only the first DOWN and the last UP carry a single pointer; every event between them
            // carries both fingers.
            int fingers = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                coords[f] = new MotionEvent.PointerCoords();
                // Finger 0 sits half a span left of centre and finger 1 half a span right, so
                // their distance equals the span. For example, span 240 on a layout 1000 wide puts
                // them at x 380 and 620.
                coords[f].x = zoom.getWidth() / 2f + (f == 0 ? -spans[i] : spans[i]) / 2;
                coords[f].y = zoom.getHeight() / 2f;
            }
            // Event times step 10 ms apart from the shared down time. x and y precision are 1, and
            // meta state, buttons, device, edge flags, source and flags are all 0.
            zoom.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, actions[i], fingers, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so it is destroyed only if still alive.
        // controller stays null when start was never called.
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void startedByIntentOpensAndBindsTheRenderer() {
        // Control type 1 with self auth 1 is the full-control setup most tests start from.
        start(1, 1);

        View renderer = ((android.view.ViewGroup) view(R.id.surfaceview_placeholder)).getChildAt(0);
        assertTrue(renderer instanceof MirrorSurfaceView);
        assertTrue(ShadowIdeaShareSdkJni.isMirroring());
        // The engine was bound to a render index. ViERenderer must return the placeholder's view
        // for that index, which ties the shown view to the decoded video.
        assertEquals(renderer, ViERenderer.getSurfaceFromIndex(ShadowIdeaShareSdkJni.getBoundRender()));
        assertEquals(View.VISIBLE, view(R.id.ll_mirror_control_leave_meeting).getVisibility());
        assertEquals(30, ((SeekBar) view(R.id.mirror_control_volume)).getProgress());
    }

    @Test
    public void tapOnThePictureReachesTheHubInHubCoordinates() {
        start(1, 1);
        ZoomLayout zoom = view(R.id.mirror_control_zoom_layout);

        tap(zoom.getWidth() / 2f, zoom.getHeight() / 2f);

        int[] touch = ShadowIdeaShareSdkJni.getLastTouch();
        assertEquals(MotionEvent.ACTION_UP, touch[0]);
        // A tap at the layout's centre must reach the SDK as a touch near the centre of the hub's
        // screen, within 10 pixels.
        assertEquals(ShadowIdeaShareSdkJni.HUB_WIDTH / 2, touch[1], 10);
        assertEquals(ShadowIdeaShareSdkJni.HUB_HEIGHT / 2, touch[2], 10);
    }

    @Test
    public void watchOnlyShowsTheStopButtonAndSendsNoTouch() {
        // Control type 2 with self auth 0 opens the watch-only mode. Its taps must reach no SDK
        // call, so the last touch stays null.
        start(2, 0);

        tap(100, 100);

        assertEquals(View.VISIBLE, view(R.id.watch_only_stop).getVisibility());
        assertNull(ShadowIdeaShareSdkJni.getLastTouch());
    }

    @Test
    public void micCameraVolumeAndBrightnessReachTheHubAndShowItsAnswer() {
        start(1, 1);

        view(R.id.mirror_control_microphone).performClick();
        view(R.id.mirror_control_camera).performClick();
        SeekBar volume = view(R.id.mirror_control_volume);
        volume.setProgress(55);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it the way the
        // end of a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        SeekBar brightness = view(R.id.mirror_control_brightness);
        brightness.setProgress(80);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle();

        assertTrue(ShadowIdeaShareSdkJni.isMicMuted());
        assertTrue(ShadowIdeaShareSdkJni.isCameraOff());
        // The icons are checked after the idle, because the shadow's answer has to be delivered
        // before they change.
        assertEquals(R.drawable.microphone_close, shownRes(view(R.id.mirror_control_microphone)));
        assertEquals(R.drawable.camera_close, shownRes(view(R.id.mirror_control_camera)));
        assertEquals(55, ShadowIdeaShareSdkJni.getVolume());
        assertEquals(80, ShadowIdeaShareSdkJni.getBrightness());
    }

    @Test
    public void switchingToTheSecondaryScreenDisablesTouchControl() {
        start(1, 1);

        // Picking the secondary screen must both project screen 2 and turn touch control off, in
        // the touch button and in the zoom layout.
        view(R.id.rb_switch_secondary_screen).performClick();
        idle();

        assertEquals(2, ShadowIdeaShareSdkJni.getProjectedScreen());
        assertFalse(view(R.id.mirror_control_touch).isEnabled());
        assertFalse(((ZoomLayout) view(R.id.mirror_control_zoom_layout)).getMirrorControlTouchStatus());
    }

    @Test
    public void touchTurnedOffAfterTheFirstTipStaysOffWhenTheHubReportsItsState() {
        // A hub report of one screen, mirrored from screen 1. Callback id 100005 delivers it as an
        // SDK notification would.
        String oneScreen = "{\"screenInfo\":{\"screenNum\":1,\"mirrorProjectScreen\":1,\"screen1\":{\"index\":1}}}";
        start(1, 1);
        // The same report is sent before and after touch is turned off. The second report must not
        // turn touch back on.
        ShareServiceController.getInstance().getIdeaShareSdkJni().processNotifyCallback(100005, oneScreen);
        idle();

        view(R.id.mirror_control_touch).performClick();
        // The first time touch is turned off, a tip dialog appears, and its OK button confirms the
        // change.
        clickInLatestDialog(R.id.with_picture_set_ok);
        ShareServiceController.getInstance().getIdeaShareSdkJni().processNotifyCallback(100005, oneScreen);
        idle();

        assertFalse(((ZoomLayout) view(R.id.mirror_control_zoom_layout)).getMirrorControlTouchStatus());
    }

    @Test
    public void reopenedOnTheSecondaryScreenKeepsItShown() {
        start(1, 1);
        view(R.id.rb_switch_secondary_screen).performClick();
        idle();
        // Leaving, destroying and then rebuilding from the same intent checks that the new
        // activity still shows screen 2 as projected and its radio button checked.
        view(R.id.mirror_control_stop).performClick();
        clickInLatestDialog(R.id.common_multi_btn_dialog_leave);
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MirrorControlActivity.class, activity.getIntent()).setup();
        activity = controller.get();
        idle();

        assertEquals(2, ShadowIdeaShareSdkJni.getProjectedScreen());
        assertTrue(((RadioButton) view(R.id.rb_switch_secondary_screen)).isChecked());
    }

    @Test
    public void aSecondPinchBackToFullSizeShowsNoRestoreHint() {
        start(1, 1);
        // The first pinch is consumed by the tip, so the later pinches test the normal zoom path.
        pinch(200, 240); // the first pinch shows the two-finger tip
        idle();

        pinch(200, 300);
        // The pinch back to 200 starts 100 ms after the zoom in. The 450 ms wait after it lets any
        // delayed hint run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pinch(300, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));

        assertEquals(View.GONE, view(R.id.tv_restores_screen).getVisibility());
    }

    @Test
    public void homeBackAndAnnotateDriveTheHub() {
        start(1, 1);

        view(R.id.mirror_control_rollback).performClick();
        idle();
        // After a rollback the shadow reports page depth 1, and the home button becomes enabled.
        assertEquals(1, ShadowIdeaShareSdkJni.getPageDepth());
        assertTrue(view(R.id.mirror_control_backhome).isEnabled());

        view(R.id.mirror_control_backhome).performClick();
        view(R.id.mirror_control_annotate).performClick();
        idle();
        // Home takes the depth back to 0, which disables both home and rollback. The annotate
        // click is counted once.
        assertEquals(0, ShadowIdeaShareSdkJni.getPageDepth());
        assertFalse(view(R.id.mirror_control_backhome).isEnabled());
        assertFalse(view(R.id.mirror_control_rollback).isEnabled());
        assertEquals(1, ShadowIdeaShareSdkJni.getAnnotations());
    }

    @Test
    public void chairmanEndsTheConference() {
        start(1, 1);

        view(R.id.mirror_control_leave_meeting).performClick();
        // Leave-and-end in the three-button dialog must leave the call, end the conference and
        // hide the leave control.
        clickInLatestDialog(R.id.common_three_btn_leave_and_end);

        assertFalse(ShadowIdeaShareSdkJni.isInCall());
        assertTrue(ShadowIdeaShareSdkJni.isConferenceEnded());
        assertEquals(View.GONE, view(R.id.ll_mirror_control_leave_meeting).getVisibility());
    }

    @Test
    public void moderatorChangesTheRightsOfAClientAndReleasesModerator() {
        // Self auth 7 is the value that shows the permission manager, which counts two devices
        // here.
        start(1, 7);
        assertEquals("2", ((TextView) view(R.id.permission_manager_devices_num)).getText().toString());

        view(R.id.permission_manager_ll).performClick();
        RecyclerView list = view(R.id.permission_manager_device_rv);
        // A RecyclerView creates no rows until it is measured and laid out, so this 320 by 400
        // pass runs first. Without it findViewHolderForAdapterPosition(1) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_status_mirror).performClick();
        idle();
        // The mirror click on row 1 is checked against the room PC's auth, which must become 2.
        assertEquals(2, ShadowIdeaShareSdkJni.getClientAuth(ShadowIdeaShareSdkJni.ROOM_PC_ID));

        view(R.id.permission_manager_release_moderator).performClick();
        clickInLatestDialog(R.id.common_multi_btn_dialog_leave);
        // After releasing, self auth becomes 3 and the permission manager is hidden.
        assertEquals(3, ShadowIdeaShareSdkJni.getClientAuth(ShadowIdeaShareSdkJni.SELF_ID));
        assertEquals(View.GONE, view(R.id.permission_manager_ll).getVisibility());
    }

    @Test
    public void exitAsksForConfirmationThenStopsTheMirror() {
        start(1, 1);
        int index = ShadowIdeaShareSdkJni.getBoundRender();

        // Stop only opens a confirm dialog; the activity finishes only after leave is clicked in
        // it.
        view(R.id.mirror_control_stop).performClick();
        assertFalse(activity.isFinishing());
        clickInLatestDialog(R.id.common_multi_btn_dialog_leave);
        assertTrue(activity.isFinishing());
        // Destroying runs the teardown that stops mirroring and frees the renderer's slot, so the
        // old index then yields null.
        controller.pause().stop().destroy();

        assertFalse(ShadowIdeaShareSdkJni.isMirroring());
        assertNull(ViERenderer.getSurfaceFromIndex(index));
    }

    @Test
    public void mirrorCancelledByTheHubShowsItsDialogAndCloses() {
        start(1, 1);

        // The hub cancels the mirror. The activity must show its canceled message and finish once
        // the dialog's confirm button is clicked.
        ShadowIdeaShareSdkJni.cancelMirror();
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.ideashare_common_dialog_msg);
        assertEquals(activity.getString(R.string.mirror_control_canceled), message.getText().toString());
        clickInLatestDialog(R.id.ideashare_common_dialog_btn_confirm);

        assertTrue(activity.isFinishing());
    }
}
