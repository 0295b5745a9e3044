/*
 * Holds one camera capture option, a resolution plus a format and its sort rank, and orders
 * options by size. compareTo sorts ascending by width, then height, then formatSortLevel, while
 * compareToDes reverses the width and height steps but keeps the rank ascending. Equality and
 * hashing depend only on the resolution reference, so entries sharing one Size instance compare as
 * 0 whatever their format.
 */
package com.huawei.videoengine;

import android.util.Size;

import java.util.Objects;

public class CameraCapabilityInfo implements Comparable<CameraCapabilityInfo> {
    private int format;

    private int formatSortLevel;

    private Size resolution;

    /**
     * Descending variant: 1920x1080 against 1280x720 returns -640, putting the larger size first;
     * at equal dimensions a lower formatSortLevel still sorts first.
     */
    public int compareToDes(CameraCapabilityInfo cameraCapabilityInfo) {
        if (equals(cameraCapabilityInfo)) {
            return 0;
        }

        if (this.resolution.getWidth() != cameraCapabilityInfo.getResolution().getWidth()) {
            return -(this.resolution.getWidth() - cameraCapabilityInfo.getResolution().getWidth());
        }

        if (this.resolution.getHeight() != cameraCapabilityInfo.getResolution().getHeight()) {
            return -(this.resolution.getHeight() - cameraCapabilityInfo.getResolution().getHeight());
        }

        return this.formatSortLevel - cameraCapabilityInfo.getFormatSortLevel();
    }

    @Override
    public boolean equals(Object object) {
            // False when this object's resolution is unset or the argument is null.
            if (this.resolution == null || object == null) {
            return false;
        }

        if (!(object instanceof CameraCapabilityInfo)) {
            return false;
        }
        CameraCapabilityInfo cameraCapabilityInfo = (CameraCapabilityInfo) object;

        if (cameraCapabilityInfo.getResolution() == null) {
            return false;
        }

        // True only when both hold the very same Size instance, so two separately created 1280x720
        // sizes are not equal.
        return cameraCapabilityInfo.getResolution() == this.resolution
                && cameraCapabilityInfo.getResolution().getHeight() == this.resolution.getHeight()
                && cameraCapabilityInfo.getResolution().getWidth() == this.resolution.getWidth();
    }

    public int getFormat() {
        return this.format;
    }

    public int getFormatSortLevel() {
        return this.formatSortLevel;
    }

    public Size getResolution() {
        return this.resolution;
    }

    @Override
    public int hashCode() {
        // Hashes the same Size reference that equals compares, so equal objects hash alike; an
        // unset resolution hashes to 0.
        return Objects.hashCode(this.resolution);
    }

    public void setFormat(int nFormat) {
        this.format = nFormat;
    }

    public void setFormatSortLevel(int formatSortLevel) {
        this.formatSortLevel = formatSortLevel;
    }

    public void setResolution(Size resolution) {
        this.resolution = resolution;
    }

    public String toString() {
        return "CameraCapabilityInfo{" + "resolution[width: " + this.resolution.getWidth() + ", height: " + this.resolution.getHeight() + "], format=" + this.format + '}';
    }

    @Override
    public int compareTo(CameraCapabilityInfo cameraCapabilityInfo) {
        if (equals(cameraCapabilityInfo)) {
            return 0;
        }

        if (this.resolution.getWidth() != cameraCapabilityInfo.getResolution().getWidth()) {
            return this.resolution.getWidth() - cameraCapabilityInfo.getResolution().getWidth();
        }

        if (this.resolution.getHeight() != cameraCapabilityInfo.getResolution().getHeight()) {
            return this.resolution.getHeight() - cameraCapabilityInfo.getResolution().getHeight();
        }

        return this.formatSortLevel - cameraCapabilityInfo.getFormatSortLevel();
    }
}
