package com.huawei.ideashare.callback;

/**
 * Told when a layout's size changes.
 */
public interface LayoutSizeListener {
    void onLayoutSizeChanged();
}
