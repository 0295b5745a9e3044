package com.huawei.idea.ideasharesdk.object;

/**
 * Mirror Control Types
 */
public interface MirrorControlType {
    /**
     * Initial restricted mirror image control, high-level operation authorization is required
     */
    int PERMISSION_AUTH = 1;
    /**
     * Authorized so that users of the mirror image control application can enjoy high-level Permission
     */
    int PERMISSION_ALLOW = 0;
    /**
     * users who only mirror the video control and whose permissions are restricted
     */
    int PERMISSION_WATCH_ONLY = 2;
    /**
     * mirroring video image control and user permission but prohibited
     */
    int PERMISSION_PROHIBITED = 3;
}
