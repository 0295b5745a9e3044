/*
 * Checks that ConnectionLauncher connects only with the code IdeaHub expects, and that disconnect
 * drops the link on both sides. The connect helper initialises PresenceController and registers a
 * listener for callback 100019 that collects each ConnectResponse result code. It then launches
 * the connection, waits for the hub's report thread and the main looper, and returns the latest
 * code. tearDown unregisters the listener because AppConfig is a singleton that outlives the test.
 */
package com.huawei.ideashare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.model.ConnectResponse;
import com.huawei.ideashare.app.AppConfig;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLauncherTest {
    /**
     * Accumulates over both connect calls in a test; only the last entry is checked each time.
     */
    private final List<Integer> results = new ArrayList<>();

    private final PresenceCallback listener = new PresenceCallback() {
        @Override
        public void onEvent(int cbId, Object object) {
            // The cast assumes every event delivered for callback 100019 carries a
            // ConnectResponse.
            results.add(((ConnectResponse) object).resultCode);
        }
    };

    private int connect(String code) {
        Application app = RuntimeEnvironment.getApplication();
        PresenceController.getInstance().init(app);
        AppConfig.getInstance().connectionService.registerListener(100019, listener);
        ConnectionLauncher.getInstance().launch(app, code, 0);
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
        // If no response arrived, results is empty, get(-1) throws, and the test fails there.
        return results.get(results.size() - 1);
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().connectionService.unregisterListener(listener);
    }

    @Test
    public void connectsOnlyWithTheHubsProjectionCode() {
        // Any code other than the hub's (default 123456, or the ideahub.code property) makes
        // IdeaHub.connect report result 2 and stay disconnected.
        assertEquals(2, connect("000000"));
        assertFalse(AppConfig.getInstance().connected);
        assertFalse(IdeaHub.get().isConnected());

        // The hub reports status 0 because it was not yet connected; a second connect on a
        // connected hub would report 3.
        assertEquals(0, connect(IdeaHub.get().code()));
        assertTrue(AppConfig.getInstance().connected);
        assertFalse(AppConfig.getInstance().connecting);
        assertEquals(IdeaHub.get().name(), AppConfig.getInstance().connectedDevice.deviceName);
        // The client name the hub records must be this device's name from PresenceController.
        assertEquals(PresenceController.getInstance().getDeviceName(), IdeaHub.get().getClientName());

        // The hub reports result 4 on disconnect, and the wait below delivers it before the state
        // is checked.
        ConnectionLauncher.getInstance().disconnect();
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.getInstance().connected);
        assertFalse(IdeaHub.get().isConnected());
    }
}
