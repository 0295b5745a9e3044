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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idea.ideasharesdk.R;
import com.huawei.idea.ideasharesdk.object.ShareAppCastAuthInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MirrorControlActivityTest {
    private ActivityController<MirrorControlActivity> controller;

    private MirrorControlActivity activity;

    /** The host starts the screen by intent with the rights the hub gave this phone. */
    private void start(int controlType, int selfAuth) {
        ShareAppCastAuthInfo authInfo = ShadowIdeaShareSdkJni.connect(controlType, selfAuth);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MirrorControlActivity.class)
                .putExtra("shareAppCastAuthInfo", authInfo);
        controller = Robolectric.buildActivity(MirrorControlActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Time passes on the main thread: events of the hub are delivered. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static int shownRes(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    private static void clickInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void startedByIntentOpensAndBindsTheRenderer() {
        start(1, 1);

        View renderer = ((android.view.ViewGroup) view(R.id.surfaceview_placeholder)).getChildAt(0);
        assertTrue(renderer instanceof MirrorSurfaceView);
        assertTrue(ShadowIdeaShareSdkJni.isMirroring());
        assertEquals(renderer, ViERenderer.getSurfaceFromIndex(ShadowIdeaShareSdkJni.getBoundRender()));
        assertEquals(View.VISIBLE, view(R.id.ll_mirror_control_leave_meeting).getVisibility());
        assertEquals(30, ((SeekBar) view(R.id.mirror_control_volume)).getProgress());
    }
}
