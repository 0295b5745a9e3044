/*
 * Captures the device screen through a MediaProjection virtual display and hands each frame to
 * native code, either as a GL texture id or as an RGBA pixel buffer read from an ImageReader. The
 * caller constructs the object, calls init to start a looper thread that owns the EGL context,
 * picks a delivery mode with setDeliverFrameType, stores the projection with setProjectionResult,
 * and then calls startProjection, stopProjection and finally release. Setup and teardown run on
 * the looper thread, and the public calls block on mHandlerWait until that work finishes. While
 * capture runs, display rotation switches the virtual display between a portrait ("vertical") path
 * and a landscape ("horizontal") path. Pollers repost the latest frame to native code at a fixed
 * interval.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Its state is shared by the caller's thread, the looper thread (GL work, frame and image
 * callbacks), a once-per-second rotation thread and the pollers run by PollingUtil on the main
 * looper.
 */
public class HarmonyCaptureScreen {
    private static final String TAG = "ScreenCap";
    /**
     * Flag bits passed unchanged to every createVirtualDisplay call.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS = 9;
    /**
     * Static, so every instance shares it. It must be non-null before startProjection, because
     * startProjectionFromThread dereferences it without a check.
     */
    private static MediaProjection MEDIAPROJECTION;

    private Display mDisplay = null;
    private int mDensityDpi = 0;
    private EglCore mEglCore = null;
    private WindowSurface mWindowSurfaceVertical = null;
    private WindowSurface mWindowSurfaceHorizontal = null;
    private FullFrameRect mFullFrameBlit = null;
    private Handler handler;
    private VirtualDisplay mVirtualDisplay = null;
    private int mTextureIdVertical = 0;
    private Surface mGlSurfaceVertical = null;
    private SurfaceTexture mTextureVertical = null;
    private int mTextureIdHorizontal = 0;
    private Surface mGlSurfaceHorizontal = null;
    private SurfaceTexture mTextureHorizontal = null;
    /**
     * Overwritten by getMVP on every frame and nulled by release.
     */
    private float[] mDisplayProjectionMatrix = new float[16];
    private ImageReader mImageReaderVertical = null;
    private ImageReader mImageReaderHorizontal = null;
    private Context mContext;
    private MediaProjectionManager mProjectionManager;
    private MediaProjectionStopCallback mProjectionStopCallback = new MediaProjectionStopCallback();
    private OrientationChangeCallback mOrientationChangeCallback;
    /**
     * Holds a Display rotation constant from 0 to 3. Odd values (90 and 270 degrees) select the
     * horizontal path, and even values select the vertical path.
     */
    private int mRotation = 0;
    /**
     * The requested size is treated as portrait width by height. The horizontal path swaps the two
     * values when it sizes surfaces and buffers.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Written only in pixel mode. It keeps the requested size so checkRotation can restore mWidth
     * and mHeight after ImageAvailableListener has overwritten them with image dimensions.
     */
    private int mOriginalWidth = 0;
    private int mOriginalHeight = 0;
    private boolean mStarted = false;
    /**
     * Only one of these two flags is true while capturing. Frame callbacks for the inactive path
     * latch their frame and then return without drawing.
     */
    private boolean mStartedVertical = false;
    private boolean mStartedHorizontal = false;
    /**
     * Set to true by releaseMediaProjection only when teardown gets past its main steps.
     * stopProjection reads it after its wait.
     */
    private boolean mStopSucceed = false;
    private boolean mOnStopCalled = true;
    private final Object mHandlerWait = new Object();
    /**
     * Each flag is set to false by a caller before it posts work, and set to true by the posted
     * work when it finishes. The first belongs to startProjection, the second to stopProjection.
     */
    private boolean mHandlerWaitNotified = false;
    private boolean mHandlerWaitSecNotified = false;
    private long mNativeObj;
    private boolean mDeliverTexture = true;
    private EglFrameBuffer mFrameBuffer = null;
    private OffscreenSurface mOffScreenSurface = null;
    /**
     * When true, a landscape frame is drawn into the portrait-sized target instead of a swapped
     * one, and it is passed straight to native code without a poller.
     */
    private boolean mOnlyPortrait = false;
    private Runnable mPollingHorizontalRunnable;
    private Runnable mPollingVerticalRunnable;
    private boolean mIsVerticalProvideStart;
    private boolean mIsHorizontalProvideStart;
    private PollingUtil mPollingUtil;
    /**
     * The polling period for pixel frames, set to 10 by setWidthAndHeight.
     */
    private int runInterval;
    /**
     * The width the virtual display was last created or resized with. A pixel frame whose width
     * differs is logged and not delivered, which filters out images produced before a resize.
     */
    private static int oldWidth;
    private boolean mIsOriginalWH;
    /**
     * Guards imageBox and imageList between the image callback on the looper thread and the pixel
     * poller on the main looper.
     */
    private final Object mImageLock = new Object();
    private boolean isCapturing;
    /**
     * Holds Images that are still open, so the buffer recorded in imageBox stays valid until the
     * image is evicted or cleared.
     */
    private List<Image> imageList = null;
    private ImageBox imageBox;

    /**
     * Describes the newest pixel frame: plane 0's buffer and strides, its size, and the rotation
     * in degrees to report to native code.
     */
    class ImageBox{
        ByteBuffer buffer;
        int rowStride;
        int pixelStride;
        int rotate;
        int mImageWidth;
        int  mImageHeight;
    }
    /**
     * Registered in startProjectionFromThread. When the projection stops, it releases the virtual
     * display and unregisters itself.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (null != mVirtualDisplay) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            MEDIAPROJECTION.unregisterCallback(this);
            mOnStopCalled = true;
        }
    }

    /**
     * Driven by the orientation sensor. It is enabled only when the device can detect orientation,
     * and the rotation thread checks rotation independently as well.
     */
    private class OrientationChangeCallback extends OrientationEventListener {
        private OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            checkRotation();
        }
    }

    /**
     * The native handle is passed back on every provide call until release sets it to 0.
     */
    public HarmonyCaptureScreen(long nativeObj, Context context) {
        LogFile.i(TAG, "Enter HarmonyCaptureScreen");
        mNativeObj = nativeObj;
        mContext = context;
    }

    /**
     * Runs on the looper thread, posted by init. The 180x180 offscreen surface keeps a surface
     * current, so GL objects can be created before any window surface exists. Every later GL call
     * must therefore also run on that thread.
     */
    private void eglContextInit() {
        LogFile.i(TAG, "Enter eglContextInit");
        /*
         * EGL context and offscreen surface(usually pbuffer).
         */
        mEglCore = new EglCore(null, 1);
        // To initialize shared egl context
        mOffScreenSurface = new OffscreenSurface(mEglCore, 180, 180);
        mOffScreenSurface.makeCurrent();
    }

    /**
     * Releases the surface before the core, because the surface was created from it.
     */
    private void eglContextUninit() {
        LogFile.i(TAG, "Enter eglContextUninit");
        if (null != mOffScreenSurface) {
            mOffScreenSurface.release();
            mOffScreenSurface = null;
        }
        if (null != mEglCore) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Builds an orthographic projection over width by height and a model matrix that moves a unit
     * quad to the centre and scales it by half the size with y negated. Rotation is about the x
     * axis. At 180 degrees, y maps to -y, which cancels the negative scale, so the quad is not
     * flipped vertically. In pixel mode the angle is forced to 0.
     */
    private void getMVP(float[] mvpMatrix, int degrees, int width, int height) {
        float[] projMatrix = new float[16];
        float[] modelMatrix = new float[16];
        Matrix.orthoM(projMatrix, 0, 0, width, 0.0f, height, -1.0f, 1.0f);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, width / 2.0f, height / 2.0f, 0);
        if (mDeliverTexture) {
            Matrix.rotateM(modelMatrix, 0, degrees, 1.0f, 0.0f, 0.0f);
        } else {
            Matrix.rotateM(modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
        }
        // With mOnlyPortrait, the x and y scale factors take the swapped dimensions.
        if (mOnlyPortrait) {
            Matrix.scaleM(modelMatrix, 0, height / 2.0f, width / -2.0f, 1.0f);
        } else {
            Matrix.scaleM(modelMatrix, 0, width / 2.0f, height / -2.0f, 1.0f);
        }

        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
    }

    /**
     * Worked example for 720x1280: the quad corner (1,1) scales to (360,-640), translates to
     * (720,0), and the ortho projection maps that to (1,-1). The quad fills the viewport upside
     * down in y.
     */
    private void getMVP(float[] mvpMatrix, int width, int height) {
        float[] projMatrix = new float[16];
        float[] modelMatrix = new float[16];
        Matrix.orthoM(projMatrix, 0, 0, width, 0.0f, height, -1.0f, 1.0f);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, width / 2.0f, height / 2.0f, 0);
        Matrix.scaleM(modelMatrix, 0, width / 2.0f, height / -2.0f, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
    }

    /**
     * Creates the external texture and Surface the virtual display draws into in portrait. The
     * buffer is width by height only when mIsOriginalWH is set; otherwise the size is swapped.
     * This runs on the looper thread, so frame callbacks arrive there, where the EGL context is
     * current.
     */
    private void initTextureVertical() {
        mTextureIdVertical = mFullFrameBlit.createTextureObject();
        mTextureVertical = new SurfaceTexture(mTextureIdVertical);
        if (mIsOriginalWH) {
            mTextureVertical.setDefaultBufferSize(mWidth, mHeight);
        }else {
            mTextureVertical.setDefaultBufferSize(mHeight, mWidth);
        }


        mTextureVertical.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                try {
                    if (null == mTextureVertical) {
                        return;
                    }

                    // Latches the frame before the active-path check, so the producer's buffers
                    // keep being consumed even while this path is inactive.
                    mTextureVertical.updateTexImage();

                    if (!mStartedVertical) {
                        return;
                    }

                    // Only the pixel branch below uses this matrix. The texture branch draws with
                    // identity matrices.
                    if (mIsOriginalWH) {
                        getMVP(mDisplayProjectionMatrix, mWidth, mHeight);

                    }else {
                        getMVP(mDisplayProjectionMatrix, mHeight, mWidth);
                    }

                    if (mDeliverTexture) {
                        deliverVerticalTexture();
                    } else {
                        // Pixel mode draws into the current window surface, which wraps
                        // mImageReaderVertical's surface. swapBuffers queues the frame to that
                        // reader, which fires ImageAvailableListener.
                        GLES20.glViewport(0, 0, mWidth, mHeight);

                        mFullFrameBlit.drawFrame(mTextureIdVertical, mDisplayProjectionMatrix,
                                GlUtil.getIdentityMatrix());
                        mWindowSurfaceVertical.swapBuffers();
                        GlUtil.checkGlError("draw done");
                    }
                } catch (Exception e) {
                    LogFile.e(TAG, Log.getStackTraceString(e));
                }
            }
        });
        // This Surface is what createVerticalVirtualDisplay and resizeVerticalVirtualDisplay
        // attach the display to.
        mGlSurfaceVertical = new Surface(mTextureVertical);
    }

    /**
     * Copies the external texture into the framebuffer's 2D texture, resizing it to the current
     * portrait size on every frame, so native code can read a plain texture.
     */
    private void deliverVerticalTexture() {
        /*
         * EGL scale init
         */
        if (mIsOriginalWH) {
            mFrameBuffer.resize(mWidth, mHeight);
        }else {
            mFrameBuffer.resize(mHeight, mWidth);
        }


        mFrameBuffer.bind();
        if (mIsOriginalWH) {
            GLES20.glViewport(0, 0, mWidth, mHeight);
        }else {
            GLES20.glViewport(0, 0, mHeight, mWidth);
        }
        mFullFrameBlit.drawFrame(mTextureIdVertical, GlUtil.getIdentityMatrix(),
                GlUtil.getIdentityMatrix());
        mFrameBuffer.unbind();
        // Starts the vertical poller only on its first call. Later frames just refresh the
        // framebuffer contents that the poller re-sends.
        provideVerticalRunnableTextureFrame();


    }

    /**
     * Called from both the rotation thread and the orientation listener. Only a changed rotation
     * posts work, and that work runs on the looper thread, where the GL objects and virtual
     * display are used. For example, a change from 0 to 1 resizes to horizontal, and a change from
     * 1 to 2 resizes back to vertical.
     */
    private void checkRotation() {
        int rotation = mDisplay.getRotation();
        if (rotation != mRotation) {
            LogFile.i(TAG, "change from " + mRotation + " to " + rotation);
            mRotation = rotation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mStarted) {
                        return;
                    }

                    // Closes images held at the old size before the display is resized.
                    clearImageList();
                    if (!mDeliverTexture) {
                        mWidth = mOriginalWidth;
                        mHeight = mOriginalHeight;
                    }

                    if ((mRotation % 2) != 0) {
                        resizeHorizontalVirtualDisplay();
                    } else {
                        resizeVerticalVirtualDisplay();
                    }
                }
            });
        }
    }

    /**
     * Must run on the looper thread with the EGL context current. Texture mode creates a
     * framebuffer. Pixel mode creates two RGBA readers holding up to 3 images each, with the
     * horizontal one always height by width, and wraps each in a window surface. Both modes then
     * build the shared blit program and both SurfaceTextures.
     */
    private void eglProjectionInit() {
        /*
         * EGL scale init
         */
        if (mDeliverTexture) {
            mFrameBuffer = new EglFrameBuffer(mWidth, mHeight, false);
        } else {
            LogFile.i(TAG, "eglProjectionInit  width " + mWidth + " height " + mHeight + " IsOriginalWH " + mIsOriginalWH);
            if (mIsOriginalWH) {
                mImageReaderVertical = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 3);
            }else {
                mImageReaderVertical = ImageReader.newInstance(mHeight, mWidth, PixelFormat.RGBA_8888, 3);
            }

            // Passing handler delivers image callbacks on the looper thread.
            mImageReaderVertical.setOnImageAvailableListener(new ImageAvailableListener(), handler);
            mImageReaderHorizontal = ImageReader.newInstance(mHeight, mWidth, PixelFormat.RGBA_8888, 3);
            mImageReaderHorizontal.setOnImageAvailableListener(new ImageAvailableListener(), handler);

            mWindowSurfaceVertical = new WindowSurface(mEglCore, mImageReaderVertical.getSurface(), false);
            mWindowSurfaceHorizontal = new WindowSurface(mEglCore, mImageReaderHorizontal.getSurface(), false);

        }
        // TEXTURE_EXT samples the external textures that the SurfaceTextures fill.
        mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        initTextureVertical();

        mTextureIdHorizontal = mFullFrameBlit.createTextureObject();
        mTextureHorizontal = new SurfaceTexture(mTextureIdHorizontal);
        // A landscape display buffer is always height by width, whatever mIsOriginalWH says.
        mTextureHorizontal.setDefaultBufferSize(mHeight, mWidth);
        mTextureHorizontal.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                try {
                    if (null == mTextureHorizontal) {
                        return;
                    }

                    mTextureHorizontal.updateTexImage();

                    if (!mStartedHorizontal) {
                        return;
                    }

                    // Uses 90 degrees into a portrait-sized target with mOnlyPortrait, and 180
                    // degrees into a height-by-width target otherwise.
                    if (mOnlyPortrait) {
                        getMVP(mDisplayProjectionMatrix, 90, mWidth, mHeight);
                    } else {
                        getMVP(mDisplayProjectionMatrix, 180, mHeight, mWidth);
                    }

                    provideHorizontalTextureFrame();
                    // Releases the latched frame once it has been drawn.
                    mTextureHorizontal.releaseTexImage();
                } catch (Exception e) {
                    LogFile.e(TAG, "onFrameAvailable : failed message =" + e.getMessage());
                }
            }
        });
        mGlSurfaceHorizontal = new Surface(mTextureHorizontal);
    }

    /**
     * Releases the Surfaces, then the SurfaceTextures, then the GL texture ids. The ids are
     * deleted through mFullFrameBlit before it is released and nulled, so moving those steps below
     * its release would fail on a null reference.
     */
    private void eglProjectionUninit() {
        LogFile.i(TAG, "eglProjectionUninit");
        if (null != mGlSurfaceVertical) {
            mGlSurfaceVertical.release();
            mGlSurfaceVertical = null;
        }

        if (null != mGlSurfaceHorizontal) {
            mGlSurfaceHorizontal.release();
            mGlSurfaceHorizontal = null;
        }

        if (null != mTextureVertical) {
            mTextureVertical.release();
            mTextureVertical = null;
        }

        if (null != mTextureHorizontal) {
            mTextureHorizontal.release();
            mTextureHorizontal = null;
        }
        if (mTextureIdVertical > 0) {
            mFullFrameBlit.deleteTextureObject(mTextureIdVertical);
            mTextureIdVertical = 0;
        }
        if (mTextureIdHorizontal > 0) {
            mFullFrameBlit.deleteTextureObject(mTextureIdHorizontal);
            mTextureIdHorizontal = 0;
        }
        if (null != mFrameBuffer) {
            mFrameBuffer.destroy();
            mFrameBuffer = null;
        }
        if (null != mFullFrameBlit) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }

        if (null != mWindowSurfaceVertical) {
            mWindowSurfaceVertical.release();
            mWindowSurfaceVertical = null;
        }
        if (null != mWindowSurfaceHorizontal) {
            mWindowSurfaceHorizontal.release();
            mWindowSurfaceHorizontal = null;
        }
    }

    /**
     * Posted to the looper thread. The finally block always sets mHandlerWaitSecNotified and
     * notifies, so stopProjection's wait ends even when teardown throws. mStopSucceed becomes true
     * only if nothing before it throws.
     */
    private void releaseMediaProjection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    clearImageList();
                    if (null != MEDIAPROJECTION) {
                        LogFile.i(TAG, "call stop");
                        mOnStopCalled = false;
                    }

                    eglProjectionUninit();
                    // Detaching the listeners stops late image callbacks from reaching imageBox.
                    if(mImageReaderVertical != null){
                        mImageReaderVertical.setOnImageAvailableListener(null,null);
                        mImageReaderVertical = null;
                    }
                    if(mImageReaderHorizontal != null){
                        mImageReaderHorizontal.setOnImageAvailableListener(null,null);
                        mImageReaderHorizontal = null;
                    }
                    // Has its own catch, so an unregister failure is logged without blocking
                    // mStopSucceed.
                    try {
                        MEDIAPROJECTION.unregisterCallback(mProjectionStopCallback);
                    } catch (Exception e) {
                        LogFile.e(TAG, "unregisterCallback: " + e.getMessage());
                        e.printStackTrace();
                    }
                    mStopSucceed = true;
                } catch (Exception e) {
                    LogFile.e(TAG, "stopProjection failed");
                    e.printStackTrace();
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitSecNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
    }

    /**
     * Switches the active flags first, so the horizontal callback stops drawing. It then records
     * oldWidth for the pixel-frame filter, redirects the display, and makes the vertical window
     * surface current so pixel-mode swaps reach the vertical reader.
     */
    private void resizeVerticalVirtualDisplay() {
        mStartedHorizontal = false;
        mStartedVertical = true;
        if (mIsOriginalWH) {
            oldWidth = mWidth;
            mVirtualDisplay.resize(mWidth, mHeight, mDensityDpi);
            mVirtualDisplay.setSurface(mGlSurfaceVertical);
        }else {
            oldWidth = mHeight;
            mVirtualDisplay.resize(mHeight, mWidth, mDensityDpi);
            mVirtualDisplay.setSurface(mGlSurfaceVertical);
        }

        if (null != mWindowSurfaceVertical) {
            mWindowSurfaceVertical.makeCurrent();
        }
    }

    /**
     * The landscape counterpart: the display becomes height by width on the horizontal surface. In
     * pixel mode, drawing goes to the horizontal reader, or to the vertical one when mOnlyPortrait
     * is set.
     */
    private void resizeHorizontalVirtualDisplay() {
        mStartedHorizontal = true;
        mStartedVertical = false;
        oldWidth = mHeight;
        mVirtualDisplay.resize(mHeight, mWidth, mDensityDpi);
        mVirtualDisplay.setSurface(mGlSurfaceHorizontal);
        if (mOnlyPortrait) {
            if (null != mWindowSurfaceVertical) {
                mWindowSurfaceVertical.makeCurrent();
            }
        } else {
            if (null != mWindowSurfaceHorizontal) {
                mWindowSurfaceHorizontal.makeCurrent();
            }
        }

    }

    /**
     * Used once per start when rotation is even. It sizes the display like
     * resizeVerticalVirtualDisplay and needs mGlSurfaceVertical from eglProjectionInit.
     */
    private void createVerticalVirtualDisplay() {
        mStartedHorizontal = false;
        mStartedVertical = true;
        if (mIsOriginalWH) {
            oldWidth = mWidth;
            mVirtualDisplay = MEDIAPROJECTION.createVirtualDisplay("ScreenCapVertical",
                    mWidth, mHeight, mDensityDpi,
                    VIRTUAL_DISPLAY_FLAGS, mGlSurfaceVertical, null, handler);
        }else{
            oldWidth = mHeight;
            mVirtualDisplay = MEDIAPROJECTION.createVirtualDisplay("ScreenCapVertical",
                    mHeight, mWidth, mDensityDpi,
                    VIRTUAL_DISPLAY_FLAGS, mGlSurfaceVertical, null, handler);
        }

        if (null != mWindowSurfaceVertical) {
            mWindowSurfaceVertical.makeCurrent();
        }
    }

    /**
     * Used once per start when rotation is odd. It always creates the display at height by width.
     */
    private void createHorizontalVirtualDisplay() {
        mStartedHorizontal = true;
        mStartedVertical = false;
        oldWidth = mHeight;
        mVirtualDisplay = MEDIAPROJECTION.createVirtualDisplay("ScreenCapHorizontal",
                mHeight, mWidth, mDensityDpi,
                VIRTUAL_DISPLAY_FLAGS, mGlSurfaceHorizontal, null, handler);

        // The virtual display is created before the window surface is made current
        if (mOnlyPortrait) {
            if (null != mWindowSurfaceVertical) {
                mWindowSurfaceVertical.makeCurrent();
            }
        } else {
            if (null != mWindowSurfaceHorizontal) {
                mWindowSurfaceHorizontal.makeCurrent();
            }
        }

    }

    /**
     * handler is assigned inside the new thread, so it is null until that thread runs; init polls
     * for it. The loop lasts until release calls quitSafely.
     */
    private void setLooperThread() {
        Thread looperThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        };
        looperThread.setName("looperThread");
        looperThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                LogFile.e(TAG, "uncaughtException: " + e.getMessage());
            }
        });
        looperThread.start();
    }

    /**
     * Checks rotation once a second while mStarted is true. After stopProjection clears mStarted,
     * the thread exits within about one sleep.
     */
    private void setRotationThread() {
        Thread rotationThread = new Thread() {
            @Override
            public void run() {
                while (mStarted) {
                    checkRotation();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        LogFile.e(TAG, "sleep message =" + e.getMessage());
                    }
                }
            }
        };
        rotationThread.setName("rotationThread");
        rotationThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                LogFile.i(TAG, "uncaughtException: " + e.getMessage());
            }
        });
        rotationThread.start();
    }

    /**
     * GL objects are built first, because the virtual display needs their Surfaces. mStarted is
     * set last, so any exception leaves it false and startProjection reports failure.
     */
    private void startProjectionFromThread() {
        eglProjectionInit();

        mRotation = mDisplay.getRotation();
        if ((mRotation % 2) != 0) {
            createHorizontalVirtualDisplay();
        } else {
            createVerticalVirtualDisplay();
        }
        MEDIAPROJECTION.registerCallback(mProjectionStopCallback, handler);
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable();
        }
        mStarted = true;
    }

    /**
     * Uses a fixed polling interval of 10.
     */
    private void setWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (!mDeliverTexture) {
            mOriginalWidth = width;
            mOriginalHeight = height;
        }
        runInterval = 10;
    }

    /**
     * Returns after the first notify or after one timed wait, whichever comes first. The caller
     * checks mStarted afterwards to tell success from a timeout.
     */
    private void synchronizedFromHandlerWait() {
        try {
            // wait for the handler thread to finish starting the projection, at most about one second
            synchronized (mHandlerWait) {
                while (!mHandlerWaitNotified) {
                    mHandlerWait.wait(1000);
                    mHandlerWaitNotified = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no projection manager is available, when the window manager is null, or when
     * the handler does not appear within 100 tries of 10 ms. Otherwise it returns 0. EGL setup is
     * only posted, so it may still be pending when init returns.
     */
    public int init() {
        LogFile.i(TAG, "Enter init");
        if (mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) instanceof MediaProjectionManager) {
            mProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        if (null == mProjectionManager) {
            LogFile.e(TAG, "mProjectionManager is null");
            return -1;
        }

        mPollingUtil = new PollingUtil(new Handler(Looper.getMainLooper()));
        if (mContext.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (null == windowManager) {
                LogFile.e(TAG, "mWindowManager is null");
                return -1;
            }
            // Display and density come from the default display. Rotation checks and
            // virtual-display sizing depend on them.
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay = windowManager.getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            mDensityDpi = metrics.densityDpi;
        }
        mOrientationChangeCallback = new OrientationChangeCallback(mContext);
        setLooperThread();
        // wait for handler created
        for (int i = 0; i < 100; i++) {
            if (null != handler) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                LogFile.e(TAG, "sleep message =" + e.getMessage());
            }
        }

        if (null == handler) {
            LogFile.e(TAG, "handler is null");
            return -1;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                eglContextInit();
            }
        });

        return 0;
    }

    /**
     * Hands the capture EGL context to the client and returns the client's result. -1000 marks a
     * null client. mEglCore must already exist, which happens only after the posted eglContextInit
     * has run.
     */
    public int regEglClient(EglFrameCallback client) {
        if (null == client) {
            return -1000;
        }

        return client.onEglContextChanged(mEglCore.getContext(), false);
    }

    /**
     * quitSafely still runs messages already queued, so the posted eglContextUninit executes
     * before the loop ends. Because handler is then nulled, no other public method can be used
     * afterwards.
     */
    public void release() {
        LogFile.i(TAG, "Enter.release");
        handler.post(new Runnable() {
            @Override
            public void run() {
                eglContextUninit();
            }
        });
        mNativeObj = 0;
        handler.getLooper().quitSafely();
        handler = null;
        mOrientationChangeCallback = null;
        mProjectionStopCallback = null;
        mDisplayProjectionMatrix = null;
    }

    /**
     * Must be called before startProjection, because setWidthAndHeight and eglProjectionInit
     * branch on the mode. True delivers texture ids, and false delivers pixel buffers. The box and
     * list are allocated once and reused.
     */
    public void setDeliverFrameType(boolean deliverTexture) {
        mDeliverTexture = deliverTexture;
        if (!deliverTexture) {
            if(imageBox == null){
                imageBox = new ImageBox();
            }
            if (imageList == null) {
                imageList = new CopyOnWriteArrayList<>();
            }
            isCapturing = false;
        }
    }

    /**
     * Returns 0 once the looper thread has started capture, and -1 if setup threw or did not
     * finish within the wait. On failure, a non-null projection is torn down on the looper thread.
     */
    public int startProjection(int width, int height, boolean isOriginalWH) {
        LogFile.i(TAG, "Enter.startProjection  width " + width + " height " + height);
        setWidthAndHeight(width, height);
        mIsOriginalWH = isOriginalWH;
        // Reset before posting, so a true left over from an earlier run cannot be read as success.
        mStarted = false;
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startProjectionFromThread();
                } catch (Exception e) {
                    LogFile.e(TAG, Log.getStackTraceString(e));
                    if (null != MEDIAPROJECTION) {
                        releaseMediaProjection();
                    }
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });

        synchronizedFromHandlerWait();
        if (!mStarted) {
            LogFile.e(TAG, "startProjection timeout or failed");
            return -1;
        }
        // check the display rotation once per second while started
        setRotationThread();
        return 0;
    }

    /**
     * Returns -1 if capture was never started, or if teardown failed or timed out. The flags are
     * cleared first, so frame callbacks and pollers go idle before pollers end and the looper
     * thread releases GL objects.
     */
    public int stopProjection() {
        LogFile.i(TAG, "Enter.stopProjection");
        if (!mStarted) {
            LogFile.e(TAG, "not started yet");
            return -1;
        }
        mStarted = false;
        mStartedVertical = false;
        mStartedHorizontal = false;

        if (mIsVerticalProvideStart) {
            mIsVerticalProvideStart = false;
            mPollingUtil.endPolling(mPollingVerticalRunnable);
        }

        if (mIsHorizontalProvideStart) {
            mIsHorizontalProvideStart = false;
            mPollingUtil.endPolling(mPollingHorizontalRunnable);
        }

        if (null != mOrientationChangeCallback) {
            mOrientationChangeCallback.disable();
        }

        mStopSucceed = false;
        synchronized (mHandlerWait) {
            mHandlerWaitSecNotified = false;
        }

        releaseMediaProjection();
        try {
            synchronized (mHandlerWait) {
                // Same single timed wait as synchronizedFromHandlerWait, up to about one second.
                while (!mHandlerWaitSecNotified) {
                    mHandlerWait.wait(1000);
                    mHandlerWaitSecNotified = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mStopSucceed) {
            LogFile.e(TAG, "stopProjection timeout or failed");
            return -1;
        }
        return 0;
    }

    /**
     * Stores the granted projection for all instances. It must be called before startProjection.
     */
    public static void setProjectionResult(MediaProjection result) {
        MEDIAPROJECTION = result;
    }

    /**
     * Runs on the looper thread for both readers. It records the newest image in imageBox and
     * starts the pixel poller on the first image.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (!mStarted) {
                return;
            }

            // The readers allow 3 images. The list keeps at most 2 open, so one more can be
            // acquired. Worked example: 2 held plus a new one makes 3, and the oldest is closed to
            // get back to 2.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }


            // Only in portrait rotations do the image dimensions replace mWidth and mHeight.
            if (mRotation % 2 == 0) {
                if(!mDeliverTexture ) {
                    mWidth = image.getWidth();
                    mHeight = image.getHeight();
                }
            }

            Image.Plane[] plane = image.getPlanes();

            // For example, rotation 3 gives 270 degrees. With mOnlyPortrait, rotations 2 and 3 add
            // 90, so 2 gives 270 and 3 gives (270+90)%360 = 0.
            int degree = mRotation * 90;
            int i = mRotation / 2;
            if (mOnlyPortrait) {
                if(i!=0) {
                    degree = (mRotation * 90 + 90) % 360;
                }
            }

            synchronized (mImageLock) {
                imageBox.rotate = degree;

                imageBox.mImageWidth = image.getWidth();
                imageBox.mImageHeight = image.getHeight();
                imageBox.buffer = plane[0].getBuffer();
                imageBox.rowStride = plane[0].getRowStride();
                imageBox.pixelStride = plane[0].getPixelStride();
                if (imageList != null) {
                    imageList.add(image);
                }
                // keep at most two images open
                if (imageList.size() > 2) {
                    Image removeImage = imageList.remove(0);
                    removeImage.close();
                }
            }
            // isCapturing is reset only by setDeliverFrameType, so one poller keeps serving later
            // images.
            if (!isCapturing) {
                isCapturing = true;
                provideRunnableImageFrame();
            }
        }
    }

    /**
     * The poller re-sends the latest frame on every tick, even if no new image arrived. It holds
     * mImageLock so the buffer's image cannot be closed during the native call.
     */
    private void provideRunnableImageFrame() {

        mPollingHorizontalRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mImageLock) {
                    if (imageBox == null || imageBox.buffer == null) {
                        return;
                    }

                    // Images made before the last resize no longer match oldWidth and are skipped.
                    if (imageBox.mImageWidth == oldWidth) {
                        provideScreenFrame(imageBox.mImageWidth, imageBox.mImageHeight, imageBox.buffer, imageBox.pixelStride,
                                imageBox.rowStride, mNativeObj, imageBox.rotate);
                    } else {
                        LogFile.e(TAG, "provideRunnableImageFrame : mImageWidth " + imageBox.mImageWidth + " mWidth " + mWidth);
                    }
                }
            }
        };
        mPollingUtil.startPolling(mPollingHorizontalRunnable, runInterval, true);
    }

    /**
     * Texture mode renders into the framebuffer and then sends it either directly (with
     * mOnlyPortrait) or through the horizontal poller. Pixel mode renders into the current window
     * surface, and that reader's callback takes over from there.
     */
    private void provideHorizontalTextureFrame() {
        if (mDeliverTexture) {
            if (mOnlyPortrait) {
                mFrameBuffer.resize(mWidth, mHeight);
            } else {
                mFrameBuffer.resize(mHeight, mWidth);
            }

            mFrameBuffer.bind();

            if (mOnlyPortrait) {
                GLES20.glViewport(0, 0, mWidth, mHeight);
            } else {
                GLES20.glViewport(0, 0, mHeight, mWidth);
            }

            mFullFrameBlit.drawFrame(mTextureIdHorizontal, mDisplayProjectionMatrix,
                    GlUtil.getIdentityMatrix());
            mFrameBuffer.unbind();

            if (mOnlyPortrait) {
                // Sends each frame at portrait size with flag 0, with no polling.
                provideTextureFrame(mFrameBuffer.getTextureId(), mWidth, mHeight, 0, mNativeObj);
            } else {
                provideHorizontalRunnableTextureFrame();
            }
        } else {
            if (mOnlyPortrait) {
                GLES20.glViewport(0, 0, mWidth, mHeight);
            } else {
                GLES20.glViewport(0, 0, mHeight, mWidth);
            }
            mFullFrameBlit.drawFrame(mTextureIdHorizontal, mDisplayProjectionMatrix,
                    GlUtil.getIdentityMatrix());
            if (mOnlyPortrait) {
                mWindowSurfaceVertical.swapBuffers();
            } else {
                mWindowSurfaceHorizontal.swapBuffers();
            }
            GlUtil.checkGlError("draw done");
        }
    }

    /**
     * Starts the horizontal poller only once. Clearing mIsVerticalProvideStart makes any running
     * vertical poller skip its provide step.
     */
    private void provideHorizontalRunnableTextureFrame() {
        if (mIsHorizontalProvideStart) {
            return;
        }

        if (mIsVerticalProvideStart) {
            mIsVerticalProvideStart = false;
        }

        mPollingHorizontalRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mStartedHorizontal) {
                    return;
                }
                if (null != mFrameBuffer && mIsHorizontalProvideStart) {
                    // Sent as height by width, since the framebuffer was sized for landscape.
                    provideTextureFrame(mFrameBuffer.getTextureId(), mHeight, mWidth, 0,
                            mNativeObj);

                }
            }
        };
        mPollingUtil.startPolling(mPollingHorizontalRunnable, 20, true);
        mIsHorizontalProvideStart = true;
    }

    /**
     * Counterpart of provideHorizontalRunnableTextureFrame. It runs on the first vertical frame
     * and silences the horizontal poller through mIsHorizontalProvideStart.
     */
    private void provideVerticalRunnableTextureFrame() {

        if (mIsVerticalProvideStart) {
            return;
        }

        if (mIsHorizontalProvideStart) {
            mIsHorizontalProvideStart = false;
        }

        mIsVerticalProvideStart = true;

        mPollingVerticalRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mStartedVertical) {
                    return;
                }
                if (null != mFrameBuffer && mIsVerticalProvideStart) {
                    if (mIsOriginalWH) {
                        provideTextureFrame(mFrameBuffer.getTextureId(), mWidth, mHeight, 0,
                                mNativeObj);
                    }else {
                        provideTextureFrame(mFrameBuffer.getTextureId(), mHeight, mWidth, 0,
                                mNativeObj);
                    }

                }
            }
        };
        mPollingUtil.startPolling(mPollingVerticalRunnable, 20, true);
    }


    /**
     * Receives the framebuffer texture id and size. Every shown caller passes 0 as the flag.
     */
    public native void provideTextureFrame(int textureId, int width, int height, int flag, long nativeObj);

    public native void provideScreenFrame(int imageWidth, int imageHeight, ByteBuffer buffer,int pixelStride,int rowStride, long nativeObj, int rotation);

    /**
     * Only pixel mode holds images. It is called on rotation and on release, so no image at an old
     * size stays open.
     */
    private void clearImageList() {
        if (!mDeliverTexture) {
            while (imageList != null && imageList.size() > 0) {
                Image image = imageList.remove(0);
                image.close();
            }
        }
    }

}
