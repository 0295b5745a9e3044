package com.huawei.idea.ideasharesdk.object;

/**
 * Share App Cast Authority
 */
public interface CastAuth {
    /**
     * Authorize no rights
     */
    int AUTH_VALUE_NONE = 0;
    /**
     * Authorize mirror
     */
    int AUTH_VALUE_MIRROR = 1;
    /**
     * Authorize projection
     */
    int AUTH_VALUE_PROJECTION = 2;
    /**
     * Authorize projection and mirror
     */
    int AUTH_VALUE_PROJECTION_AND_MIRROR = 3;
    /**
     * Authorize moderator
     */
    int AUTH_VALUE_MODERATOR = 4;
    /**
     * Authorize moderator and mirror
     */
    int AUTH_VALUE_MODERATOR_AND_MIRROR = 5;
    /**
     * Authorize moderator and projection
     */
    int AUTH_VALUE_MODERATOR_AND_PROJECTION = 6;
    /**
     * Authorize Moderator, Projection and Mirror
     */
    int MODERATOR_AND_PROJECTION_AND_MIRROR = 7;
}
