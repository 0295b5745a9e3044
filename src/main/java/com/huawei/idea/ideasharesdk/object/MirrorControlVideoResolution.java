package com.huawei.idea.ideasharesdk.object;

/**
 * MirrorControlVideoResolution, used to callback Mirror Control Video Resolution.
 */
public class MirrorControlVideoResolution {
    // video resolution width
    private static volatile float width;

    // video resolution height
    private static volatile float height;

    /**
     * Process-wide and zero until set. Width and height update separately, so readers may briefly
     * see a mismatched pair.
     */
    public static float getHeight() {
        return height;
    }

    public static float getWidth() {
        return width;
    }

    public static void setHeight(float height) {
        MirrorControlVideoResolution.height = height;
    }

    public static void setWidth(float width) {
        MirrorControlVideoResolution.width = width;
    }
}
