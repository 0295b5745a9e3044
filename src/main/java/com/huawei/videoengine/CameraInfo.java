/*
 * Holds one camera's id, name, capture width and height, frame rate and facing type as a plain
 * mutable record, filled by setters and read by getters. No setter checks its input, so fields
 * stay null or 0 until set. The nested enum gives each facing type a fixed integer code.
 */
package com.huawei.videoengine;

public class CameraInfo {
    private String mCameraId;

    private String mCameraName;

    private int mWidth;

    private int mHeight;

    private int mFramerate;

    private CameraType mCameraType;

    public String getCameraId() {
        return this.mCameraId;
    }

    public String getCameraName() {
        return this.mCameraName;
    }

    public CameraType getCameraType() {
        return this.mCameraType;
    }

    public int getFramerate() {
        return this.mFramerate;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public void setCameraId(String cameraId) {
        this.mCameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.mCameraName = cameraName;
    }

    public void setCameraType(CameraType cameraType) {
        this.mCameraType = cameraType;
    }

    public void setFramerate(int framerate) {
        this.mFramerate = framerate;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public String toString() {
        // Id and name are wrapped in single quotes and an unset one prints as null; the type
        // prints as its enum constant name, not its integer code.
        return "CameraInfo{cameraId='" + this.mCameraId + '\'' + ", cameraName='" + this.mCameraName + '\'' + ", width=" + mWidth + ", height=" + mHeight +
                ", framerate=" + mFramerate + ", cameraType=" + this.mCameraType + '}';
    }

    public enum CameraType {
        FRONT_CAMERA(0),
        REAR_CAMERA(1),
        OTHER_CAMERA(2);

        /**
         * Codes 0, 1 and 2 follow declaration order, so each equals the constant's ordinal().
         */
        private int typeValue;

        CameraType(int type) {
            this.typeValue = type;
        }

        public int getTypeValue() {
            return this.typeValue;
        }
    }
}
