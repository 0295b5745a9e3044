/*
 * Keeps one process-wide set of mirror control values: a shared ControlInfo, an actual width and
 * height, and a planned (regular) width and height, all static and volatile. Each field is set and
 * read on its own. A reader can therefore see a new width alongside an old height, since nothing
 * ties the four sizes together or checks them. The floats start at zero and controlInfo at null
 * until a setter runs.
 */
package com.huawei.idea.ideasharesdk.utils;

import com.huawei.idea.ideasharesdk.object.ControlInfo;

/**
 * 镜像控制实际分辨率
 */
public class MirrorControlActualResolution {
    /**
     * 公用的IdeaShareControlInfo
     */
    private static volatile ControlInfo controlInfo;

    /**
     * 宽度
     */
    private static volatile float width;

    /**
     * 高度
     */
    private static volatile float height;

    /**
     * 镜像控制规划宽度
     */
    private static volatile float regularWidth;

    /**
     * 镜像控制规划高度
     */
    private static volatile float regularHeight;

    public static ControlInfo getControlInfo() {
        return controlInfo;
    }

    public static float getHeight() {
        return height;
    }

    public static float getRegularHeight() {
        return regularHeight;
    }

    public static float getRegularWidth() {
        return regularWidth;
    }

    public static float getWidth() {
        return width;
    }

    /**
     * Replaces the shared reference for every caller; passing null clears it.
     */
    public static void setControlInfo(ControlInfo controlInfo) {
        MirrorControlActualResolution.controlInfo = controlInfo;
    }

    public static void setHeight(float height) {
        MirrorControlActualResolution.height = height;
    }

    public static void setRegularHeight(float regularHeight) {
        MirrorControlActualResolution.regularHeight = regularHeight;
    }

    public static void setRegularWidth(float regularWidth) {
        MirrorControlActualResolution.regularWidth = regularWidth;
    }

    public static void setWidth(float width) {
        MirrorControlActualResolution.width = width;
    }
}
