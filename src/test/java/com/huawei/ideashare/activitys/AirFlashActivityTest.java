package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.ideashare.app.IdeaShareApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AirFlashActivityTest {
    @Test
    public void startOpensMainWhenNoHubIsConfigured() {
        IdeaShareApp app = IdeaShareApp.getInstance();
        assertTrue(new File(app.getFilesDir(), "IdeaManager_certificate.pem").exists());

        AirFlashActivity flash = Robolectric.buildActivity(AirFlashActivity.class).setup().get();

        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(IdeaShareMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
    }
}
