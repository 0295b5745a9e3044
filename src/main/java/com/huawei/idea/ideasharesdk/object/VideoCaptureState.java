/*
 * Reports video capture readiness, treating any nonzero int flag as ready.
 */
package com.huawei.idea.ideasharesdk.object;

public class VideoCaptureState {
    private int isReady;

    public boolean isReady() {
        return isReady != 0;
    }
}
