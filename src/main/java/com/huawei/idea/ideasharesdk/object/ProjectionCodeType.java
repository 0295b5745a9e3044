package com.huawei.idea.ideasharesdk.object;

/**
 * projection code type
 */
public enum ProjectionCodeType {
    /**
     * normal code.
     */
    NORMAL_CODE,
    /**
     * ultrasound code.
     */
    ULTRASOUND_CODE;
}
