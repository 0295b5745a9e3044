/*
 * Checks that disabling and re-enabling PresenceController leaves exactly one network callback
 * registered. That callback must pass an available network on to IdeaHub and clear it once the
 * network is lost. The callback is taken from the ConnectivityManager shadow and invoked directly,
 * so no real network change is needed.
 */
package com.huawei.om.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

import com.huawei.airpresenceservice.controller.PresenceController;

import ideahub.IdeaHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test
    public void afterARestartTheHubHearsOfTheNetworkAndOfItsLoss() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PresenceController controller = PresenceController.getInstance();
        controller.init(app);
        controller.setEnabled(false);
        // The disable-then-enable cycle is the restart of the test name. The check below fails if
        // the old callback stays registered beside the new one.
        controller.setEnabled(true);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback monitor = connectivity.getNetworkCallbacks().iterator().next();

        Network wifi = ShadowNetwork.newInstance(1);
        // The callback is called directly. The hub's network is set through its setNetwork, which
        // records a non-null value for an available network.
        monitor.onAvailable(wifi);
        assertNotNull(IdeaHub.get().getNetwork());

        // the phone has no network left
        connectivity.setDefaultNetworkActive(false);
        monitor.onLost(wifi);
        // Real time, not looper time: the loss must reach the hub within a second without the main
        // looper being idled.
        Thread.sleep(1000);
        assertNull(IdeaHub.get().getNetwork());
    }
}
