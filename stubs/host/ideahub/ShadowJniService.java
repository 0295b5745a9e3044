/*
 * Stand-in for the native side of com.huawei.om.JniService (in the engine's libraries): the phone's network
 * reaches the IdeaHub stand-in.
 */
package ideahub;

import com.huawei.om.JniService;
import com.huawei.om.network.NetworkData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JniService.class, isInAndroidSdk = false)
public class ShadowJniService {
    @Implementation
    protected void onNetConnected(NetworkData data) {
        IdeaHub.get().setNetwork(String.valueOf(data));
    }

    @Implementation
    protected void onDisconnected() {
        IdeaHub.get().setNetwork(null);
    }

    @Implementation
    protected void onNetChanged(NetworkData data) {
        IdeaHub.get().setNetwork(String.valueOf(data));
    }
}
