/*
 * Holds the outcome of starting mirror control together with a width and height, as plain int
 * fields with accessors.
 */
package com.huawei.idea.ideasharesdk.object;

public class StartMirrorControl {
    private int height;
    /**
     * The setters do no checks, so zero, negative or any other int is stored as given.
     */
    private int startMirrorControlResult;
    private int width;

    public int getHeight() {
        return this.height;
    }

    public int getStartMirrorControlResult() {
        return this.startMirrorControlResult;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartMirrorControlResult(int startMirrorControlResult) {
        this.startMirrorControlResult = startMirrorControlResult;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
