/*
 * Holds what the remote hub reports it can do: whether it supports annotation, and the top of its
 * brightness and volume scales. The values default to false and 0 until set.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * Remote Device Capability
 */
public class RemoteDeviceCapability {
    private boolean issupportannotate;

    private int maxbrightness;

    private int maxvolume;

    public int getMaxbrightness() {
        return maxbrightness;
    }

    public int getMaxvolume() {
        return maxvolume;
    }

    /**
     * The getter's name follows the field name as it stands.
     */
    public boolean isIssupportannotate() {
        return issupportannotate;
    }

    public void setIssupportannotate(boolean issupportannotate) {
        this.issupportannotate = issupportannotate;
    }

    public void setMaxbrightness(int maxbrightness) {
        this.maxbrightness = maxbrightness;
    }

    public void setMaxvolume(int maxvolume) {
        this.maxvolume = maxvolume;
    }
}
