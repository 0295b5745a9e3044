/*
 * Ties a native video decoder, identified by a handle, to the lifetime of a SurfaceView's drawing
 * surface. init stores the handle and view, then registers a holder callback on the view's thread.
 * Each surface creation starts native decoding on the new surface, and each destruction stops it.
 * uninit stops decoding, unregisters the callback and clears the handle, so it must follow init.
 */
package com.huawei.videoengine;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

public class VtNativeDecoder {
    private SurfaceView decSurfaceView = null;
    private SurfaceListener surfaceListener = null;
    private ReentrantLock surfaceConfigLock = new ReentrantLock();
    /**
     * Native handle passed to both native calls; reset to zero by uninit.
     */
    private long lnativeObject = 0;
    private boolean started = false;

    public native int startDecode(long lnativeObject, Surface surface);

    public native void stopDecode(long lnativeObject);

    class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceConfigLock.lock();
            try {
                Surface surface = holder.getSurface();
                // An invalid surface is skipped, leaving decoding off until the next creation.
                if (surface.isValid()) {
                    startDecode(lnativeObject, surface);
                }
            } finally {
                surfaceConfigLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A later surfaceCreated on the same view restarts decoding.
            stopDecode(lnativeObject);
        }
    }

    public int init(SurfaceView surfaceView, long nativeObj) {
        lnativeObject = nativeObj;
        decSurfaceView = surfaceView;
        // Setup runs on the view's thread, so init returns 0 before the callback exists.
        decSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                SurfaceHolder sh = decSurfaceView.getHolder();
                if (sh == null) {
                    return;
                }
                // Hiding then showing the view recreates its surface, so surfaceCreated reaches
                // the new listener.
                decSurfaceView.setVisibility(SurfaceView.GONE);
                surfaceListener = new SurfaceListener();
                sh.addCallback(surfaceListener);
                decSurfaceView.setVisibility(SurfaceView.VISIBLE);
            }
        });
        return 0;
    }

    public void uninit() {
        if (decSurfaceView != null) {
            // Unregistering stops later surface events from restarting decoding with the cleared
            // handle.
            stopDecode(lnativeObject);
            SurfaceHolder sh = decSurfaceView.getHolder();
            sh.removeCallback(surfaceListener);
            decSurfaceView = null;
        }
        surfaceListener = null;
        surfaceConfigLock = null;
        lnativeObject = 0;
    }
}
