/*
 * Holds one integer authorization result; it reads as 0 until the setter is called.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * MirrorAuthorize, used to callback MirrorAuthorize Status.
 */

public class MirrorAuthorize {
    private int mirrorAuthorizeResult;

    public int getMirrorAuthorizeResult() {
        return mirrorAuthorizeResult;
    }

    public void setMirrorAuthorizeResult(int mirrorAuthorizeResult) {
        this.mirrorAuthorizeResult = mirrorAuthorizeResult;
    }
}
