package com.huawei.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Registry of the render views: the engine fetches a view by its index and decodes the video into it.
 */
public class ViERenderer {
    private static final String TAG = "ViERenderer";

    private static final int MAX_SURFACE_NUM = 16;

    private static final SurfaceView[] SURFACE_VIEWS = new SurfaceView[MAX_SURFACE_NUM];

    private static volatile boolean supportHardDec = false;

    public static void setSupportHardDec(boolean isSupport) {
        supportHardDec = isSupport;
    }

    public static boolean isSupportHardDec() {
        return supportHardDec;
    }

    public static SurfaceView createRenderer(Context context) {
        return new MirrorSurfaceView(context);
    }

    /**
     * register a view in the first free slot (1..15)
     *
     * @param surfaceView view
     * @return index of the view, -1 if none is free
     */
    public static synchronized int getIndexOfSurface(SurfaceView surfaceView) {
        for (int i = 1; i < MAX_SURFACE_NUM; i++) {
            if (SURFACE_VIEWS[i] == surfaceView) {
                return i;
            }
        }
        for (int i = 1; i < MAX_SURFACE_NUM; i++) {
            if (SURFACE_VIEWS[i] == null) {
                SURFACE_VIEWS[i] = surfaceView;
                return i;
            }
        }
        VideoLog.eLog(TAG, "getIndexOfSurface no free slot");
        return -1;
    }

    /**
     * called by the engine to fetch the view to render into
     *
     * @param index index of the view
     * @return the view, or null
     */
    public static synchronized Object getSurfaceFromIndex(int index) {
        if (index <= 0 || index >= MAX_SURFACE_NUM) {
            return null;
        }
        return SURFACE_VIEWS[index];
    }

    public static synchronized void setSurfaceNullFromIndex(int index) {
        if (index > 0 && index < MAX_SURFACE_NUM) {
            SURFACE_VIEWS[index] = null;
        }
    }
}
