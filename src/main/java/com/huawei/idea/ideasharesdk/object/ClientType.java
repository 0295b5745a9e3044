package com.huawei.idea.ideasharesdk.object;

/**
 * Client Type.
 */
public interface ClientType {
    /**
     * windows customer terminal
     */
    int DEV_TYPE_WINDOWS = 0;
    /**
     * Android Phone Client
     */
    int DEV_TYPE_ANDROID_PHONE = 1;
    /**
     * Android Pad Client
     */
    int DEV_TYPE_ANDROID_PAD = 2;
    /**
     * Mac Client
     */
    int DEV_TYPE_MAC = 3;
    /**
     * iPhone Client
     */
    int DEV_TYPE_IPHONE = 4;
    /**
     * iPad Client
     */
    int DEV_TYPE_IPAD = 5;
    /**
     * Linux Client
     */
    int DEV_TYPE_LINUX = 6;
    /**
     * Touch Client
     */
    int DEV_TYPE_TOUCH = 7;
    /**
     * AirPresenceKey Mac Client
     */
    int DEV_TYPE_AIRPRESENCEKEY_MAC = 51;
    /**
     * AirPresenceKey Windows Client
     */
    int DEV_TYPE_AIRPRESENCEKEY_WIN = 50;
    /**
     * type-c peripheral
     */
    int DEV_TYPE_TYPEC = 101;
    /**
     * HDMI
     */
    int DEV_TYPE_HDMI = 100;
    /**
     * OPS external display module
     */
    int DEV_TYPE_OPS = 102;
    /**
     * USB camera
     */
    int DEV_TYPE_USB_CAMERA = 103;
}
