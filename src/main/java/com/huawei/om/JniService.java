package com.huawei.om;

import android.content.Context;

import com.huawei.om.network.NetworkData;

/**
 * JniService
 */
public class JniService {
    /**
     * Log Tag
     */
    private final static String TAG = "OMJniService";

    /**
     * JniServiceHolder
     */
    public static final class JniServiceHolder {
        /**
         * Created lazily and thread-safely on the first getInstance call.
         */
        private final static JniService INSTANCE = new JniService();

        private JniServiceHolder() {

        }
    }

    /**
     * getInstance
     *
     * @return JniService
     */
    public static JniService getInstance() {
        return JniServiceHolder.INSTANCE;
    }

    /**
     * init
     *
     * @param context context
     */
    public void init(Context context) {
        // A null context is ignored and leaves network monitoring off.
        if (context == null) {
            return;
        }
        DeviceInfoManager.getInstance().init(context);
    }

    /**
     * native interface
     *
     * @param data data
     */
    public native void onNetConnected(NetworkData data);

    /**
     * native interface
     */
    public native void onDisconnected();

    /**
     * native interface
     *
     * @param data data
     */
    public native void onNetChanged(NetworkData data);

    /**
     * unInit
     */
    public void unInit() {
        // Stops monitoring; init can register it again afterwards.
        DeviceInfoManager.getInstance().unInit();
    }

    /**
     * getIPAddress
     *
     * @return NetworkData
     */
    public NetworkData getIPAddress() {
        // Never null, since DeviceInfoManager substitutes an empty NetworkData.
        return DeviceInfoManager.getInstance().getIPAddress();
    }
}
