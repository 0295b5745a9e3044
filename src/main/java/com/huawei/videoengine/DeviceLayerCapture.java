/*
 * Drives one Camera2 capture device and hands each frame to native code through
 * provideCameraFrame. Callers use openCamera, then startCamera, then stopCamera or releaseCamera,
 * and startCamera relies on the id and device that openCamera stored. Opening and session setup
 * complete in callbacks on a private handler thread. Each public step waits on a local lock for up
 * to three seconds while it holds OPERATE_LOCK. Frames also arrive on that thread through the
 * ImageReader listener and are repacked into a byte array by sendImage. Each frame is tagged with
 * a rotation built from the sensor and device orientation. A static weak reference lets each new
 * open first close the device of the last opened instance.
 */
package com.huawei.videoengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Define the Capture Adapter Layer class.
 */
public class DeviceLayerCapture {
    private static final String TAG = "DeviceLayerCapture";

    private static final String CAPTURE_THREAD_NAME = "capture_handler_thread";

    /**
     * Maps a Surface rotation constant to degrees. The static block's expressions evaluate to 0,
     * 90, 180 and 270, and getImageRotation looks up the current rotation here.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray(4);

    /**
     * Private format marker that sendImage assigns after it repacks fully planar YUV. It is never
     * passed to ImageReader, and FORMAT_TRANS_MAP maps it to SDK format 1.
     */
    private static final int IMAGE_FORMAT_YUV_I420 = 6666;

    /**
     * Half-width in degrees of the band around 0 that the orientation listener treats as upright.
     * It is also reused to build the ORIENTATIONS degree values.
     */
    private static final int SWITCH_ANGLE_CRITICAL_VALUE = 20;

    /**
     * Fallback frame rate, used as both bounds when no camera range contains the requested fps.
     */
    private static final int DEFAULT_FRAME_RATE = 30;

    /**
     * Maximum number of images the ImageReader holds at once. Images not yet closed by sendImage
     * count against this limit.
     */
    private static final int MAX_CACHE_PAGE = 8;

    /**
     * Most recently opened instance, held weakly so it does not keep a discarded capture alive.
     * openCamera closes its device before it opens another camera.
     */
    private static WeakReference<DeviceLayerCapture> gLastCapture;

    /**
     * Serialises the public camera operations with frame handling. dealImageCallback also takes
     * this lock on the handler thread, so frames wait while an open or start is blocked on its
     * timeout.
     */
    private final Object OPERATE_LOCK = new Object();

    /**
     * Candidate output formats in order of preference. Each capability's format sort level is its
     * index here: 0 for YUV_420_888, 1 for NV21 and 2 for JPEG.
     */
    private final int[] CONFIG_PIXEL_FORMAT = {ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.JPEG};

    /**
     * Maps camera formats to the format codes sent to native code. YUV_420_888 and NV21 share code
     * 2, and an unmapped format makes transFormat return -1.
     */
    private final Map<Integer, Integer> FORMAT_TRANS_MAP = new HashMap<Integer, Integer>() {
        {
            put(ImageFormat.JPEG, 0);
            put(ImageFormat.YUV_420_888, 2);
            put(ImageFormat.NV21, 2);
            put(IMAGE_FORMAT_YUV_I420, 1);
        }
    };

    /**
     * Thread whose looper runs the camera, session and image callbacks. It is created once, in the
     * constructor.
     */
    private HandlerThread mHandlerThread = null;

    /**
     * Handler on mHandlerThread. It stays null if the looper could not be obtained.
     */
    private Handler mHandler = null;

    private ImageReader mImageReader;

    /**
     * Set by onOpened. It is cleared by stopCamera, closeCameraDevice, or an error or disconnect
     * callback, and startCamera requires it to be non-null.
     */
    private CameraDevice mCameraDevice;

    private CameraCaptureSession mCaptureSession;

    private String mCameraId;

    /**
     * Record-template request that targets the ImageReader surface. It is built into
     * mPreviewRequest once the session is configured.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;

    private CaptureRequest mPreviewRequest;

    /**
     * Handle passed to native code with every frame. While it is 0, frames are read and then
     * dropped.
     */
    private long nativeObject;

    private CameraManager mManager = null;

    private Context mContext = null;

    /**
     * Set from the lens facing in startCamera. It decides mirroring and which rotation formula
     * applies.
     */
    private CameraInfo.CameraType mCameraType;

    /**
     * Sensor mounting angle in degrees, read in startCamera.
     */
    private int mSensorOrientation = 0;

    /**
     * Receives one frame: the byte array and its length, the frame size, the SDK format code and
     * the rotation in degrees. It also gets a mirror flag that is 1 for the front camera, the
     * native handle and the Y plane row stride.
     */
    public native void provideCameraFrame(byte[] data, int length, int width, int height, int format, int rotation,
            int facing, long nativeObject, int stride);

    /**
     * Display whose rotation is used while the orientation listener is not enabled.
     */
    private Display mDisplay = null;

    /**
     * Current device rotation as a Surface.ROTATION_* constant. The orientation listener writes it
     * and the handler thread reads it, so it is atomic.
     */
    private AtomicInteger mOrientation = new AtomicInteger(0);

    private OrientationEventListener mOrientationEventListener = null;

    /**
     * True from a successful startCamera on a device whose orientation sensor works until the next
     * stopCamera. It selects between listener rotation and display rotation.
     */
    private boolean mIsOrientationEventListenerEnable = false;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, SWITCH_ANGLE_CRITICAL_VALUE * 4 + 10);
        ORIENTATIONS.append(Surface.ROTATION_180, SWITCH_ANGLE_CRITICAL_VALUE * 9);
        ORIENTATIONS.append(Surface.ROTATION_270, SWITCH_ANGLE_CRITICAL_VALUE * 13 + 10);
    }

    /**
     * Deal callback with frame data.
     *
     * @param imageReader image reader.
     */
    private void dealImageCallback(ImageReader imageReader) {
        // Holding OPERATE_LOCK means a frame is not converted while stop or close is tearing down
        // the reader or device.
        synchronized (OPERATE_LOCK) {
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                wLog(TAG, "data is null");
                return;
            }
            // Conversion errors are logged and swallowed, so one bad frame does not stop the
            // listener.
            try {
                sendImage(image);
            } catch (Exception e) {
                e.printStackTrace();
                wLog(TAG, Log.getStackTraceString(e));
                wLog(TAG, e.getMessage());
            }
        }
    }

    /**
     * Create capture callback with a camera session.
     *
     * @return {@link CameraCaptureSession.CaptureCallback}
     */
    private CameraCaptureSession.CaptureCallback createCaptureCallback() {
        // Callback for the repeating request. Both hooks are empty, so capture results are
        // ignored.
        return new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {
                //This method is executed when the image capture succeeds.
            }

            @Override
            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                    CaptureResult partialResult) {
                //Partial results are not used.
            }
        };
    }

    /**
     * Get the image width, height, video frame rate list.
     *
     * @param map      camera config map.
     * @param capabilities camera capability list.
     */
    private void getAllCapability(StreamConfigurationMap map, List<CameraCapabilityInfo> capabilities) {
        // Adds one entry per format and size pair, in CONFIG_PIXEL_FORMAT order. A format the
        // stream map does not support adds nothing.
        for (int index = 0; index < CONFIG_PIXEL_FORMAT.length; index++) {
            if (map.isOutputSupportedFor(CONFIG_PIXEL_FORMAT[index])) {
                Size[] sizes = map.getOutputSizes(CONFIG_PIXEL_FORMAT[index]);
                for (int resIndex = 0; resIndex < sizes.length; resIndex++) {
                    CameraCapabilityInfo info = new CameraCapabilityInfo();
                    info.setFormat(CONFIG_PIXEL_FORMAT[index]);
                    info.setFormatSortLevel(index);
                    info.setResolution(sizes[resIndex]);
                    capabilities.add(info);
                }
            }
        }
    }

    /**
     * Obtain the best capability
     *
     * @param width  width
     * @param height height
     * @param map    collection of output format and resolution.
     * @return capability information.
     */
    private CameraCapabilityInfo getBestCapability(int width, int height, StreamConfigurationMap map) {
        List<CameraCapabilityInfo> capabilityList = new ArrayList<>();
        getAllCapability(map, capabilityList);
        // An empty list means no candidate format is supported, and startCamera then returns 1.
        if (capabilityList.isEmpty()) {
            eLog(TAG, "The collection format is not matched.");
            return null;
        }
        // If there is no recommended format, the lowest level format and closest
        // resolution are selected.
        capabilityList.sort(CameraCapabilityInfo::compareToDes);
        List<CameraCapabilityInfo> matchFormat = new ArrayList<>();
        // An exact width and height match is returned at once, taking the first such match in
        // sorted order. Otherwise only sizes at least as large in both dimensions remain
        // candidates. For a 1280x720 request, 1920x1080 is kept and 640x480 is dropped.
        for (CameraCapabilityInfo capability : capabilityList) {
            Size size = capability.getResolution();
            if (size.getWidth() == width && size.getHeight() == height) {
                return capability;
            } else if (width <= size.getWidth() && height <= size.getHeight()) {
                matchFormat.add(capability);
            }
        }
        // When no size is large enough, the head of the descending sort is used, so the result can
        // be smaller than requested.
        if (matchFormat.isEmpty()) {
            return capabilityList.get(0);
        }
        // The order among the larger candidates comes from CameraCapabilityInfo.compareTo.
        matchFormat.sort(CameraCapabilityInfo::compareTo);
        return matchFormat.get(0);
    }

    /**
     * The image format is converted into an SDK format.
     *
     * @param format image format.
     * @return format.
     */
    private int transFormat(int format) {
        Integer transFormat = FORMAT_TRANS_MAP.get(format);
        if (transFormat != null) {
            return transFormat;
        }
        return -1;
    }

    /**
     * Initialize the camera type.
     *
     * @param facing base camera characteristics.
     */
    private void initCameraType(int facing) {
        if (facing == CameraMetadata.LENS_FACING_FRONT) {
            mCameraType = CameraInfo.CameraType.FRONT_CAMERA;
        } else if (facing == CameraMetadata.LENS_FACING_BACK) {
            mCameraType = CameraInfo.CameraType.REAR_CAMERA;
        } else {
            // Lenses that are neither front nor back get OTHER_CAMERA, which gives rotation 0 and
            // no mirroring.
            mCameraType = CameraInfo.CameraType.OTHER_CAMERA;
        }
    }

    /**
     * Configure Image Rotation Angle
     *
     * @return Rotation Angle.
     */
    private int getImageRotation() {
        // The external camera does not need to set the angle.
        if (mCameraType == CameraInfo.CameraType.OTHER_CAMERA) {
            return 0;
        }
        // Takes the listener's rotation while the listener is running, and the display's current
        // rotation otherwise.
        int direction = 0;
        if (mIsOrientationEventListenerEnable) {
            direction = mOrientation.get();
        } else {
            direction = mDisplay.getRotation();
        }
        // direction is a ROTATION_* constant, and this converts it to degrees.
        int rotationAngle = ORIENTATIONS.get(direction);
        // Front camera and rear camera images need to be processed differently.
        int result;
        // Example: a front sensor at 270 with device rotation 90 gives (270 + 90) % 360 = 0. A
        // back sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0. Adding 360 keeps the
        // back-camera result non-negative.
        if (mCameraType == CameraInfo.CameraType.FRONT_CAMERA) {
            result = (mSensorOrientation + rotationAngle) % 360;
        } else {
            result = (mSensorOrientation - rotationAngle + 360) % 360;
        }
        return result;
    }

    /**
     * Starts the callback thread once. Later calls do nothing because mHandlerThread is already
     * set.
     */
    private void initHandler() {
        iLog(TAG, "init handler");
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(CAPTURE_THREAD_NAME);
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            // getLooper waits until the thread has started. A null result means the thread ended,
            // and mHandler then stays null.
            if (looper == null) {
                iLog(TAG, "init handler fail! looper is null");
                return;
            }
            // The handler adds no message handling of its own. It only supplies the thread's
            // looper to the camera and image callbacks.
            mHandler = new Handler(looper) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * The interface is called back to receive the frame data.
     *
     * @return {@link ImageReader.OnImageAvailableListener}
     */
    private ImageReader.OnImageAvailableListener getOnImageAvailableListener() {
        // Each available image is processed on the handler given to setOnImageAvailableListener.
        return imageReader -> dealImageCallback(imageReader);
    }

    /**
     * Configures a session whose only output is the ImageReader surface and then starts the
     * repeating request. The outcome is written to isCreateSuccess[0] before createSessionLock,
     * which startCamera waits on, is notified. mImageReader and mPreviewRequestBuilder must be set
     * first.
     */
    private void createSession(final boolean[] isCreateSuccess, final Object createSessionLock)
            throws CameraAccessException {
        mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        iLog(TAG, "get camera capture session fail");
                        isCreateSuccess[0] = false;
                        notifyCreateSessionLock(createSessionLock);
                    }

                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // The device may have been closed while configuration ran. In that case
                        // the session is not used and creation reports failure.
                        if (mCameraDevice == null) {
                            iLog(TAG, "The camera is already closed");
                            isCreateSuccess[0] = false;
                            notifyCreateSessionLock(createSessionLock);
                            return;
                        }
                        mCaptureSession = session;
                        try {
                            mPreviewRequest = mPreviewRequestBuilder.build();
                            mCaptureSession.setRepeatingRequest(mPreviewRequest, createCaptureCallback(), mHandler);
                            isCreateSuccess[0] = true;
                        } catch (CameraAccessException e) {
                            // An access failure while starting the repeating request counts as a
                            // failed session start.
                            isCreateSuccess[0] = false;
                        }
                        notifyCreateSessionLock(createSessionLock);
                    }
                }, mHandler);
    }

    /**
     * notify requires the monitor to be held, so the callbacks go through this helper instead of
     * calling it directly.
     */
    private static void notifyCreateSessionLock(Object createSessionLock) {
        synchronized (createSessionLock) {
            createSessionLock.notify();
        }
    }

    /**
     * Create a DeviceLayerCapture object
     *
     * @param context context.
     */
    public DeviceLayerCapture(Context context) {
        VideoLog.iLog(TAG, "init");
        // With a null context the instance stays unusable. mManager stays null, so openCamera
        // fails in isCameraLegal.
        if (context == null) {
            eLog(TAG, "init fail! context is null");
            return;
        }
        mContext = context;
        mManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        initHandler();
        // Maps the raw device angle to the nearest ROTATION_* constant, but only inside bands of
        // about 20 degrees either side of 0, 90, 180 and 270. Angles between the bands keep the
        // last value, so small tilts near a boundary do not flip the rotation.
        mOrientationEventListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Example: 95 degrees falls in 70 to 109 and becomes ROTATION_270, which
                // ORIENTATIONS turns into 270 degrees. 130 matches no band and leaves mOrientation
                // unchanged.
                int tempOrientation = (angle + 360) % 360;
                int newOrientation = mOrientation.get();
                if (0 <= tempOrientation && tempOrientation < SWITCH_ANGLE_CRITICAL_VALUE
                        || 340 <= tempOrientation) {
                    newOrientation = Surface.ROTATION_0;
                } else if (70 <= tempOrientation && tempOrientation < 110) {
                    newOrientation = Surface.ROTATION_270;
                } else if (160 <= tempOrientation && tempOrientation < 200) {
                    newOrientation = Surface.ROTATION_180;
                } else if (250 <= tempOrientation && tempOrientation < 290) {
                    newOrientation = Surface.ROTATION_90;
                } else {
                    VideoLog.eLog(TAG, "tempOrientation[" + tempOrientation + "] is legal.");
                }
                if (newOrientation != mOrientation.get()) {
                    mOrientation.set(newOrientation);
                }
            }
        };
    }

    /**
     * Register the native object address
     *
     * @param nativeObject native object address
     */
    public void registerNativeObject(long nativeObject) {
        // Frames are forwarded to native code only while this value is non-zero.
        this.nativeObject = nativeObject;
        iLog(TAG, "registerNativeObject nativeObject = " + nativeObject);
    }

    /**
     * Turn on the camera and prepare the data.
     *
     * @param cameraId camera id.
     */
    public int openCamera(String cameraId) {
        synchronized (OPERATE_LOCK) {
            iLog(TAG, "Capture openCamera ---> " + cameraId);
            // Returns 1 before any state changes when the id is unknown, the camera manager is
            // missing or access fails.
            if (!isCameraLegal(cameraId)) {
                return 1;
            }
            mCameraId = cameraId;
            if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                eLog(TAG, "Lack of permission to use the camera");
                return 1;
            }
            // Only one device stays open across instances. The previously opened capture, which
            // may be this one, has its session and device closed first.
            if (gLastCapture != null && gLastCapture.get() != null) {
                gLastCapture.get().closeCameraDevice();
            }
            final Object openCameraLock = new Object();
            final boolean[] isOpenSuccess = {false};
            try {
                // The callbacks run on mHandler and report through isOpenSuccess and
                // openCameraLock. onOpened stores the device so startCamera can use it.
                mManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onDisconnected(CameraDevice cameraDevice) {
                        cameraDevice.close();
                        mCameraDevice = null;
                        eLog(TAG, "onDisconnected error");
                        synchronized (openCameraLock) {
                            isOpenSuccess[0] = false;
                            openCameraLock.notify();
                        }
                    }

                    @Override
                    public void onError(CameraDevice cameraDevice, int error) {
                        if (cameraDevice != null) {
                            cameraDevice.close();
                            mCameraDevice = null;
                        }
                        eLog(TAG, "open camera fail! error = " + error);
                        synchronized (openCameraLock) {
                            isOpenSuccess[0] = false;
                            openCameraLock.notify();
                        }
                    }

                    @Override
                    public void onOpened(CameraDevice cameraDevice) {
                        // To turn on the camera, you need to save the CameraDevice information.
                        mCameraDevice = cameraDevice;
                        synchronized (openCameraLock) {
                            isOpenSuccess[0] = true;
                            openCameraLock.notify();
                        }
                    }
                }, mHandler);
            } catch (CameraAccessException e) {
                eLog(TAG, "CameraAccessException");
                return 1;
            }
            // Waits at most three seconds. If the callback fires before this wait begins, its
            // notify is missed and the wait runs out, but the flag it set is still read below. A
            // timeout with no callback reports failure.
            synchronized (openCameraLock) {
                try {
                    openCameraLock.wait(3 * 1000);
                } catch (InterruptedException e) {
                    eLog(TAG, "InterruptedException");
                    return 1;
                }
            }
            if (isOpenSuccess[0]) {
                iLog(TAG, "open success");
                VideoLog.iLog(TAG, "open camera: " + mCameraDevice + ", cameraId = " + mCameraId);
                // Recorded only on success, so the next openCamera on any instance closes this
                // device.
                gLastCapture = new WeakReference<>(this);
                return 0;
            }
            iLog(TAG, "open fail");
            return 1;
        }
    }

    /**
     * Choose the Fps that most closely matches the Fps expected by the app
     *
     * @param cameraFpsRanges Camera support fps
     * @param fps        fps.
     * @return The Fps that most closely matches the app.
     */
    private Range<Integer> chooseOptimalFps(Range<Integer>[] cameraFpsRanges, int fps) {
        // Starts from 30..30, which is returned unchanged when no camera range contains fps.
        Range<Integer> selectedFps = new Range<>(DEFAULT_FRAME_RATE, DEFAULT_FRAME_RATE);
        int minUpper = 1000;
        int minLower = 1000;
        // Keeps a range only if its upper and lower distances from fps are both no larger than the
        // best so far. Because the test uses <=, a later equal range replaces an earlier one.
        // Example for fps 30 over [15,30], [30,30] and [7,60]: [15,30] is taken with gaps 0 and
        // 15. [30,30] then replaces it with gaps 0 and 0. [7,60] is rejected because its upper gap
        // 30 exceeds 0.
        for (int i = 0; i < cameraFpsRanges.length; ++i) {
            Range<Integer> cameraRange = cameraFpsRanges[i];
            iLog(TAG, "fps lower = " + cameraRange.getLower() + ", fps upper = " + cameraRange.getUpper());
            if (meetsFpsRange(cameraRange, fps)) {
                if (isClosestFps(cameraRange, minUpper, minLower, fps)) {
                    selectedFps = cameraRange;
                    minUpper = cameraRange.getUpper() - fps;
                    minLower = fps - cameraRange.getLower();
                }
            }
        }
        return selectedFps;
    }

    /**
     * Configure the video frame rate to be sent to the Camera2 API through the
     * CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE parameter.
     *
     * @param builder Camera capture builder.
     * @param fps     The frame rate of the video to be set.
     */
    private void setVideoFrameRate(CaptureRequest.Builder builder, Range<Integer> fps) {
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fps);
    }

    /**
     * Check whether the frame rate of the passed range meets the Fps expected by
     * the app.
     *
     * @param range The fps range supported by the camera.
     * @param fps   Expected app fps.
     * @return Whether the frame rate of the passed range meets the Fps expected by
     * the app.
     */
    private boolean meetsFpsRange(Range<Integer> range, int fps) {
        // Inclusive at both ends, so [30,30] counts as containing 30.
        return fps >= range.getLower() && fps <= range.getUpper();
    }

    /**
     * Determine if the frame rate of the range is changing at the closest Fps that
     * the app expects.
     *
     * @param range The fps range supported by the camera.
     * @param minUpper Maximum gap between fps range and upper.
     * @param minLower Maximum gap between fps range and lower.
     * @param fps Frame rate expected by the app.
     * @return <code>true </code> if the frame rate of the range is closest to the app.
     */
    private static boolean isClosestFps(Range<Integer> range, int minUpper, int minLower, int fps) {
        // Both gaps must be no worse than the best so far. A range that is tighter on one side and
        // looser on the other is rejected.
        return (range.getUpper() - fps <= minUpper) && (fps - range.getLower() <= minLower);
    }

    /**
     * Stores the default display and the sensor orientation for getImageRotation. It also seeds
     * mOrientation with the current display rotation, so rotation is set before the listener
     * reports anything. Returns 1 if the display service or the display is missing.
     */
    private int initOrientationTool(CameraCharacteristics characteristics) {
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            VideoLog.eLog(TAG, "displayManager is null");
            return 1;
        }
        mDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

        if (mDisplay == null) {
            VideoLog.eLog(TAG, "mDisplay is null");
            return 1;
        }
        mOrientation.set(mDisplay.getRotation());
        mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return 0;
    }

    /**
     * Open the camera to obtain related attributes of the camera.
     *
     * @param width     frame width.
     * @param height    frame height.
     * @param configFps frame rate.
     */
    @SuppressLint("WrongConstant")
    public int startCamera(int width, int height, int configFps) {
        synchronized (OPERATE_LOCK) {
            iLog(TAG, "startCamera ---> width = " + width + " height = " + height + " configFps = " + configFps);
            CameraCharacteristics cameraCharacteristics = null;
            try {
                // mCameraId comes from openCamera, which must have succeeded first. mCameraDevice
                // from that same call is used below.
                cameraCharacteristics = mManager.getCameraCharacteristics(mCameraId);
            } catch (CameraAccessException e) {
                iLog(TAG, "CameraAccessException");
                return 1;
            }
            int cameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            initCameraType(cameraFacing);
            // Has to run before any frame arrives, because getImageRotation reads mDisplay and
            // mSensorOrientation.
            if (initOrientationTool(cameraCharacteristics) != 0) {
                iLog(TAG, "initOrientationTool fail");
                return 1;
            }
            VideoLog.iLog(TAG, "sensor orientation = " + mSensorOrientation);
            StreamConfigurationMap map = cameraCharacteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            CameraCapabilityInfo capability = getBestCapability(width, height, map);
            if (capability == null) {
                return 1;
            }
            Size selectedSize = capability.getResolution();
            iLog(TAG, "selectedSize = " + selectedSize);

            // Choose the FPS that most closely matches the FPS expected by the app.
            Range<Integer>[] cameraFpsRanges = cameraCharacteristics
                    .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Range<Integer> selectedFps = chooseOptimalFps(cameraFpsRanges, configFps);
            iLog(TAG, "selectedFps = " + selectedFps);
            try {
                // Uses the record template, and the chosen fps range is set on it before the
                // session starts.
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            } catch (CameraAccessException e) {
                iLog(TAG, "CameraAccessException");
                return 1;
            }
            setVideoFrameRate(mPreviewRequestBuilder, selectedFps);
            iLog(TAG, "format = " + capability.getFormat());
            // The reader takes the selected capability's size and camera format. Delivered frames
            // therefore have that size, which can differ from the requested width and height.
            mImageReader = ImageReader.newInstance(selectedSize.getWidth(), selectedSize.getHeight(),
                    capability.getFormat(), MAX_CACHE_PAGE);
            // Add callback
            mImageReader.setOnImageAvailableListener(getOnImageAvailableListener(), mHandler);
            // The same surface serves as the request target here and as the session's only output
            // in createSession.
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            final Object createSessionLock = new Object();
            final boolean[] isCreateSuccess = {false};
            try {
                createSession(isCreateSuccess, createSessionLock);
            } catch (CameraAccessException e) {
                iLog(TAG, "CameraAccessException get camera capture session fail");
                return 1;
            }

            // Same three-second wait pattern as openCamera. A timeout with no callback leaves
            // isCreateSuccess false.
            synchronized (createSessionLock) {
                try {
                    createSessionLock.wait(3 * 1000);
                } catch (InterruptedException e) {
                    iLog(TAG, "InterruptedException");
                    return 1;
                }
            }
            iLog(TAG, "isCreateSuccess = " + isCreateSuccess[0]);
            if (isCreateSuccess[0]) {
                // Listener-based rotation is turned on only after a successful session and when
                // the orientation sensor works. Otherwise getImageRotation falls back to the
                // display rotation.
                if (mOrientationEventListener.canDetectOrientation()) {
                    mOrientationEventListener.enable();
                    VideoLog.iLog(TAG, "mOrientationEventListener enable");
                    mIsOrientationEventListenerEnable = true;
                }
            }
            return isCreateSuccess[0] ? 0 : 1;
        }
    }

    /**
     * Start obtaining data
     *
     * @param image image for transmission.
     */
    private void sendImage(Image image) {
        int format = image.getFormat();

        byte[] buffer;
        // Row stride of the Y plane. It is passed to native code and also pads the planes in the
        // interleaved path.
        int rowStride = image.getPlanes()[0].getRowStride();
        if (format == ImageFormat.YUV_420_888) {
            if (image.getPlanes().length < 3) {
                wLog(TAG, "Invalid data.");
                image.close();
                return;
            }
            // A pixel stride of 1 on both chroma planes means separate U and V planes. Any other
            // stride takes the interleaved path below.
            int uPixelStride = image.getPlanes()[1].getPixelStride();
            int vPixelStride = image.getPlanes()[2].getPixelStride();
            if (uPixelStride == 1 && vPixelStride == 1) {
                int ySize = image.getPlanes()[0].getBuffer().remaining();
                int uSize = image.getPlanes()[1].getBuffer().remaining();
                int vSize = image.getPlanes()[2].getBuffer().remaining();
                // Despite its name, this is the Y plane size, width*height. It is also the offset
                // of U, and V starts a quarter of it later. Example for 640x480: 307200 bytes of
                // Y, U at 307200, V at 384000, and 460800 bytes in total.
                int uvSizePerPlane = image.getWidth() * image.getHeight();
                int yuvSize = uvSizePerPlane * 3 / 2;
                // Drops frames whose planes would overflow the I420-sized buffer, such as frames
                // with rows padded beyond the width.
                if (yuvSize < ySize + uSize + vSize) {
                    eLog(TAG, "The data size is invalid. yuvSize = " + yuvSize + ", ySize = " + ySize + ", uSize = "
                            + uSize + ", vSize = " + vSize);
                    image.close();
                    return;
                }
                buffer = new byte[yuvSize];
                image.getPlanes()[0].getBuffer().get(buffer, 0, ySize);
                image.getPlanes()[1].getBuffer().get(buffer, uvSizePerPlane, uSize);
                image.getPlanes()[2].getBuffer().get(buffer, uvSizePerPlane + uvSizePerPlane / 4, vSize);
                format = IMAGE_FORMAT_YUV_I420;
            } else {
                // Get the stride of V.
                int vRowStride = image.getPlanes()[2].getRowStride();
                // Chroma rows are copied directly after Y, so they must share Y's row stride.
                // Frames whose strides differ are dropped.
                if (vRowStride != rowStride) {
                    String errorMessage = "vRowStride = " + vRowStride + ", yRowStride = " + rowStride;
                    wLog(TAG, errorMessage);
                    image.close();
                    return;
                }

                // Each plane is padded up to a whole number of rows.
                int ySize = image.getPlanes()[0].getBuffer().remaining();
                int yPaddedSize = ySize;
                // Rounds the plane size up to whole rows. Example: stride 640 and 153599 bytes
                // give 153600.
                if (ySize % rowStride != 0) {
                    yPaddedSize = (ySize / rowStride + 1) * rowStride;
                }

                int vSize = image.getPlanes()[2].getBuffer().remaining();
                int vPaddedSize = vSize;
                if (vSize % vRowStride != 0) {
                    vPaddedSize = (vSize / vRowStride + 1) * vRowStride;
                }

                // The output is the Y plane followed by the V plane buffer, with no separate U
                // copy. The format stays YUV_420_888, which transFormat maps to code 2.
                int yuvSize = yPaddedSize + vPaddedSize;
                buffer = new byte[yuvSize];
                image.getPlanes()[0].getBuffer().get(buffer, 0, ySize);
                image.getPlanes()[2].getBuffer().get(buffer, yPaddedSize, vSize);
                // Fill the last U value when the V plane ends short of its padded row.
                if (vSize < vPaddedSize) {
                    // Reads the U byte at index vSize - 1 and writes it at column width - 1 of the
                    // final chroma row. Example for 640x480 with stride 640: yPaddedSize is
                    // 307200, vSize is 153599 and vPaddedSize is 153600, so the byte lands at
                    // index 460799, the last one in the buffer.
                    image.getPlanes()[1].getBuffer().position(vSize - 1);
                    buffer[yPaddedSize + vPaddedSize - vRowStride + image.getWidth() - 1] = image.getPlanes()[1]
                            .getBuffer().get();
                }
            }
        } else {
            // JPEG, NV21 and any other format are copied from the first plane as one block.
            ByteBuffer buf = image.getPlanes()[0].getBuffer();
            buffer = new byte[buf.remaining()];
            buf.get(buffer);
        }
        int transFormat = transFormat(format);
        // An unmapped format drops the frame after closing it.
        if (transFormat == -1) {
            wLog(TAG, "Invalid format.");
            image.close();
            return;
        }
        int mirror = 0;
        if (mCameraType == CameraInfo.CameraType.FRONT_CAMERA) {
            mirror = 1;
        }

        // Determine whether the handle is empty and transmit the frame data.
        if (nativeObject != 0) {
            provideCameraFrame(buffer, buffer.length, image.getWidth(), image.getHeight(), transFormat,
                    getImageRotation(), mirror, nativeObject, rowStride);
        }
        // Closing returns the image to the reader. Once MAX_CACHE_PAGE images are held, the reader
        // delivers no new ones.
        image.close();
    }

    /**
     * Stop the camera.
     */
    public int stopCamera() {
        // Closes the session, then the device, then the reader, and disables the listener. Each
        // step is skipped when its object is already null, so repeated calls are harmless and
        // always return 0.
        synchronized (OPERATE_LOCK) {
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            if (mOrientationEventListener != null && mIsOrientationEventListenerEnable) {
                mOrientationEventListener.disable();
            }
            mIsOrientationEventListenerEnable = false;
            return 0;
        }
    }

    /**
     * Accepts an id only if the manager lists it. A LEGACY hardware level is logged but still
     * accepted.
     */
    private boolean isCameraLegal(String cameraId) {
        if (mManager == null) {
            eLog(TAG, "isCameraLegal() mManager is null");
            return false;
        }
        try {
            String[] cameraIdList = mManager.getCameraIdList();
            List<String> cameraList = Arrays.asList(cameraIdList);
            if (!cameraList.contains(cameraId)) {
                eLog(TAG, "isCameraLegal() The cameraId is not in the supported list.");
                return false;
            }
            CameraCharacteristics cameraCharacteristics = mManager.getCameraCharacteristics(cameraId);

            // Obtain the hardware level of the camera.
            int hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                wLog(TAG, "level is INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY");
            }
            return true;
        } catch (CameraAccessException e) {
            eLog(TAG, "isCameraLegal() CameraAccessException");
            return false;
        }
    }

    /**
     * Release the camera.
     */
    public int releaseCamera() {
        // Same as stopCamera apart from this log line.
        eLog(TAG, "Capture releaseCamera ---> ");
        return stopCamera();
    }

    /**
     * Turn off the camera and release the holding object.
     */
    public void closeCameraDevice() {
        // Unlike stopCamera, this leaves the ImageReader and the orientation listener as they are.
        // openCamera calls it on the previously opened instance.
        synchronized (OPERATE_LOCK) {
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                VideoLog.iLog(TAG, "close camera: " + mCameraDevice + ", cameraId = " + mCameraId);
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }
    }

    /**
     * Thin wrappers that forward to VideoLog at the error, info, debug and warning levels.
     */
    private void eLog(String tag, String msg) {
        VideoLog.eLog(tag, msg);
    }

    private void iLog(String tag, String msg) {
        VideoLog.iLog(tag, msg);
    }

    private void dLog(String tag, String msg) {
        VideoLog.dLog(tag, msg);
    }

    private void wLog(String tag, String msg) {
        VideoLog.wLog(tag, msg);
    }
}
