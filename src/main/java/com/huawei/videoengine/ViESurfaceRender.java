/*
 * Draws video frames onto an Android Surface with OpenGL ES 2.0, taking I420, packed RGB or
 * full-resolution YUV 4:4:4 byte planes, or a texture owned by another EGL context. Every GL call
 * runs on one looper thread named RenderHandler. init starts that thread and builds the EGL
 * context, window surface, three blit programs and three plane textures on it; each frame call
 * posts a Runnable to its Handler and blocks in synHandlerWait; uninit tears the GL objects down
 * and quits the looper. The caller clears mHandlerWaitNotified before posting, and each Runnable
 * sets it in its finally block. The mirror, aspect mode, orientation, scale and move settings are
 * plain fields that getMVP reads as each frame is drawn.
 */
package com.huawei.videoengine;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class ViESurfaceRender {
    private static final String TAG = "HmeSurfaceRender";

    private Surface mSurface;
    private EglCore mEglCore = null;
    private WindowSurface mWindowSurface = null;
    /**
     * Blitter for three single-channel plane textures; it also creates and deletes mTextureY,
     * mTextureU and mTextureV.
     */
    private FullFrameRect mFullFrameBlitI420 = null;
    private FullFrameRect mFullFrameBlit2D = null;
    /**
     * Blitter for external textures, used only by onFrameTexure.
     */
    private FullFrameRect mFullFrameBlitExt = null;
    /**
     * Y plane texture, which also holds the whole picture in RGB mode; U and V hold the chroma
     * planes. All three stay 0 until eglInit runs on the render thread.
     */
    private int mTextureY = 0;
    private int mTextureU = 0;
    private int mTextureV = 0;

    /**
     * Final matrix that getMVP fills and the draw call receives; the four arrays below are scratch
     * space reused on every call and touched only on the render thread.
     */
    private float[] mDisplayProjectionMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelViewMatrix = new float[16];
    private float[] tmpMatrix = new float[16];
    private float[] moveMatrix = new float[16];

    /**
     * Assigned on the looper thread in setLooperThread; init polls it to learn that the thread is
     * ready.
     */
    private Handler mHandler = null;
    private final Object mHandlerWait = new Object();
    /**
     * Cleared by the caller before posting work and set under mHandlerWait when the Runnable
     * finishes, so a Runnable that completes before the caller starts waiting is not missed.
     */
    private boolean mHandlerWaitNotified = false;

    // video size
    private int mSrcWidth;
    /**
     * Size of the last frame, written on the render thread just before getMVP uses it for the
     * aspect ratio; zero until the first frame.
     */
    private int mSrcHeight;

    private int mAspectMode = 2;  // 2 fills the view (cropping), 1 fits inside it, others stretch

    /**
     * Degrees about the Z axis; only 90 and 270 swap the view extents used for scaling.
     */
    private int mOrientation = 0; //orientation 0, 90, 180, 270

    /**
     * Context the EGL core shares with; null until onFrameTexure supplies one, and compared by
     * reference to decide when to rebuild.
     */
    private EGLContext mSharedEglContext = null;

    /**
     * Counts frames from the three byte-array entry points only, so a line is logged on frames 1,
     * 501, 1001 and so on.
     */
    private int mProcessCount = 0;

    /**
     * Multiplies both half-extents in getMVP; 1 keeps the size chosen by the aspect mode, 2
     * doubles it.
     */
    private float mScaleRatio = 1;
    /**
     * Offset applied before scaling in getMVP, so it is measured in the drawn quad's own units,
     * not in pixels.
     */
    private float mMoveWidth = 0;
    private float mMoveHeight = 0;

    /**
     * Only the value 1 enables each flip; any other value leaves that axis unchanged.
     */
    private int mMirrorX = 0;
    private int mMirrorY = 0;


    /**
     * Keeps the surface only; no GL object exists until init runs.
     */
    public ViESurfaceRender(Surface surface) {
        mSurface = surface;
    }

    /**
     * Uploads an I420 frame as three one-byte-per-texel luminance textures: Y at width x height
     * and U and V at half size each way. For 640x480 that is 307200 Y bytes, plus 76800 bytes for
     * each chroma plane, uploaded as 320x240. An array shorter than that makes ByteBuffer.wrap
     * throw IndexOutOfBoundsException, which the frame Runnable catches.
     */
    private void bindI420ToTexture(byte[] ydata, byte[] udata, byte[] vdata, int width, int height) {
        int dstStride = width;
        int dstHeightY = height;
        int dstHeightU = height / 2;
        ByteBuffer buffer;

        // The unpack alignment must divide both the luma row (width bytes) and the chroma row
        // (width/2 bytes). Width 12 gives 2 because chroma rows are 6 bytes; width 16 gives 4 with
        // 8-byte chroma rows; width 10 gives 1.
        if ((width % 4) != 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        } else if ((width % 8) != 0){
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
        } else {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
        buffer = ByteBuffer.wrap(ydata, 0, dstStride * dstHeightY);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureY);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                dstStride, dstHeightY, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer = ByteBuffer.wrap(udata, 0, dstStride * dstHeightY / 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureU);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                dstStride / 2, dstHeightU, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer = ByteBuffer.wrap(vdata, 0, dstStride * dstHeightY / 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureV);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                dstStride / 2, dstHeightU, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /**
     * Uploads packed 3-byte RGB into mTextureY as a GL_RGB texture; rgbData needs width*height*3
     * bytes.
     */
    private void bindRgbToTexture(byte[] rgbData, int width, int height) {
        int dstStride = width;
        int dstHeightY = height;
        ByteBuffer buffer;

        // A row is 3*width bytes, which is divisible by 2 or 4 exactly when width is, so width
        // alone picks the alignment: width 6 gives 18-byte rows and alignment 2, width 8 gives
        // 24-byte rows and alignment 4.
        if ((width % 2) != 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        } else if ((width % 4) != 0){
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
        } else {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
        buffer = ByteBuffer.wrap(rgbData, 0, dstStride * dstHeightY * 3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureY);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
                width, height, 0, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /**
     * Uploads three full-resolution planes, each needing width*height bytes, into the same Y, U
     * and V textures used for I420; onFrameYUV444 then draws them with the I420 blitter.
     */
    private void bindYUV444ToTexture(byte[] ydata, byte[] udata, byte[] vdata, int width, int height) {
        int dstStride = width;
        int dstHeightY = height;
        ByteBuffer buffer;

        // Every plane has rows of width bytes here, so one check covers all three.
        if ((width % 2) != 0) {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        } else if ((width % 4) != 0){
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
        } else {
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
        }
        buffer = ByteBuffer.wrap(ydata, 0, dstStride * dstHeightY);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureY);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width, height, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer = ByteBuffer.wrap(udata, 0, dstStride * dstHeightY);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureU);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width, height, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer = ByteBuffer.wrap(vdata, 0, dstStride * dstHeightY);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureV);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                width, height, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /**
     * Builds the EGL state around the current mSharedEglContext. The window surface is made
     * current before the programs and textures are created, because GL objects belong to whichever
     * context is current on the thread.
     */
    private void eglInit() {
        mEglCore = new EglCore(mSharedEglContext, 1);
        mWindowSurface = new WindowSurface(mEglCore, mSurface,false);
        mWindowSurface.makeCurrent();
        mFullFrameBlitI420 = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_I420));
        mFullFrameBlit2D = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mFullFrameBlitExt = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mTextureY = mFullFrameBlitI420.createTextureObject();
        mTextureU = mFullFrameBlitI420.createTextureObject();
        mTextureV = mFullFrameBlitI420.createTextureObject();
    }

    /**
     * Frees in reverse order: textures and programs while the context is still current, then
     * detaches the context before releasing the window surface and finally the EGL core. Each step
     * is skipped when its object is already null, so a repeat call, or one after a partial
     * eglInit, passes over what is gone.
     */
    private void eglUninit() {
        if (mFullFrameBlitI420 != null) {
            mFullFrameBlitI420.deleteTextureObject(mTextureY);
            mFullFrameBlitI420.deleteTextureObject(mTextureU);
            mFullFrameBlitI420.deleteTextureObject(mTextureV);
            mFullFrameBlitI420.release(true);
            mFullFrameBlitI420 = null;
        }

        if (mFullFrameBlit2D != null) {
            mFullFrameBlit2D.release(true);
            mFullFrameBlit2D = null;
        }

        if (mFullFrameBlitExt != null) {
            mFullFrameBlitExt.release(true);
            mFullFrameBlitExt = null;
        }

        if (mEglCore != null) {
            mEglCore.makeNothingCurrent();
        }
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Builds the matrix that places the frame on a width x height pixel viewport. Because the move
     * matrix is multiplied on the right, a vertex is first offset by the move values, then scaled,
     * rotated by mOrientation, flipped, moved to the view centre and projected.
     */
    private void getMVP(float[] mvpMatrix, int width, int height) {
        // Maps pixel coordinates 0..width and 0..height to clip space, so the later steps can work
        // in pixels.
        Matrix.orthoM(projectionMatrix, 0, 0, width, 0, height, -1, 1);
        Matrix.setIdentityM(modelViewMatrix, 0);

        Matrix.translateM(modelViewMatrix, 0, width / 2.0f, height / 2.0f, 0);

        // Flips the picture vertically by default; a mirror-X setting applies the same rotation
        // again and cancels it.
        Matrix.rotateM(modelViewMatrix, 0, 180, 1, 0, 0);

        if (mMirrorY == 1) {
            // A 180-degree turn about Y mirrors the picture left to right.
            Matrix.rotateM(modelViewMatrix, 0, 180, 0, 1, 0);
        }
        if (mMirrorX == 1) {
            Matrix.rotateM(modelViewMatrix, 0, 180, 1, 0, 0);
        }

        Matrix.rotateM(modelViewMatrix, 0, mOrientation, 0, 0, 1);

        float textureWidth = mSrcWidth;
        float textureHeight = mSrcHeight;
        float textureScaledWidth = 0.0f;
        float textureScaledHeight = 0.0f;

        // view size as seen after the rotation
        float viewWidth = width;
        float viewHeight = height;
        if (mOrientation == 90 || mOrientation == 270) {
            viewWidth = height;
            viewHeight = width;
        }

        // Width the frame would have if scaled to the view height, and height if scaled to the
        // view width. At orientation 0, a 640x480 frame in a 1080x1920 view gives 1920*640/480 =
        // 2560 and 480*1080/640 = 810.
        textureScaledWidth = viewHeight * textureWidth / textureHeight;
        textureScaledHeight = textureHeight * viewWidth / textureWidth;

        // Mode 2 covers the view. In the example 2560 exceeds 1080, so the half-extents become
        // 2560/2 and 1920/2 and the sides are cut off; otherwise the view width and the scaled
        // height are used.
        if (mAspectMode == 2) {
            if((textureScaledWidth - (float) width) > 0.0f) {
                Matrix.scaleM(modelViewMatrix, 0, textureScaledWidth/2 * mScaleRatio, viewHeight/2 * mScaleRatio, 1);
            } else {
                Matrix.scaleM(modelViewMatrix, 0, viewWidth/2 * mScaleRatio, textureScaledHeight/2 * mScaleRatio, 1);
            }
        } else if (mAspectMode == 1) {
            // Mode 1 fits inside the view. The same example takes the view width and the scaled
            // height, 1080x810, which leaves bands above and below.
            if((textureScaledWidth - (float) width) > 0.0f) {
                Matrix.scaleM(modelViewMatrix, 0, viewWidth/2 * mScaleRatio, textureScaledHeight/2 * mScaleRatio, 1);
            } else {
                Matrix.scaleM(modelViewMatrix, 0, textureScaledWidth/2 * mScaleRatio, viewHeight/2 * mScaleRatio, 1);
            }
        } else {
            // Stretches to the view and ignores the source aspect ratio.
            Matrix.scaleM(modelViewMatrix, 0, viewWidth/2 * mScaleRatio, viewHeight/2 * mScaleRatio, 1);
        }

        // Writes into separate arrays because multiplyMM's result must not overlap its inputs.
        Matrix.multiplyMM(tmpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

        Matrix.setIdentityM(moveMatrix, 0);
        Matrix.translateM(moveMatrix, 0, mMoveWidth, mMoveHeight, 0);
        Matrix.multiplyMM(mvpMatrix, 0, tmpMatrix, 0, moveMatrix, 0);
    }

    /**
     * Starts the render thread, which prepares a looper, publishes mHandler and loops until uninit
     * quits it.
     */
    private void setLooperThread() {
        Thread looperThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }
        };
        // An exception escaping a Runnable ends the thread and is only logged here. Posted
        // Runnables then never run, so each frame call waits the full 1000 ms.
        looperThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.w(TAG, "uncaughtException: " + e.getMessage());
            }
        });
        looperThread.setName("RenderHandler");
        looperThread.start();
    }

    /**
     * Blocks the caller for at most one 1000 ms wait. The flag is forced true after the wait
     * returns, so a notify, a timeout or a spurious wake-up each end the loop. If the flag is
     * already set, it returns at once; an interrupt is printed and also ends the wait.
     */
    private void synHandlerWait() {
        try {
            synchronized (mHandlerWait) {
                while(!mHandlerWaitNotified) {
                    mHandlerWait.wait(1000L);
                    mHandlerWaitNotified = true;
                }
            }
        }catch(InterruptedException  e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts eglUninit to the render thread, where the context is current; the finally block wakes
     * uninit even when teardown throws.
     */
    private void unInitOpenGlStaff() {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    eglUninit();
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            };
        });
    }

    /**
     * Starts the render thread and waits about one second (100 polls of 10 ms) for its Handler,
     * returning -1 if none appears. Otherwise it runs eglInit there, blocks until that finishes or
     * the 1000 ms wait ends, and returns 0.
     */
    public int init() {
        setLooperThread();
        for (int i = 0; i < 100; i++) {
            if (mHandler != null) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.w(TAG, "sleep message =" + e.getMessage());
            }
        }

        if (mHandler == null) {
            return -1;
        }

        // Cleared before posting so the wait below cannot be satisfied by an earlier signal.
        synchronized (mHandlerWait) {
           mHandlerWaitNotified = false;
        }
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // An exception from eglInit is not caught: the finally block still wakes the
                // caller, init still returns 0, and the exception ends the looper thread.
                try {
                    eglInit();
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            };
        });
        synHandlerWait();
        return 0;
    }

    /**
     * Draws one I420 frame and returns 0 once it is drawn or the 1000 ms wait ends; failures are
     * logged, not returned. mHandler is used without a null check, so init must have succeeded
     * first. The arrays are read later on the render thread, so the caller must leave them
     * unchanged until this returns.
     */
    public int onFrameI420(final byte[] ydata, final byte[] udata,
                           final byte[] vdata, final int width, final int height) {
        mProcessCount++;
        if (mProcessCount % 500 == 1) {
            Log.w(TAG, "mProcessCount " + mProcessCount);
        }
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    // Stored before getMVP runs so the aspect computation uses this frame's size.
                    mSrcWidth = width;
                    mSrcHeight = height;

                    bindI420ToTexture(ydata, udata, vdata, width, height);

                    int screenWidth = mWindowSurface.getWidth();
                    int screenHeight = mWindowSurface.getHeight();

                    getMVP(mDisplayProjectionMatrix, screenWidth, screenHeight);

                    GLES20.glViewport(0, 0, screenWidth, screenHeight);
                    mFullFrameBlitI420.drawI420(mTextureY, mTextureU,
                            mTextureV, mDisplayProjectionMatrix,
                            GlUtil.getIdentityMatrix());
                    mWindowSurface.swapBuffers();
                    GlUtil.checkGlError("draw done");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.w(TAG, "processFrame post : failed message =" + e.getMessage());
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
        synHandlerWait();
        return 0;
    }

    /**
     * Same flow as onFrameI420, with packed RGB in mTextureY drawn by the 2D blitter.
     */
    public int onFrameRgb(final byte[] rgbData, final int width, final int height) {
        mProcessCount++;
        if (mProcessCount % 500 == 1) {
            Log.w(TAG, "mProcessCount " + mProcessCount);
        }
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    mSrcWidth = width;
                    mSrcHeight = height;

                    bindRgbToTexture(rgbData, width, height);

                    int screenWidth = mWindowSurface.getWidth();
                    int screenHeight = mWindowSurface.getHeight();

                    getMVP(mDisplayProjectionMatrix, screenWidth, screenHeight);

                    GLES20.glViewport(0, 0, screenWidth, screenHeight);
                    mFullFrameBlit2D.drawFrame(mTextureY,
                            mDisplayProjectionMatrix,
                            GlUtil.getIdentityMatrix());
                    mWindowSurface.swapBuffers();
                    GlUtil.checkGlError("draw done");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.w(TAG, "processFrame post : failed message =" + e.getMessage());
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
        synHandlerWait();
        return 0;
    }

    /**
     * Draws a texture that lives in another EGL context and does not advance mProcessCount.
     * textureId is only usable from a context that shares with sharedEglContext, so a change of
     * context rebuilds all EGL state first.
     */
    public int onFrameTexure(final EGLContext sharedEglContext, final int textureId, final int width, final int height) {
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    // Compared by reference, so the first non-null context, any new one, or null
                    // after a non-null one triggers a full teardown and eglInit; the plane
                    // textures are recreated too.
                    if (mSharedEglContext != sharedEglContext) {
                        eglUninit();
                        mSharedEglContext = sharedEglContext;
                        eglInit();
                    }

                    // Null when eglInit failed before creating the window surface; drawing is then
                    // skipped.
                    if (mWindowSurface != null) {
                        mSrcWidth = width;
                        mSrcHeight = height;

                        int screenWidth = mWindowSurface.getWidth();
                        int screenHeight = mWindowSurface.getHeight();
                        getMVP(mDisplayProjectionMatrix, screenWidth, screenHeight);
                        GLES20.glViewport(0, 0, screenWidth, screenHeight);
                        mFullFrameBlitExt.drawFrame(textureId, mDisplayProjectionMatrix,
                                GlUtil.getIdentityMatrix());
                        mWindowSurface.swapBuffers();
                        GlUtil.checkGlError("draw done");
                    }
                } catch (RuntimeException e) {
                        e.printStackTrace();
                        Log.w(TAG, "processFrame post : failed message =" + e.getMessage());
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
        synHandlerWait();
        return 0;
    }

    /**
     * Same flow as onFrameI420, with three full-size planes uploaded by bindYUV444ToTexture.
     */
    public int onFrameYUV444(final byte[] ydata, final byte[] udata, final byte[] vdata, final int width, final int height) {
        mProcessCount++;
        if (mProcessCount % 500 == 1) {
            Log.w(TAG, "mProcessCount " + mProcessCount);
        }
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    mSrcWidth = width;
                    mSrcHeight = height;

                    bindYUV444ToTexture(ydata, udata, vdata, width, height);

                    int screenWidth = mWindowSurface.getWidth();
                    int screenHeight = mWindowSurface.getHeight();

                    getMVP(mDisplayProjectionMatrix, screenWidth, screenHeight);
                    GLES20.glViewport(0, 0, screenWidth, screenHeight);
                    mFullFrameBlitI420.drawI420(mTextureY, mTextureU,
                            mTextureV, mDisplayProjectionMatrix,
                            GlUtil.getIdentityMatrix());
                    mWindowSurface.swapBuffers();
                    GlUtil.checkGlError("draw done");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.w(TAG, "processFrame post : failed message =" + e.getMessage());
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
        synHandlerWait();
        return 0;
    }

    /**
     * Written on the caller's thread and read by getMVP on the render thread when the next frame
     * is drawn.
     */
    public void setDisplayMirror(int mirrorX, int mirrorY) {
        Log.i(TAG, "setDisplayMirror mirrorX = " + mirrorX + ", mirrorY = " + mirrorY);
        mMirrorX = mirrorX;
        mMirrorY = mirrorY;
        return;
    }

    /**
     * Takes effect on the next frame drawn.
     */
    public void setDisplayMode(int mode) {
        Log.i(TAG, "setDisplayMode mode = " + mode);
        mAspectMode = mode;
        return;
    }

    /**
     * Applied in getMVP as a rotation about Z; only 90 and 270 also swap the extents.
     */
    public void setDisplayOrientation(int orientation) {
        Log.i(TAG, "setDisplayOrientation orientation = " + orientation);
        mOrientation = orientation;
    }

    /**
     * rate multiplies the scaled size; moveX and moveY shift the picture before scaling, so the
     * pixel shift grows with the scale.
     */
    public void setRenderScaleRate(float rate, float moveX, float moveY) {
        Log.i(TAG, "setRenderScaleRate rate = " + rate + ", moveX = " + moveX + ", moveY = " + moveY);
        mScaleRatio = rate;
        mMoveWidth = moveX;
        mMoveHeight = moveY;
    }

   /**
    * Runs eglUninit on the render thread, waits up to 1000 ms, then quits the looper; quitSafely
    * still runs messages already due. Does nothing if init never produced a Handler. mHandler is
    * kept, so a later frame call posts to a stopped looper, its Runnable never runs, and the call
    * returns only after the full 1000 ms wait.
    */
   public void uninit(){
        if (mHandler != null) {
            synchronized (mHandlerWait) {
                mHandlerWaitNotified = false;
            }
            unInitOpenGlStaff();
            synHandlerWait();
            mHandler.getLooper().quitSafely();
        }
   }

}
