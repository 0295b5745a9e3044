/*
 * Robolectric test of the camera event sink that AppConfig holds, run against the IdeaHub
 * instance. setUp initialises the presence controller, launches a connection with the hub's code,
 * and registers one listener for callback ids 100028 and 100029. That listener keeps the latest
 * object per id in events. After each request to the hub, awaitHub must run before any assertion
 * reads events or the hub's state.
 */
package com.huawei.airpresenceservice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.airpresenceservice.callback.PresenceCallback;
import com.huawei.airpresenceservice.controller.PresenceController;
import com.huawei.airpresenceservice.model.ConfStateInfo;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.util.ConnectionLauncher;

import ideahub.IdeaHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ralbelor.object.ConfCtrlCMD;

@RunWith(RobolectricTestRunner.class)
public class CameraEventSinkTest {
    private final Map<Integer, Object> events = new HashMap<>();

    private final PresenceCallback listener = new PresenceCallback() {
        @Override
        public void onDataChanged(int cbId, Object object) {
            events.put(cbId, object);
        }
    };

    private CameraEventSink sink;

    /**
     * Waits for the hub's reports, then runs the main looper so callbacks posted there reach the
     * listener. Skipping either step leaves events holding stale or missing entries.
     */
    private void awaitHub() {
        IdeaHub.get().awaitReports();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PresenceController.getInstance().init(app);
        ConnectionLauncher.getInstance().launch(app, IdeaHub.get().code(), 0);
        sink = AppConfig.getInstance().cameraEventSink;
        // Both ids share one listener. events keeps only the newest object per id, so each
        // assertion sees the most recent delivery.
        sink.registerListener(100028, listener);
        sink.registerListener(100029, listener);
        awaitHub();
    }

    @After
    public void tearDown() {
        // The sink comes from the AppConfig singleton and outlives the test, so the listener is
        // removed to stop it collecting events in later tests.
        sink.unregisterListener(listener);
    }

    @Test
    public void muteChangesTheHubAndComesBackAsItsState() {
        sink.queryConfState();
        awaitHub();
        assertEquals("0", ((ConfStateInfo) events.get(100028)).getMicState());

        ConfCtrlCMD mute = new ConfCtrlCMD();
        // Command id "0" with param2 "1" is the mute request. The hub then reports mic state "1",
        // and the command is echoed back under id 100029.
        mute.setCmdId("0");
        mute.setParam2("1");
        sink.sendCommand(mute);
        awaitHub();
        assertEquals("1", IdeaHub.get().getMicState());
        assertEquals("1", ((ConfCtrlCMD) events.get(100029)).getParam2());

        sink.queryConfState();
        awaitHub();
        assertEquals("1", ((ConfStateInfo) events.get(100028)).getMicState());
        // The sink's own micState field must follow the reported state as well as the event.
        assertEquals(1, sink.micState);
    }
}
