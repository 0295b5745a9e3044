/*
 * Holds the mirror and projection authorization values and control types as plain ints. The two
 * has-auth checks test the stored values against bit masks defined in CastAuth. Implements
 * Serializable so instances can be passed as serialized objects.
 */
package com.huawei.idea.ideasharesdk.object;

import java.io.Serializable;

/**
 * Share App Cast Authorization Information
 */
public class ShareAppCastAuthInfo implements Serializable {
    private int mirrorAuthValue;

    private int mirrorControlType;

    private int projectionAuthValue;

    private int projectionControlType;

    public int getMirrorAuthValue() {
        return mirrorAuthValue;
    }

    public int getMirrorControlType() {
        return mirrorControlType;
    }

    public int getProjectionAuthValue() {
        return projectionAuthValue;
    }

    public int getProjectionControlType() {
        return projectionControlType;
    }

    /**
     * True when mirrorAuthValue shares at least one bit with the mirror mask; a value of 0 always
     * gives false. The result must be strictly positive, so a match only on the sign bit gives
     * false.
     */
    public boolean isMirrorControlHasAuth() {
        return (mirrorAuthValue & CastAuth.AUTH_VALUE_MIRROR) > 0;
    }

    /**
     * The same bit test as the mirror check, using projectionAuthValue and the projection mask.
     */
    public boolean isProjectionHasAuth() {
        return (projectionAuthValue & CastAuth.AUTH_VALUE_PROJECTION) > 0;
    }

    public void setMirrorAuthValue(int mirrorAuthValue) {
        this.mirrorAuthValue = mirrorAuthValue;
    }

    public void setMirrorControlType(int mirrorControlType) {
        this.mirrorControlType = mirrorControlType;
    }

    public void setProjectionAuthValue(int projectionAuthValue) {
        this.projectionAuthValue = projectionAuthValue;
    }

    public void setProjectionControlType(int projectionControlType) {
        this.projectionControlType = projectionControlType;
    }

    @Override
    public String toString() {
        // Prints the fields with lowercased labels, in the order control types first and then auth
        // values.
        return "ShareAppCastAuthInfo{"
            + "mirrorcontroltype=" + mirrorControlType
            + ", projectioncontroltype=" + projectionControlType
            + ", mirrorauthvalue=" + mirrorAuthValue
            + ", projectionauthvalue=" + projectionAuthValue
            + "}";
    }
}
