/*
 * Plain holder for a screen's index and property values, both 0 until set.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * Screen information
 */
public class Screen2 {
    private int index;

    private int property;

    public int getIndex() {
        return index;
    }

    public int getProperty() {
        return property;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProperty(int property) {
        this.property = property;
    }
}
