/*
 * Carries a cast code and an int result; with no setters or constructor, both stay null and zero
 * unless set by other means.
 */
package com.huawei.idea.ideasharesdk.object;

public class UltrasoundScanResult {
    private String castCode;
    private int result;

    public String getCastCode() {
        return castCode;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // castCode is concatenated as is, so a null code prints as the text null.
        return "UltrasoundScanResult{" +
                "result=" + result +
                ", castCode=" + castCode +
                "}";
    }
}
