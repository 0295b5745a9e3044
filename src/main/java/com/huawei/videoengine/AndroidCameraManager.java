/*
 * Lists the device's cameras through the Android camera2 service, picks one capture size and one
 * frame rate for each, and passes the results to native code. The constructor stores the native
 * handle, the context and the CameraManager. startProcess must be called after it and runs
 * queryCameraInfo, which reads each camera's facing, output sizes and auto-exposure fps ranges.
 * getResolution and chooseOptimalFps apply fixed preferences: 1280x720 first, and an fps upper
 * bound between 25 and 30. A camera whose facing is missing, or for which either choice finds
 * nothing, is skipped and never sent to sendCameraInfo.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Camera Manager
 */
public class AndroidCameraManager {
    private static final String TAG = "AndroidCameraManager";
    private static final int CAMERA_FRAME_WIDTH = 1280;
    private static final int CAMERA_FRAME_HEIGHT = 720;
    private static final int CAMERA_MIN_FRAME_RATE = 25;
    private static final int CAMERA_MAX_FRAME_RATE = 30;
    /**
     * Order matters here, because getResolution walks this list in sequence after the 1280x720
     * check.
     */
    private static final List<Size> SUPPORTED_RESOLUTION  = Arrays.asList(
            new Size(CAMERA_FRAME_WIDTH, CAMERA_FRAME_HEIGHT),
            new Size(640, 360)
    );
    /**
     * Output formats whose sizes are merged into one candidate list, read in this order.
     */
    private final int[] FORMAT_TRUST_LIST = { ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.JPEG };
    /**
     * Handle passed unchanged to every sendCameraInfo call; it stays 0 if the constructor returns
     * early.
     */
    private long mNativeObject = 0;
    private Context mContext = null;
    private CameraManager mManager = null;

    /**
     * AndroidCameraManager constructor
     *
     * @param mediaProcessorObject MediaProcessor jni instance object pointer
     * @param context context
     */
    public AndroidCameraManager(long mediaProcessorObject, Context context) {
        VideoLog.iLog(TAG, "init");
        // With a null context every field stays null, so startProcess returns 1 before mManager is
        // ever used.
        if (context == null) {
            VideoLog.eLog(TAG, "init fail! context is null.");
            return;
        }
        mNativeObject = mediaProcessorObject;
        mContext = context;
        mManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Start query info from camera manager
     *
     * @return 0 on success, 1 on failure
     */
    public int startProcess() {
        if (mContext == null) {
            VideoLog.eLog(TAG, "startProcess fail! context is null.");
            return 1;
        }
        try {
            List<CameraInfo> cameraInfos = queryCameraInfo();
            cameraInfos.forEach(camera -> VideoLog.dLog(TAG, camera.toString()));
            // Each kept camera is sent in list order; an exception here is caught below and
            // returns 1, even if some cameras were already delivered.
            for (CameraInfo camera : cameraInfos) {
                sendCameraInfo(mNativeObject, camera.getCameraId(), camera.getCameraName(), camera.getWidth(),
                        camera.getHeight(), camera.getFramerate(), camera.getCameraType().getTypeValue());
            }
            return 0;
        } catch (Exception e) {
            VideoLog.eLog(TAG, "startProcess Exception" + e);
            return 1;
        }
    }

    /**
     * Returns cameras in the order the service lists their ids; a CameraAccessException ends the
     * loop but keeps the cameras already gathered, so the list can be partial.
     */
    private List<CameraInfo> queryCameraInfo() {
        List<CameraInfo> infos = new ArrayList<>();
        try {
            for (String cameraId : mManager.getCameraIdList()) {
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.setCameraId(cameraId);
                CameraCharacteristics characteristics = mManager.getCameraCharacteristics(cameraId);

                // faceInteger is result Integer, int's value is CameraCharacteristics head value
                Integer faceInteger = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera without a reported facing is left out of the result entirely.
                if (faceInteger == null) {
                    VideoLog.eLog(TAG, "faceInteger is null index = " + cameraId);
                    continue;
                }
                int faceValue = faceInteger;
                if (faceValue == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraInfo.setCameraName("front_camera_" + cameraId);
                    cameraInfo.setCameraType(CameraInfo.CameraType.FRONT_CAMERA);
                } else if (faceValue == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraInfo.setCameraName("rear_camera_" + cameraId);
                    cameraInfo.setCameraType(CameraInfo.CameraType.REAR_CAMERA);
                } else {
                    // Any facing other than front or back, for example an external lens, gets the
                    // usb_camera_ prefix and OTHER_CAMERA type.
                    cameraInfo.setCameraName("usb_camera_" + cameraId);
                    cameraInfo.setCameraType(CameraInfo.CameraType.OTHER_CAMERA);
                }

                StreamConfigurationMap streamMap = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size res = getResolution(streamMap);
                // null means no size was found in any format of FORMAT_TRUST_LIST, so the camera
                // is dropped.
                if (res == null) {
                    continue;
                }
                cameraInfo.setWidth(res.getWidth());
                cameraInfo.setHeight(res.getHeight());

                Range<Integer>[] fpsRanges = characteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                int fps = chooseOptimalFps(fpsRanges);
                // 0 means no range had an upper bound within 25 to 30.
                if (fps == 0) {
                    continue;
                }
                cameraInfo.setFramerate(fps);
                infos.add(cameraInfo);
            }
        } catch (CameraAccessException e) {
            VideoLog.eLog(TAG, "CameraAccessException");
        }
        return infos;
    }

    /**
     * Example: sizes {1920x1080, 2560x1440, 320x240} lack 1280x720 and 640x360, so the
     * at-least-720p filter keeps two sizes and the smallest width+height (3000) gives 1920x1080.
     * With only {320x240, 800x600}, neither passes the filter, and the descending sort returns
     * 800x600 (sum 1400).
     */
    private Size getResolution(StreamConfigurationMap streamMap) {
        List<Size> allResolution = new ArrayList<>();
        getAllResolution(streamMap, allResolution);
        if (allResolution.isEmpty()) {
            VideoLog.iLog(TAG, "No collection format is supported.");
            return null;
        }

        // take the resolution of priority, 1280 * 720 > 640 * 360 > other resolution
        Size target = new Size(CAMERA_FRAME_WIDTH, CAMERA_FRAME_HEIGHT);
        // The loop below repeats this check as its first entry and then tries 640x360.
        if (isContainsItem(allResolution, target)) {
            return target;
        }
        for (Size size : SUPPORTED_RESOLUTION) {
            if (isContainsItem(allResolution, size)) {
                return size;
            }
        }

        // take >= 1280 * 720 and nearest
        List<Size> temp = new ArrayList<>();
        allResolution.forEach(size -> {
            // Both dimensions must meet the minimum, so 1920x600 is excluded even though its area
            // is large.
            if ((size.getWidth() >= CAMERA_FRAME_WIDTH) && (size.getHeight() >= CAMERA_FRAME_HEIGHT)) {
                temp.add(size);
            }
        });
        if (!temp.isEmpty()) {
            // Nearness is measured by width plus height; List.sort is stable, so equal sums keep
            // their merge order.
            temp.sort(Comparator.comparingInt(size -> size.getHeight() + size.getWidth()));
            temp.forEach(res -> VideoLog.dLog(TAG, res.toString()));
            return temp.get(0);
        }

        // otherwise take the largest remaining resolution
        allResolution.sort((left, right) -> ((right.getHeight() + right.getWidth())
                - (left.getHeight() + left.getWidth())));
        // The sort above is descending by width plus height, so index 0 is the largest size; the
        // list was checked to be non-empty earlier.
        allResolution.forEach(res -> VideoLog.dLog(TAG, res.toString()));
        return allResolution.get(0);
    }

    /**
     * Appends each distinct size from every supported format in FORMAT_TRUST_LIST; duplicates
     * found in a later format are skipped, so a size keeps the position of its first occurrence.
     */
    private void getAllResolution(StreamConfigurationMap map, List<Size> result) {
        for (int format : FORMAT_TRUST_LIST) {
            if (!map.isOutputSupportedFor(format)) {
                continue;
            }
            for (Size size : map.getOutputSizes(format)) {
                if (!isContainsItem(result, size)) {
                    result.add(size);
                }
            }
        }
    }

    /**
     * Two sizes match when both their width and height are equal.
     */
    private boolean isContainsItem(List<Size> list, Size target) {
        return list.stream().anyMatch(
                size -> (size.getHeight() == target.getHeight()) && (size.getWidth() == target.getWidth()));
    }

    /**
     * Example: ranges [15,30], [30,30], [24,24] and [60,60] keep only [15,30] and [30,30]. Their
     * uppers tie, so the lowers decide, [30,30] sorts first, and 30 is returned. A range such as
     * [20,25] loses to any range whose upper is 30.
     */
    private int chooseOptimalFps(Range<Integer>[] fpsRanges) {
        if ((fpsRanges == null) || (fpsRanges.length == 0)) {
            VideoLog.eLog(TAG, "fpsRanges is empty");
            return 0;
        }
        List<Range<Integer>> fpsList = new ArrayList<>();
        for (int i = 0; i < fpsRanges.length; ++i) {
            Range<Integer> fpsRange = fpsRanges[i];
            VideoLog.iLog(TAG, "fps lower = " + fpsRange.getLower() + ", fps upper = " + fpsRange.getUpper());
            // 1. upper between 25 and 30, 2. prefer highest upper, then highest lower
            if (fpsRange.getUpper() <= CAMERA_MAX_FRAME_RATE && fpsRange.getUpper() >= CAMERA_MIN_FRAME_RATE) {
                fpsList.add(fpsRange);
            }
        }
        if (fpsList.isEmpty()) {
            return 0;
        }
        fpsList.sort((left, right) -> {
            int leftUpper;
            int rightUpper;
            if (!left.getUpper().equals(right.getUpper())) {
                leftUpper = left.getUpper();
                rightUpper = right.getUpper();
            } else {
                leftUpper = left.getLower();
                rightUpper = right.getLower();
            }
            // Negating the difference gives descending order: by upper bound first, and by lower
            // bound when the uppers are equal.
            return -(leftUpper - rightUpper);
        });
        fpsList.forEach(fps -> VideoLog.dLog(TAG, fps.toString()));
        // Only the upper bound of the best range is returned, and it is always within 25 to 30.
        return fpsList.get(0).getUpper();
    }

    /**
     * Camera Info pass to jni function
     *
     * @param nativeObject MediaProcessor JNI instance object pointer
     * @param cameraId camera Id
     * @param cameraName camera name
     * @param cameraWidth camera width
     * @param cameraHeight camera height
     * @param cameraFramerate camera FrameRate
     * @param cameraType camera type
     */
    public native void sendCameraInfo(long nativeObject, String cameraId, String cameraName, int cameraWidth,
        int cameraHeight, int cameraFramerate, int cameraType);
}
