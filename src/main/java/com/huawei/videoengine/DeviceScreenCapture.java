/*
 * Captures the device's default display through a MediaProjection virtual display and delivers
 * RGBA frames to a native peer through JNI calls. The virtual display renders into one of two
 * SurfaceTextures, one for portrait and one for landscape. Each frame is drawn with OpenGL ES into
 * a window surface backed by an ImageReader, and the newest image is recorded in an ImageBox. A
 * dedicated handler thread owns the EGL context and runs GL setup, capture start, orientation
 * switches and teardown, while callers block on a monitor until those tasks signal. A polling
 * thread re-sends the latest image about every 33 ms and posts surface switches when rotation
 * changes. The projection, the virtual display and two flags are static, so every instance shares
 * them; callers run init, startProjection, stopProjection and release in that order.
 */
package com.huawei.videoengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceScreenCapture {
    private static final String TAG = "DeviceScreenCapture";
    private static final String CAPTURE_SCREEN_THREAD_NAME = "capture_screen_handler_thread";
    private static final int VIRTUAL_DISPLAY_FLAGS = 9;
    /**
     * Milliseconds stopCaptureTask sleeps on the handler thread before clearing mOnStopCalled and
     * stopping the projection.
     */
    private static final int STOP_WAIT_TIME = 100;
    /**
     * Capture sizes in steps of 32 by 18 pixels; getOriginCaptureSize picks one from the display's
     * long side, so the virtual display is never narrower than 2016x1134 or wider than 2400x1350.
     */
    private static final int[][] CAP_RESOLUION_LIST = {
        {2016, 1134}, {2048, 1152}, {2080, 1170}, {2112, 1188}, {2144, 1206}, {2176, 1224},
        {2208, 1242}, {2240, 1260}, {2272, 1278}, {2304, 1296}, {2336, 1314}, {2368, 1332}, {2400, 1350}
    };
    /**
     * Adapt mode in which only the landscape path is built, its reader and texture take the
     * configured size instead of the display size, and rotation changes are ignored.
     */
    private static final int ADAPT_ZOOM_PAD = 4;
    /**
     * Maximum number of images each ImageReader may hand out at once; the image listener keeps at
     * most two of them open.
     */
    private static final int CACHE_NUM = 4;
    /**
     * Static, so the projection and its virtual display outlive an instance and are shared with
     * every other one; isNeedCreateVirDisplay tells the start tasks whether to create a display or
     * only re-target the existing one.
     */
    private static MediaProjection mMediaProjection;
    private static VirtualDisplay mVirtualDisplay;
    private static boolean mIsNeedInitMediaProjection = false;
    private static boolean isNeedCreateVirDisplay = true;
    /**
     * Handle of the native peer, passed back in each native call; release sets it to zero.
     */
    private long mNativeObj;
    private Context mContext;
    private Display mDisplay = null;
    private MediaProjectionManager mProjectionManager;
    private int mDensityDpi = 0;
    private EglCore mEglCore = null;
    private WindowSurface mWindowSurfaceVertical = null;
    private WindowSurface mWindowSurfaceHorizontal = null;
    private FullFrameRect mFullFrameBlit = null;
    private int mTextureIdVertical = 0;
    private Surface mGlSurfaceVertical = null;
    private SurfaceTexture mTextureVertical = null;
    private int mTextureIdHorizontal = 0;
    private Surface mGlSurfaceHorizontal = null;
    private SurfaceTexture mTextureHorizontal = null;
    private OrientationChangeCallback mOrientationChangeCallback;
    /**
     * Reused output of getMVP; each frame callback overwrites it before drawing.
     */
    private float[] mDisplayProjectionMatrix = new float[16];
    private ImageReader mImageReaderVertical = null;
    private ImageReader mImageReaderHorizontal = null;
    private MediaProjectionStopCallback mProjectionStopCallback = new MediaProjectionStopCallback();
    private VirtualDisplay.Callback mVirtualDisplayCallback = new VirtualDisplay.Callback() {
        @Override
        public void onPaused() {
            super.onPaused();
        }

        @Override
        public void onResumed() {
            super.onResumed();
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };
    /**
     * Last rotation read from Display.getRotation, 0 to 3; odd values mean the display is turned
     * by 90 or 270 degrees.
     */
    private int mRotation = 0;
    /**
     * Display size in the axes of rotation 0 or 180: setImageParams swaps getRealSize's axes when
     * the display is turned by 90 or 270 degrees.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * mStarted gates frame acceptance and the polling loop; the two orientation flags tell the
     * frame callbacks which texture may draw, and each start or resize task sets exactly one of
     * them.
     */
    private boolean mStarted = false;
    private boolean mStartedVertical = false;
    private boolean mStartedHorizontal = false;
    /**
     * Set by stopCaptureTask only after teardown completes; stopProjection reports success from
     * it.
     */
    private boolean mStopSucceed = false;
    /**
     * Cleared when a stop is requested and set again by the projection's onStop callback;
     * startProjection refuses to start while it is false.
     */
    private boolean mOnStopCalled = true;
    /**
     * Monitor for the two caller-and-handler handshakes: the first flag pairs startProjection with
     * captureTask, the second pairs stopProjection with stopCaptureTask.
     */
    private final Object mHandlerWait = new Object();
    private boolean mHandlerWaitNotified = false;
    private boolean mHandlerWaitSecNotified = false;
    private OffscreenSurface mOffScreenSurface = null;
    private boolean mOnlyPortrait = false;
    private Handler mHandler;
    private RotationThread rotationThread = new RotationThread();
    /**
     * Target period of the polling loop in milliseconds, roughly 30 iterations per second.
     */
    private int intervals = 33;
    private HandlerThread mHandlerCaptureThread = null;
    /**
     * Guards mImageBox and the image list between the ImageReader callback on the handler thread
     * and sendLastFrame on the polling thread.
     */
    private final Object mImageLock = new Object();
    private List<Image> mImageList = null;
    private ImageBox mImageBox;
    /**
     * Counters for the periodic statistics log and for the first-frame and no-frame status reports
     * in sendLastFrame.
     */
    private int mCapFrameCount = 0;
    private int mSendFrameCount = 0;
    private int mSendRepeatFrameCount = 0;
    private int mImageBoxErrCount = 0;
    private boolean mCurFrameIsSend = false;
    /**
     * Size requested by startProjection; it becomes the output size only in ADAPT_ZOOM_PAD mode.
     */
    private int mCfgWidth = 0;
    private int mCfgHeight = 0;
    private int mAdaptMode = 0;
    /**
     * Landscape drawing size set by initHorizontal; the reader and the viewport use it with width
     * and height swapped.
     */
    private int mDstWidth = 0;
    private int mDstHeight = 0;
    /**
     * Virtual display and texture buffer size chosen by getOriginCaptureSize.
     */
    private int mCaptureWidth = 0;
    private int mCaptureHeight = 0;

    /**
     * Only stores the native handle and the context; init must run before startProjection can find
     * a handler.
     */
    public DeviceScreenCapture(long nativeObj, Context context) {
        VideoLog.iLog(TAG, "Enter HarmonyCaptureScreen");
        mNativeObj = nativeObj;
        mContext = context;
    }

    /**
     * Receives each image the ImageReader produces on the handler thread and publishes it as the
     * latest frame for sendLastFrame.
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        private ImageAvailableListener() {}

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Frames that arrive before captureTask sets mStarted, or after releaseProjection
            // clears it, are not acquired.
            if (!mStarted) {
                VideoLog.iLog(TAG, "mStarted is false");
                return;
            }
            try {
                final Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                Image.Plane[] planes = image.getPlanes();
                // The box is filled and the image queued under the same lock that sendLastFrame
                // holds, so it never reads a half-updated box.
                synchronized (mImageLock) {
                    mCapFrameCount++;
                    mCurFrameIsSend = false;
                    Image.Plane firstPlane = planes[0];
                    mImageBox.mImageWidth = image.getWidth();
                    mImageBox.mImageHeight = image.getHeight();
                    // The box points at the image's own buffer rather than a copy, so that image
                    // has to stay open while the box refers to it.
                    mImageBox.buffer = firstPlane.getBuffer();
                    mImageBox.rowStride = firstPlane.getRowStride();
                    mImageBox.pixelStride = firstPlane.getPixelStride();
                    if (mImageList == null) {
                        return;
                    }
                    mImageList.add(image);
                    // Keeps the two newest images open and closes the oldest; with four images
                    // allowed per reader, this leaves room for the reader to keep producing.
                    // Example: after images A, B and C arrive, A is closed, B and C remain, and
                    // the box points at C.
                    if (mImageList.size() > 2) {
                        Image imageRelease =  mImageList.remove(0);
                        imageRelease.close();
                    }
                }

            } catch (Exception exception) {
                VideoLog.iLog(TAG, "onImageAvailable errer!");
            }
        }
    }

    /**
     * Blocks the caller until captureTask signals or about two seconds pass. The flag is forced
     * true after the first wait, so the loop never waits more than once; the caller then checks
     * mStarted to tell success from timeout.
     */
    private void waitCaptureTask() {
        try {
            synchronized (mHandlerWait) {
                while (!mHandlerWaitNotified) {
                    mHandlerWait.wait(2000);
                    mHandlerWaitNotified = true;
                }
            }
        } catch (InterruptedException e) {
            VideoLog.eLog(TAG, "waitCaptureTask() InterruptedException");
            e.printStackTrace();
        }
    }

    /**
     * Same handshake as waitCaptureTask, but for stopCaptureTask and with a one-second limit;
     * stopProjection then reads mStopSucceed.
     */
    private void waitStopTask() {
        try {
            synchronized (mHandlerWait) {
                while (!mHandlerWaitSecNotified) {
                    mHandlerWait.wait(1000);
                    mHandlerWaitSecNotified = true;
                }
            }
        } catch (InterruptedException e) {
            VideoLog.eLog(TAG, "stopProjection() InterruptedException");
            e.printStackTrace();
        }
    }

    /**
     * Reads the display geometry, creates the orientation listener and the handler thread, and
     * queues EGL context creation on that thread. Returns 0 on success and 1 when the display
     * service is unavailable. The context is created asynchronously, but the handler processes
     * messages in order, so tasks posted later by startProjection run after it.
     */
    public int init() {
        VideoLog.iLog(TAG, "Enter init");
        if (setImageParams() != 0) {
            return 1;
        }
        mOrientationChangeCallback = new OrientationChangeCallback(mContext);
        initHandler();
        mHandler.post(() -> eglContextInit());
        return 0;
    }

    /**
     * Static flag: when true, startProjection builds its own projection from the stored permission
     * result, and the stop paths stop that projection.
     */
    public static void setIsNeedInitMediaProjection(boolean isNeedInitMediaProjection) {
        mIsNeedInitMediaProjection = isNeedInitMediaProjection;
    }

    /**
     * A null projection releases the shared virtual display so the next start creates a new one. A
     * different projection does the same before it replaces the stored one, while passing the
     * current projection again keeps the display.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        if (mediaProjection == null) {
            mStartedVertical = false;
            mStartedHorizontal = false;
            releaseVirtualDisplay();
            isNeedCreateVirDisplay = true;
            VideoLog.iLog(TAG, "setProjectionResult() mediaProjection is null, clear VirtualDisplay!");
            return;
        }
        if (mMediaProjection != null && mMediaProjection != mediaProjection) {
            VideoLog.iLog(TAG, "reset mMediaProjection and release Virtual Display ");
            releaseVirtualDisplay();
            isNeedCreateVirDisplay = true;
        }
        mMediaProjection = mediaProjection;
    }

    /**
     * Runs on the handler thread after the GL surfaces exist. It registers the stop callback on
     * the handler so onStop also runs there, and it picks the portrait path for rotation 0 or 2
     * unless the mode is ADAPT_ZOOM_PAD. Only then does it set mStarted, which startProjection
     * reads to decide success.
     */
    private void startCaptureTask() {
        mRotation = mDisplay.getRotation();
        VideoLog.eLog(TAG, "init mRotation " + mRotation);
        mMediaProjection.registerCallback(mProjectionStopCallback, mHandler);
        if (mRotation % 2 == 0 && mAdaptMode != ADAPT_ZOOM_PAD) {
            startVerticalTask();
        } else {
            startHorizontalTask();
        }
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable();
        }
        mStarted = true;
    }

    /**
     * Blocking start that returns 0 on success and 1 on failure. It uses an existing projection or
     * builds one from the stored permission result, prepares the frame holders, then hands the
     * work to captureTask on the handler thread and waits for it. Example: startProjection(1280,
     * 720, 4) selects ADAPT_ZOOM_PAD, so only the landscape path is built, with a 1280x720 reader.
     */
    public int startProjection(int width, int height, int adaptMode) {
        mCfgWidth = width;
        mCfgHeight = height;
        mAdaptMode = adaptMode;
        VideoLog.iLog(TAG, "startProjection  width " + width + " height " + height + " adapt " + adaptMode);
        VideoLog.iLog(TAG, "real mWidth " + mWidth + ", mHeight " + mHeight);
        if (mMediaProjection == null) {
            if (!mIsNeedInitMediaProjection) {
                VideoLog.eLog(TAG, "Not start projection yet...");
                return 1;
            } else {
                mProjectionManager = (MediaProjectionManager) (mContext
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE));
                if (mProjectionManager == null) {
                    VideoLog.eLog(TAG, "mProjectionManager is null");
                    return 1;
                }
                mMediaProjection = mProjectionManager.getMediaProjection(HarmonyCaptureScreen.getResultCode(),
                        HarmonyCaptureScreen.getResultData());
                if (mMediaProjection == null) {
                    VideoLog.eLog(TAG, "mMediaProjection is null");
                    return 1;
                }
                // The extras are read only for logging.
                BaseBundle bundle = HarmonyCaptureScreen.getResultData().getExtras();
                if (bundle != null) {
                    Object projection = bundle.get("android.media.projection.extra.EXTRA_MEDIA_PROJECTION");
                    VideoLog.iLog(TAG, "Enter.setProjectionResult  projection " + projection);
                }
            }
        }
        // A stop is still pending: the previous projection's onStop has not fired since
        // stopCaptureTask cleared this flag.
        if (!mOnStopCalled) {
            VideoLog.eLog(TAG, "OnStop not called yet, internal state error");
            return 1;
        }

        if (mImageBox == null) {
            mImageBox = new ImageBox();
        }
        // A copy-on-write list lets clearImageList remove images on the caller thread without
        // taking mImageLock while the listener adds images on the handler thread.
        if (mImageList == null) {
            mImageList = new CopyOnWriteArrayList<Image>();
        }
        // Reset before posting, so a stale true from an earlier run cannot be mistaken for this
        // start succeeding.
        mStarted = false;
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }
        if (mHandler == null) {
            VideoLog.eLog(TAG, "the handler is null");
            return 1;
        }
        mHandler.post(() -> captureTask());
        waitCaptureTask();
        if (!mStarted) {
            VideoLog.eLog(TAG, "startProjection timeout or failed");
            return 1;
        }
        // The polling thread loops only while mStarted is true, so it is started after the capture
        // task has set that flag.
        rotationThread.start();
        VideoLog.iLog(TAG, "Enter.startProjection  width ");
        return 0;
    }

    /**
     * Order matters. The capture size must be known before eglProjectionInit, because the textures
     * take it as their buffer size, and the surfaces must exist before startCaptureTask points the
     * virtual display at one. The finally block always wakes the waiting caller, even after a
     * failure or an early return.
     */
    private void captureTask() {
        try {
            getOriginCaptureSize();
            eglProjectionInit();
            if (mMediaProjection == null) {
                VideoLog.eLog(TAG, "mMediaProjection is null");
                return;
            }
            startCaptureTask();
        } catch (IllegalStateException e) {
            dealCaptureTaskException(e);
        } finally {
            synchronized (mHandlerWait) {
                mHandlerWaitNotified = true;
                mHandlerWait.notifyAll();
            }
        }
    }

    /**
     * Stops the frame flow without touching GL. Clearing mStarted ends the polling loop and makes
     * the image listener drop frames, and the interrupt breaks the loop's sleep. Returns 1 if
     * capture was never started or the handler is gone.
     */
    public int releaseProjection() {
        VideoLog.iLog(TAG, "Enter.releaseProjection");
        if (!mStarted) {
            VideoLog.eLog(TAG, "not started yet");
            return 1;
        }
        mStarted = false;
        mStartedVertical = false;
        mStartedHorizontal = false;
        try {
            rotationThread.interrupt();
        } catch (SecurityException e) {
            VideoLog.eLog(TAG, "rotationThread interrupt error ");
            e.printStackTrace();
        }
        if (mOrientationChangeCallback != null) {
            mOrientationChangeCallback.disable();
        }
        mStopSucceed = false;
        synchronized (mHandlerWait) {
            mHandlerWaitSecNotified = false;
        }
        // Cleared before stopCaptureTask runs, and that task reads this flag to decide whether to
        // stop the projection itself.
        mIsNeedInitMediaProjection = false;
        if (mHandler == null) {
            VideoLog.eLog(TAG, "handler is null");
            return 1;
        }
        return 0;
    }

    /**
     * Full blocking stop. After releaseProjection succeeds, GL and reader teardown runs on the
     * handler thread while the caller waits up to about a second, then every cached image is
     * closed. Returns 0 only when the teardown finished.
     */
    public int stopProjection() {
        if (releaseProjection() != 0) {
            return 1;
        }
        mHandler.post(() -> stopCaptureTask());
        waitStopTask();
        clearImageList();
        if (mStopSucceed) {
            return 0;
        }
        VideoLog.eLog(TAG, "stopProjection timeout or failed");
        return 1;
    }

    /**
     * Queues EGL context teardown and then quits the looper. quitSafely lets messages already
     * queued run first, so eglContextUnInit still executes on the thread that owns the context.
     */
    public void release() {
        VideoLog.iLog(TAG, "Enter.release");
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> eglContextUnInit());
        mNativeObj = 0;
        mHandler.getLooper().quitSafely();
        mHandler = null;
        mHandlerCaptureThread.interrupt();
        mHandlerCaptureThread = null;
        mOrientationChangeCallback = null;
        mProjectionStopCallback = null;
        mDisplayProjectionMatrix = null;
    }

    /**
     * Closes and removes images one at a time until the list is empty; a null list counts as
     * empty.
     */
    private void clearImageList() {
        while (true) {
            if (mImageList != null && mImageList.size() > 0) {
                Image image = mImageList.remove(0);
                image.close();
            } else {
                break;
            }
        }
    }

    /**
     * Releases the shared virtual display if one exists; setMediaProjection pairs this with
     * setting isNeedCreateVirDisplay, so the next start task creates a new display.
     */
    public void releaseVirtualDisplay() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    /**
     * Polling loop that checks rotation and re-sends the latest frame once per interval. When the
     * work takes 10 ms the thread sleeps 23 ms, and when it takes 33 ms or more it does not sleep.
     * An interrupt ends the thread; other exceptions are logged and the loop continues.
     */
    public class RotationThread extends Thread {
        private RotationThread() {}

        @Override
        public void run() {
            while (mStarted) {
                try {
                    long start = System.currentTimeMillis();
                    checkRotation();
                    sendLastFrame();
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed < intervals) {
                        Thread.sleep(intervals - elapsed);
                    }
                } catch (InterruptedException e) {
                    VideoLog.eLog(TAG, "rotation thread has been interrupted ,the error message is " + e.getMessage());
                    return;
                } catch (Exception e) {
                    VideoLog.eLog(TAG, "checkRotation error message is " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from both the polling thread and the orientation listener. A change is recorded here,
     * and the surface switch is posted to the handler thread, where the GL surfaces are made
     * current. ADAPT_ZOOM_PAD mode ignores rotation.
     */
    private void checkRotation() {
        int rotation = mDisplay.getRotation();
        if (rotation != mRotation && mStarted && mAdaptMode != ADAPT_ZOOM_PAD) {
            VideoLog.iLog(TAG, "change from " + mRotation + " to " + rotation);
            mRotation = rotation;
            if (mHandler == null) {
                VideoLog.eLog(TAG, "handler is null or handler has been released");
                return;
            }
            mHandler.post(() -> restartCapture());
        }
    }

    /**
     * Registered on the handler in startCaptureTask. When the system ends the projection, it tells
     * the native side and releases the shared virtual display. It then clears the projection and
     * sets mOnStopCalled, which lets the next startProjection proceed, and marks that a new
     * display must be created.
     */
    public class MediaProjectionStopCallback extends MediaProjection.Callback {
        private MediaProjectionStopCallback() {}

        @Override
        public void onStop() {
            VideoLog.iLog(TAG, "Enter.Call callback onStop");
            notifyStopCapture(mNativeObj);
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(this);
                mMediaProjection = null;
                mOnStopCalled = true;
            }
            isNeedCreateVirDisplay = true;
        }
    }

    /**
     * Switches the running capture to the texture and window surface for the new orientation by
     * re-targeting the existing virtual display instead of recreating it.
     */
    private void restartCapture() {
        if (mMediaProjection == null) {
            VideoLog.eLog(TAG, "mMediaProjection is null or mMediaProjection has been stop");
            return;
        }
        if(mRotation % 2 != 0) {
            resizeHorizontalTask();
        } else {
            resizeVerticalTask();
        }
    }

    /**
     * Landscape switch: the crop area uses the portrait size with its sides swapped. When
     * mOnlyPortrait is set, the portrait window surface is made current instead, matching where
     * the landscape frame callback swaps buffers.
     */
    private void resizeHorizontalTask() {
        mStartedHorizontal = true;
        mStartedVertical = false;
        if (mAdaptMode != ADAPT_ZOOM_PAD) {
            mFullFrameBlit.setCropArea(mCaptureWidth, mCaptureHeight, mHeight, mWidth);
        }
        if (mVirtualDisplay != null) {
            Surface surface = mVirtualDisplay.getSurface();
            if (surface != mGlSurfaceHorizontal) {
                mVirtualDisplay.setSurface(mGlSurfaceHorizontal);
            }
        }
        if (mOnlyPortrait) {
            if (mWindowSurfaceVertical != null) {
                mWindowSurfaceVertical.makeCurrent();
            }
        } else {
            if (mWindowSurfaceHorizontal != null) {
                mWindowSurfaceHorizontal.makeCurrent();
            }
        }
    }

    /**
     * Portrait counterpart of resizeHorizontalTask, always using the portrait window surface.
     */
    private void resizeVerticalTask() {
        mStartedHorizontal = false;
        mStartedVertical = true;
        if (mAdaptMode != ADAPT_ZOOM_PAD) {
            mFullFrameBlit.setCropArea(mCaptureWidth, mCaptureHeight, mWidth, mHeight);
        }
        if (mVirtualDisplay != null) {
            Surface surface = mVirtualDisplay.getSurface();
            if (surface != mGlSurfaceVertical) {
                mVirtualDisplay.setSurface(mGlSurfaceVertical);
            }
        }
        if (mWindowSurfaceVertical != null) {
            mWindowSurfaceVertical.makeCurrent();
        }
    }

    /**
     * Starts the portrait path. On the first start after a reset it creates the shared virtual
     * display at capture size; otherwise it re-targets and resizes the existing display when that
     * display's surface differs.
     */
    private void startVerticalTask() {
        mStartedHorizontal = false;
        mStartedVertical = true;
        if (mAdaptMode != ADAPT_ZOOM_PAD) {
            mFullFrameBlit.setCropArea(mCaptureWidth, mCaptureHeight, mWidth, mHeight);
        }
        // The display callback is given mHandler, so display events arrive on the same thread as
        // the rest of the capture work.
        if (isNeedCreateVirDisplay) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapVirtualDisplay",
                    mCaptureWidth, mCaptureHeight, mDensityDpi, VIRTUAL_DISPLAY_FLAGS, mGlSurfaceVertical,
                    mVirtualDisplayCallback, mHandler);
            isNeedCreateVirDisplay = false;
            VideoLog.iLog(TAG, "createVirtualDisplay width " + mCaptureWidth + ", height " + mCaptureHeight);
        } else if (mVirtualDisplay != null) {
            Surface surface = mVirtualDisplay.getSurface();
            if (surface != mGlSurfaceVertical) {
                mVirtualDisplay.setSurface(mGlSurfaceVertical);
                mVirtualDisplay.resize(mCaptureWidth, mCaptureHeight, mDensityDpi);
                VideoLog.iLog(TAG, "mVirtualDisplay resize width " + mCaptureWidth + ", height " + mCaptureHeight);
            }
        }
        if (mWindowSurfaceVertical != null) {
            mWindowSurfaceVertical.makeCurrent();
        }
    }

    /**
     * Landscape start. In ADAPT_ZOOM_PAD mode the virtual display takes the configured size
     * directly and no crop area is set; otherwise it behaves like startVerticalTask, with the
     * portrait size swapped in the crop area.
     */
    private void startHorizontalTask() {
        int width = mCfgWidth;
        int height = mCfgHeight;
        if (mAdaptMode != ADAPT_ZOOM_PAD) {
            width = mCaptureWidth;
            height = mCaptureHeight;
            mFullFrameBlit.setCropArea(width, height, mHeight, mWidth);
        }
        mStartedHorizontal = true;
        mStartedVertical = false;
        if (isNeedCreateVirDisplay) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapVirtualDisplay",
                    width, height, mDensityDpi, VIRTUAL_DISPLAY_FLAGS, mGlSurfaceHorizontal, mVirtualDisplayCallback,
                    mHandler);
            isNeedCreateVirDisplay = false;
            VideoLog.iLog(TAG, "createVirtualDisplay width " + width + ", height " + height);
        } else if (mVirtualDisplay != null) {
            Surface surface = mVirtualDisplay.getSurface();
            if (surface != mGlSurfaceHorizontal) {
                mVirtualDisplay.setSurface(mGlSurfaceHorizontal);
                mVirtualDisplay.resize(width, height, mDensityDpi);
                VideoLog.iLog(TAG, "mVirtualDisplay resize width " + width + ", height " + height);
            }
        }
        if (mOnlyPortrait) {
            if (mWindowSurfaceVertical != null) {
                mWindowSurfaceVertical.makeCurrent();
            }
        } else {
            if (mWindowSurfaceHorizontal != null) {
                mWindowSurfaceHorizontal.makeCurrent();
            }
        }
    }

    /**
     * Reads the density and real size of the default display and maps them to the axes of rotation
     * 0. Example: a display reporting 2340x1080 at rotation 1 gives mWidth 1080 and mHeight 2340.
     * Returns 1 only when the display service is unavailable.
     */
    private int setImageParams() {
        DisplayManager displayManager = (DisplayManager) (mContext.getSystemService(Context.DISPLAY_SERVICE));
        if (displayManager == null) {
            VideoLog.eLog(TAG, "displayManager is null");
            return 1;
        }
        mDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        Display.Mode mode = mDisplay.getMode();
        VideoLog.iLog(TAG,
                "setImageParams PhysicalWidth is " + mode.getPhysicalWidth() + " PhysicalHeight is "
                        + mode.getPhysicalHeight());
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        mDensityDpi = metrics.densityDpi;
        Point outSize = new Point();
        mDisplay.getRealSize(outSize);
        int rotation = mDisplay.getRotation();
        if (rotation % 2 != 0) {
            mWidth = outSize.y;
            mHeight = outSize.x;
        }
        else {
            mWidth = outSize.x;
            mHeight = outSize.y;
        }
        VideoLog.iLog(TAG, "setImageParams width is " + mWidth + " height is " + mHeight + ", densityDpi is "
                + mDensityDpi);
        return 0;
    }

    /**
     * Creates the EGL context on the handler thread with a small offscreen surface, so a context
     * is current before any window surface exists; later GL calls depend on this thread owning it.
     */
    private void eglContextInit() {
        VideoLog.iLog(TAG, "Enter eglContextInit");
        mEglCore = new EglCore(null, 1);
        mOffScreenSurface = new OffscreenSurface(mEglCore, 180, 180);
        mOffScreenSurface.makeCurrent();
    }

    /**
     * Releases the offscreen surface before the EGL core that owns it.
     */
    private void eglContextUnInit() {
        VideoLog.iLog(TAG, "Enter eglContextUnInit");
        if (mOffScreenSurface != null) {
            mOffScreenSurface.release();
            mOffScreenSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * ADAPT_ZOOM_PAD mode builds only the landscape path; otherwise both paths exist, so rotation
     * changes can switch between them without rebuilding GL objects.
     */
    private void eglProjectionInit() {
        VideoLog.iLog(TAG, "eglProjectionInit");
        if (mAdaptMode != ADAPT_ZOOM_PAD) {
            initVertical();
        }
        initHorizontal();
    }

    /**
     * Tears down in dependency order. Consumer surfaces and SurfaceTextures go first, then their
     * GL texture names through the blit while it still exists, then the blit and the window
     * surfaces.
     */
    private void eglProjectionUnInit() {
        VideoLog.iLog(TAG, "eglProjectionUnInit");
        if (mGlSurfaceVertical != null) {
            mGlSurfaceVertical.release();
            mGlSurfaceVertical = null;
        }
        if (mGlSurfaceHorizontal != null) {
            mGlSurfaceHorizontal.release();
            mGlSurfaceHorizontal = null;
        }
        if (mTextureVertical != null) {
            mTextureVertical.release();
            mTextureVertical = null;
        }
        if (mTextureHorizontal != null) {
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

        if (mFullFrameBlit != null) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }
        if (mWindowSurfaceVertical != null) {
            mWindowSurfaceVertical.release();
            mWindowSurfaceVertical = null;
        }
        if (mWindowSurfaceHorizontal != null) {
            mWindowSurfaceHorizontal.release();
            mWindowSurfaceHorizontal = null;
        }
    }

    /**
     * Portrait path: the virtual display draws into a SurfaceTexture at capture size, and each
     * frame is scaled by the blit into a window surface over a portrait-sized RGBA reader.
     */
    @SuppressLint("WrongConstant")
    private void initVertical() {
        mImageReaderVertical = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, CACHE_NUM);
        mImageReaderVertical.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
        mWindowSurfaceVertical = new WindowSurface(mEglCore, mImageReaderVertical.getSurface(), false);
        mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mTextureIdVertical = mFullFrameBlit.createTextureObject();
        mTextureVertical = new SurfaceTexture(mTextureIdVertical);
        mTextureVertical.setDefaultBufferSize(mCaptureWidth, mCaptureHeight);
        mTextureVertical.setOnFrameAvailableListener((surfaceTexture) -> {
            try {
                try {
                    // The frame is latched before the started check, so frames that arrive while
                    // this path is inactive are still consumed.
                    surfaceTexture.updateTexImage();
                } catch (RuntimeException e) {
                    VideoLog.eLog(TAG, "updateTexImage error");
                    e.printStackTrace();
                }
                if (!mStartedVertical) {
                    return;
                }
                // The matrix maps the blit quad over the whole portrait viewport with the vertical
                // axis flipped.
                getMVP(mDisplayProjectionMatrix, mWidth, mHeight);
                GLES20.glViewport(0, 0, mWidth, mHeight);
                mFullFrameBlit.drawFrame(mTextureIdVertical, mDisplayProjectionMatrix, GlUtil.getIDENTITY_MATRIX());
                mWindowSurfaceVertical.swapBuffers();
                GlUtil.checkGlError("draw done");
            } catch (Exception e) {
                VideoLog.eLog(TAG, Log.getStackTraceString(e));
                VideoLog.eLog(TAG, "onFrameAvailable : failed message =" + e.getMessage());
            }
        });
        mGlSurfaceVertical = new Surface(mTextureVertical);
    }

    /**
     * Builds a matrix that maps the unit quad onto the full viewport with y flipped. Example with
     * 1080x2340: the corner (-1, -1) is scaled to (-540, 1170) and moved to (0, 2340), and the
     * orthographic projection sends that point to (-1, 1), the top-left corner in clip space.
     */
    private void getMVP(float[] matMVP, int srcWidth, int srcHeight) {
        float[] matProj = new float[16];
        float[] matWindow = new float[16];
        Matrix.orthoM(matProj, 0, 0, srcWidth, 0, srcHeight, -1, 1);
        Matrix.setIdentityM(matWindow, 0);
        Matrix.translateM(matWindow, 0, srcWidth / 2.0f, srcHeight / 2.0f, 0);
        Matrix.scaleM(matWindow, 0, srcWidth / 2.0f, srcHeight / -2.0f, 1.0f);
        Matrix.multiplyMM(matMVP, 0, matProj, 0, matWindow, 0);
    }

    /**
     * Same mapping with an extra rotation in degrees about the z axis, applied between the move
     * and the scale. With mOnlyPortrait the scale factors are swapped, so a quad rotated by 90
     * degrees still covers the viewport.
     */
    private void getMVP(float[] matMVP, int rotation, int srcWidth, int srcHeight) {
        float[] matProj = new float[16];
        float[] matWindow = new float[16];
        Matrix.orthoM(matProj, 0, 0, srcWidth, 0, srcHeight, -1, 1);
        Matrix.setIdentityM(matWindow, 0);
        Matrix.translateM(matWindow, 0, srcWidth / 2.0f, srcHeight / 2.0f, 0);
        Matrix.rotateM(matWindow, 0, rotation, 0.0f, 0.0f, 1.0f);
        if (mOnlyPortrait) {
            Matrix.scaleM(matWindow, 0, srcHeight / 2.0f, srcWidth / -2.0f, 1.0f);
        } else {
            Matrix.scaleM(matWindow, 0, srcWidth / 2.0f, srcHeight / -2.0f, 1.0f);
        }
        Matrix.multiplyMM(matMVP, 0, matProj, 0, matWindow, 0);
    }

    /**
     * Landscape path: the reader is the portrait size with its sides swapped, or the configured
     * size in ADAPT_ZOOM_PAD mode. Example: with mWidth 1080 and mHeight 2340 the reader is
     * 2340x1080; with startProjection(1280, 720, 4) it is 1280x720, and the texture buffer matches
     * it.
     */
    @SuppressLint("WrongConstant")
    private void initHorizontal() {
        mDstWidth = mWidth;
        mDstHeight = mHeight;
        if (mAdaptMode == ADAPT_ZOOM_PAD) {
            mDstWidth = mCfgHeight;
            mDstHeight = mCfgWidth;
        }
        mImageReaderHorizontal = ImageReader.newInstance(mDstHeight, mDstWidth, PixelFormat.RGBA_8888,CACHE_NUM);
        mImageReaderHorizontal.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
        mWindowSurfaceHorizontal = new WindowSurface(mEglCore, mImageReaderHorizontal.getSurface(), false);
        // Reuses the blit made by initVertical when both paths are built, so both textures are
        // drawn by one program.
        if (mFullFrameBlit == null) {
            mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        }
        mTextureIdHorizontal = mFullFrameBlit.createTextureObject();
        mTextureHorizontal = new SurfaceTexture(mTextureIdHorizontal);
        if (mAdaptMode == ADAPT_ZOOM_PAD) {
            mTextureHorizontal.setDefaultBufferSize(mDstHeight, mDstWidth);
        } else {
            mTextureHorizontal.setDefaultBufferSize(mCaptureWidth, mCaptureHeight);
        }
        mTextureHorizontal.setOnFrameAvailableListener((surfaceTexture) -> {
            int rotation = 0;
            try {
                try {
                    surfaceTexture.updateTexImage();
                } catch (RuntimeException e) {
                    VideoLog.eLog(TAG, "updateTexImage error");
                    e.printStackTrace();
                }
                if (!mStartedHorizontal) {
                    return;
                }
                // With mOnlyPortrait the landscape frame is rotated 90 degrees into the portrait
                // viewport and swapped to the portrait surface; otherwise it is drawn unrotated
                // into the landscape viewport.
                if (mOnlyPortrait) {
                    rotation = 90;
                    getMVP(mDisplayProjectionMatrix, rotation, mDstWidth, mDstHeight);
                } else {
                    getMVP(mDisplayProjectionMatrix, rotation, mDstHeight, mDstWidth);
                }
                if (mOnlyPortrait) {
                    GLES20.glViewport(0, 0, mDstWidth, mDstHeight);
                } else {
                    GLES20.glViewport(0, 0, mDstHeight, mDstWidth);
                }
                mFullFrameBlit.drawFrame(mTextureIdHorizontal, mDisplayProjectionMatrix, GlUtil.getIDENTITY_MATRIX());
                if (mOnlyPortrait) {
                    mWindowSurfaceVertical.swapBuffers();
                } else {
                    mWindowSurfaceHorizontal.swapBuffers();
                }
                GlUtil.checkGlError("draw done");
            } catch (Exception e) {
                VideoLog.eLog(TAG, "onFrameAvailable : failed message =" + e.getMessage());
            }
        });
        mGlSurfaceHorizontal = new Surface(mTextureHorizontal);
    }

    /**
     * Detaches the image listeners so no further frames reach the shared ImageBox, then drops the
     * references.
     */
    public void releaseImageReader() {
        if (mImageReaderVertical != null) {
            mImageReaderVertical.setOnImageAvailableListener(null, null);
            mImageReaderVertical = null;
        }
        if (mImageReaderHorizontal != null) {
            mImageReaderHorizontal.setOnImageAvailableListener(null, null);
            mImageReaderHorizontal = null;
        }
    }

    /**
     * Runs on the handler thread for stopProjection. Clearing mOnStopCalled blocks a new start
     * until onStop fires, and the projection is stopped here only when the static flag still asks
     * for it. mStopSucceed is set only if teardown finishes without an exception, and the finally
     * block always wakes the caller.
     */
    private void stopCaptureTask() {
        try {
            if (mMediaProjection != null) {
                VideoLog.iLog(TAG, "call stop");
                Thread.sleep(STOP_WAIT_TIME);
                mOnStopCalled = false;
                if (mIsNeedInitMediaProjection && mMediaProjection != null) {
                    mMediaProjection.stop();
                    HarmonyCaptureScreen.clearResultData();
                    mMediaProjection = null;
                }
            }
            eglProjectionUnInit();
            releaseImageReader();
            mStopSucceed = true;
        } catch (Exception e) {
            VideoLog.eLog(TAG, "stopProjection failed");
            e.printStackTrace();
        } finally {
            synchronized (mHandlerWait) {
                mHandlerWaitSecNotified = true;
                mHandlerWait.notifyAll();
            }
        }
    }

    /**
     * Cleanup for a failed captureTask: stops a projection this class obtained and releases the GL
     * objects and readers. mStarted stays false, so startProjection reports failure. If the
     * projection is already null, nothing is released.
     */
    private void dealCaptureTaskException(IllegalStateException e) {
        VideoLog.eLog(TAG, "captureTask() IllegalStateException");
        VideoLog.eLog(TAG, Log.getStackTraceString(e));
        VideoLog.eLog(TAG, e.getMessage());
        if (mMediaProjection == null) {
            VideoLog.eLog(TAG, "captureTask() mMediaProjection is null");
            return;
        }
        if (mIsNeedInitMediaProjection && mMediaProjection != null) {
            mMediaProjection.stop();
            HarmonyCaptureScreen.clearResultData();
            mMediaProjection = null;
        }
        eglProjectionUnInit();
        releaseImageReader();
        e.printStackTrace();
    }

    /**
     * Creates the capture thread and its handler once; if the looper is unavailable, mHandler
     * stays null and later starts return 1.
     */
    private void initHandler() {
        VideoLog.iLog(TAG, "init handler");
        if (mHandlerCaptureThread == null) {
            mHandlerCaptureThread = new HandlerThread(CAPTURE_SCREEN_THREAD_NAME);
            mHandlerCaptureThread.start();
            Looper looper = mHandlerCaptureThread.getLooper();
            if (looper == null) {
                VideoLog.iLog(TAG, "init handler fail! looper is null");
                return;
            }
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Sensor-driven trigger for checkRotation while capturing, so a rotation can be noticed
     * between polling ticks.
     */
    public class OrientationChangeCallback extends OrientationEventListener {
        private OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (mStarted) {
                checkRotation();
            }
        }
    }

    /**
     * The latest frame's first plane as published by the image listener; the listener writes it
     * and sendLastFrame reads it under mImageLock.
     */
    public class ImageBox {
        int mImageWidth;
        int mImageHeight;
        ByteBuffer buffer;
        int rowStride;
        int pixelStride;
    }

    /**
     * Picks the capture size from the display's long side in the axes of rotation 0. Values at or
     * below 2016 give the first entry and values at or above 2400 give the last; in between, the
     * index is the distance from 2016 divided by 32, rounded down. Example: mHeight 2340 gives
     * (2340 - 2016) >> 5 = 10, so 2336x1314.
     */
    private void getOriginCaptureSize() {
        if (mHeight <= CAP_RESOLUION_LIST[0][0]) {
            mCaptureWidth = CAP_RESOLUION_LIST[0][0];
            mCaptureHeight = CAP_RESOLUION_LIST[0][1];
        } else if (mHeight >= CAP_RESOLUION_LIST[CAP_RESOLUION_LIST.length - 1][0]) {
            mCaptureWidth = CAP_RESOLUION_LIST[CAP_RESOLUION_LIST.length - 1][0];
            mCaptureHeight = CAP_RESOLUION_LIST[CAP_RESOLUION_LIST.length - 1][1];
        } else {
            int index = (mHeight - CAP_RESOLUION_LIST[0][0]) >> 5;
            mCaptureWidth = CAP_RESOLUION_LIST[index][0];
            mCaptureHeight = CAP_RESOLUION_LIST[index][1];
        }
        VideoLog.eLog(TAG, "getOriginCaptureSize mCaptureWidth " + mCaptureWidth
                + ", mCaptureHeight " + mCaptureHeight);
    }

    /**
     * Runs on each polling tick and hands the most recent frame to native code, re-sending the
     * same frame when no new one has arrived. The first successful send reports init success. If
     * nothing has been sent when the error count reaches 120, about four seconds of frameless
     * ticks, it reports failure once.
     */
    private void sendLastFrame() {
        synchronized (mImageLock) {
            if (mImageBox == null || mImageBox.buffer == null || mImageList.size() == 0) {
                mImageBoxErrCount++;
                // Logs on the 1st, 151st and 301st error and so on, to limit log volume.
                if (mImageBoxErrCount % 150 == 1) {
                    VideoLog.eLog(TAG, "mImageBox error! cnt: " + mImageBoxErrCount);
                }
                if (mSendFrameCount == 0 && mImageBoxErrCount == 120) {
                    VideoLog.eLog(TAG, "no frame after trying 120 times, "
                        + "report Screen capture error and stop");
                    notifyCaptureInitStatus(mNativeObj, false);
                }
                return;
            }
            if (mCurFrameIsSend) {
                mSendRepeatFrameCount++;
            } else {
                mCurFrameIsSend = true;
            }
            mSendFrameCount++;
            if (mSendFrameCount == 1) {
                notifyCaptureInitStatus(mNativeObj, true);
            }
            // Statistics are logged on sends 1, 1801, 3601 and so on, about once a minute at the
            // 33 ms pace.
            if (mSendFrameCount % 1800 == 1) {
                VideoLog.eLog(TAG, "ScreenCap: cap[" + mCapFrameCount + "] send["
                    + mSendFrameCount + "] repeat[" + mSendRepeatFrameCount + "]"
                    + " errCnt[" + mImageBoxErrCount + "]");
            }

            // The buffer's remaining bytes give the length, and the row stride is passed because
            // rows may be padded beyond the width times four bytes.
            provideScreenFrame(mImageBox.buffer.remaining(), mImageBox.mImageWidth, mImageBox.mImageHeight,
                    mImageBox.buffer, mNativeObj, mImageBox.rowStride);
        }
    }

    /**
     * Tells the native peer that the system ended the projection.
     */
    public native void notifyStopCapture(long nativeObj);

    /**
     * Reports to the native peer whether capture produced its first frame (true) or gave up
     * without one (false).
     */
    public native void notifyCaptureInitStatus(long nativeObj, boolean status);

    /**
     * Passes one frame's buffer, dimensions and row stride to the native peer.
     */
    public native void provideScreenFrame(int remaining, int imageWidth, int imageHeight,
        ByteBuffer buffer, long nativeObj, int rowStride);
}
