/*
 * Hosts an OpenGL ES 2.0 surface that acts as its own renderer and forwards surface creation,
 * resize and each frame draw to native code. A producer gets a reusable direct image buffer from
 * allocImgByteBuffer and registers a native handle; both steps and onDrawFrame lock on the view,
 * so buffer and handle are not swapped during a native draw. Window and image sizes are kept in
 * fields that callers read through the getters.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceLayerOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private static final String TAG = "DeviceLayerOpenGLView";

    private long nativeObject = 0;

    /**
     * Renderer string reported by the GL driver, stored in onSurfaceCreated and shared by all
     * instances because it is static.
     */
    private static String glRenderer = "";

    private int wndWidth = 0;

    private int wndwHeight = 0;

    private int imgWidth = 0;

    private int imgHeight = 0;

    /**
     * Direct ByteBuffer.
     */
    private ByteBuffer byteBuffer = null;

    /**
     * Grows only: replaced by allocImgByteBuffer when a larger size is requested, otherwise handed
     * out again.
     */
    private ByteBuffer imgByteBuffer = null;

    /**
     * Frame counter; onDrawFrame logs and resets it once it passes 1000, so a log line appears
     * about every thousand frames.
     */
    int index = 0;

    /**
     * Count of failed native draws; logged and reset once it exceeds 100.
     */
    int errorCnt = 0;

    public DeviceLayerOpenGLView(Context context) {
        super(context);
        // Fixed 1024-byte buffer, allocated direct so native code can address its memory in place.
        this.byteBuffer = ByteBuffer.allocateDirect(1024);
        setEGLContextClientVersion(2);
        setRenderer(this);

        // Before layout the view usually reports 0 here; onSurfaceCreated and onSurfaceChanged
        // store the real size later.
        wndWidth = getWidth();
        wndwHeight = getHeight();
        VideoLog.iLog(TAG, "DeviceLayerOpenGLView ------ " + this.hashCode());
    }

    /**
     * Returns the shared image buffer, allocating a new one only when none exists or its capacity
     * is below size: with capacity 1000, size 800 returns the same buffer and size 2000 replaces
     * it. Width and height are recorded after the lock is released. An exception, such as
     * IllegalArgumentException from a negative size on first allocation, yields null.
     */
    public ByteBuffer allocImgByteBuffer(int width, int height, int size) {
        try {
            synchronized (this) {
                if (imgByteBuffer == null || imgByteBuffer.capacity() < size) {
                    VideoLog.iLog(TAG, "allocImgByteBuffer bufferLength = " + size
                            + ", imgWidth = " + width + ", imgHeight = " + height);
                    imgByteBuffer = ByteBuffer.allocateDirect(size);
                }
            }
            imgWidth = width;
            imgHeight = height;

            return imgByteBuffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ByteBuffer getByteBuffer() {
        return this.byteBuffer;
    }

    public ByteBuffer getImgByteBuffer() {
        return this.imgByteBuffer;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getWndWidth() {
        return wndWidth;
    }

    public int getWndwHeight() {
        return wndwHeight;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        synchronized (this) {
            // Runs on the GL thread under the view lock, so registNativeObject and
            // allocImgByteBuffer wait until the native draw returns; a nonzero result counts as a
            // failure.
            if (devRenderDrawNative(nativeObject) != 0) {
                errorCnt ++;
            }
        }

        if(errorCnt > 100) {
            VideoLog.iLog(TAG, "devRenderDrawNative fail ------ " + this.hashCode());
            errorCnt = 0;
        }

        if (index > 1000) {
            VideoLog.iLog(TAG, "onDrawFrame ------ " + this.hashCode());
            index = 0;
        }
        index++;
    }

    private native int devRenderChangedNative();

    private native int devRenderCreateNative();

    private native int devRenderDrawNative(long nativeObject);

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        wndWidth = width;
        wndwHeight = height;
        VideoLog.iLog("HMEVDEV", "onSurfaceChanged ------ " + nativeObject
                + " wndWidth = " + wndWidth + " wndwHeight = " + wndwHeight);
        // Called after the new size is stored in the fields; its return value is ignored.
        devRenderChangedNative();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        VideoLog.iLog(TAG, "onSurfaceCreated ------ "
                     + this.hashCode());
        wndWidth = getWidth();
        wndwHeight = getHeight();
        // Read on the GL thread, where the renderer's context is current.
        glRenderer = gl.glGetString(GL10.GL_RENDERER);
        int ret = devRenderCreateNative();
        if (ret != 0) {
            VideoLog.iLog(TAG, "devRenderCreateNative fail! ------ "+ this.hashCode());
        }
    }

    /**
     * Replaces the handle under the same lock as onDrawFrame, so a draw runs entirely with either
     * the old or the new handle.
     */
    public void registNativeObject(long nativeObject) {
        synchronized (this) {
            this.nativeObject = nativeObject;
        }

        VideoLog.iLog(TAG, "OpenGL View registNativeObject nativeObject ------ " + nativeObject);
    }
}
