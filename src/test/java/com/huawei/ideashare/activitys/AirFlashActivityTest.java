/*
 * Robolectric tests of the launch screen AirFlashActivity. With no hub address configured it opens
 * the main screen at once; with one it connects first and then opens main. When the hub never
 * answers, it gives up after about thirty seconds and still opens main. ShadowPropertyLoader,
 * enabled by instrumenting the util package, wraps the real PropertyLoader.load so each test
 * controls the addressId property. tearDown resets that value and the reachability system
 * property.
 */
package com.huawei.ideashare.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.IdeaShareApp;
import com.huawei.ideashare.util.PropertyLoader;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AirFlashActivityTest.ShadowPropertyLoader.class,
    instrumentedPackages = "com.huawei.ideashare.util")
public class AirFlashActivityTest {
    /** The properties file as shipped, with the hub's projection code set as addressId. */
    @Implements(value = PropertyLoader.class, isInAndroidSdk = false)
    public static class ShadowPropertyLoader {
        /**
         * Reset after each test so one test's hub code does not leak into the next.
         */
        static String addressId = "";

        @Implementation
        protected static Properties load(Context context) {
            // Calls the real load through the @Direct reflector, which keeps the shipped file's
            // other properties and replaces only addressId. Calling PropertyLoader.load here would
            // re-enter this shadow.
            Properties properties = reflector(Loader.class).load(context);
            properties.setProperty("addressId", addressId);
            return properties;
        }
    }

    /**
     * Reflector interface that gives the shadow a direct call to PropertyLoader's static load.
     */
    @ForType(PropertyLoader.class)
    interface Loader {
        @Static
        @Direct
        Properties load(Context context);
    }

    @After
    public void tearDown() {
        ShadowPropertyLoader.addressId = "";
        // Cleared so one test's unreachable setting does not carry over to the others.
        System.clearProperty("ideahub.reachable");
    }

    private AirFlashActivity startFlash() {
        return Robolectric.buildActivity(AirFlashActivity.class).setup().get();
    }

    private void assertOpensMain(AirFlashActivity flash) {
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(IdeaShareMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
    }

    @Test
    public void startOpensMainWhenNoHubIsConfigured() throws InterruptedException {
        IdeaShareApp app = IdeaShareApp.getInstance();
        // Start-up must already have written the certificate file. The ECS log appears in the
        // background, so it is polled for up to 5 seconds (50 tries of 100 ms).
        assertTrue(new File(app.getFilesDir(), "IdeaManager_certificate.pem").exists());
        File ecsLog = new File(app.getFilesDir(), "log/ECS.txt");
        for (int i = 0; i < 50 && !ecsLog.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ecsLog.exists());

        assertOpensMain(startFlash());
        assertFalse(AppConfig.getInstance().connecting);
    }

    @Test
    public void startConnectsToTheConfiguredHub() {
        // The configured address is the hub's own code, so startup tries to connect to it.
        ShadowPropertyLoader.addressId = IdeaHub.get().code();
        AirFlashActivity flash = startFlash();
        // Waits for the hub's reports, then runs the looper so the connect result reaches
        // AppConfig before the assertions.
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();

        assertOpensMain(flash);
        assertTrue(IdeaHub.get().isConnected());
        assertTrue(AppConfig.getInstance().connected);
        assertFalse(AppConfig.getInstance().connecting);
    }

    @Test
    public void startGivesUpAfterThirtySecondsWithoutAnswer() throws InterruptedException {
        // Marks the hub unreachable, so the connect gets no answer and only the timeout can end
        // the wait.
        System.setProperty("ideahub.reachable", "false");
        ShadowPropertyLoader.addressId = IdeaHub.get().code();
        AirFlashActivity flash = startFlash();
        assertFalse(flash.isFinishing());

        // Polls every 100 ms and idles the looper, for up to 35 s. That is 5 s beyond the
        // thirty-second limit, so a slightly late timeout still passes while a missing one fails.
        long deadline = System.currentTimeMillis() + 35_000;
        while (!flash.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertOpensMain(flash);
        assertFalse(AppConfig.getInstance().connected);
        assertFalse(AppConfig.getInstance().connecting);
    }
}
