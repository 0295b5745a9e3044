/*
 * Sizes a SurfaceView to the largest 16:9 box inside its measure specs and passes surface creation
 * and destruction on to a native object identified by a long handle. The constructor subscribes
 * the view to its own holder callbacks. registNativeObject and both surface callbacks lock the
 * view itself, so a handle change never interleaves with a native call.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MirrorSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = "MirrorSurfaceView";

    /**
     * Zero means no native object is registered, and the surface callbacks then skip their native
     * calls.
     */
    private long nativeObject = 0;
    private SurfaceHolder mHolder = null;

    private native void mirrorDecCreateNative(long nativeObject);

    private native void mirrorDecDestroyedNative(long nativeObject);

    public MirrorSurfaceView(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        VideoLog.iLog(TAG, "MirrorSurfaceView ------ " + System.identityHashCode(this));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the width first. Width 1920 gives 1080; if only 900 is available,
        // the height becomes 900 and the width 1600.
        int finalHeight = (int) ((float) finalWidth * 9f / 16f);

        if (finalHeight > View.MeasureSpec.getSize(heightMeasureSpec)) {
            finalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            finalWidth = (int) ((float) finalHeight * 16f / 9f);
        }

        VideoLog.iLog(TAG, "onScroll onMeasure" + finalHeight + "finalHeight" + finalWidth);

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * A handle registered after surfaceCreated has fired gets no create call until the surface is
     * created again.
     */
    public void registNativeObject(long nativeObj) {
        synchronized (this) {
            nativeObject = nativeObj;
        }
        VideoLog.iLog(TAG, "registNativeObject nativeObject = " + nativeObj);
    }

    @Override
    public void run() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VideoLog.iLog(TAG, "MirrorSurfaceView surfaceChanged");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            VideoLog.iLog(TAG, "MirrorSurfaceView surfaceCreated");
            // The native create runs only when a handle was registered beforehand.
            if (nativeObject != 0) {
                VideoLog.iLog(TAG, "call Native surfaceCreated");
                mirrorDecCreateNative(nativeObject);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            VideoLog.iLog(TAG, "MirrorSurfaceView.surfaceDestroyed");
            if (nativeObject != 0) {
                VideoLog.iLog(TAG, "call Native surfaceDestroyed");
                mirrorDecDestroyedNative(nativeObject);
            }
        }
    }
}
