package com.huawei.idea.ideasharesdk.object;

/**
 * Permission Type
 */
public interface PermissionType {
    /**
     * Connected authorization, which enables the mirror image, projection and other functions
     */
    int PERMISSION_CONNECTED = 0;
    /**
     * Projection
     */
    int PERMISSION_PROJECTION = 1;
    /**
     * Project the in-office mode.
     */
    int PERMISSION_BYOM = 2;
    /**
     * Projection + control in-office
     */
    int PERMISSION_PROJECTION_BYOM = 3;
    /**
     * Control the mirror image
     */
    int PERMISSION_MIRROR = 4;
    /**
     * In-office mode + Image Control
     */
    int PERMISSION_MIRROR_BYOM = 6;
}
