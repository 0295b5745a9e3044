package com.huawei.idea.ideasharesdk.object;

/**
 * ChangeMirrorControlStatus, used to callback Mirror Control Status.
 */
public class ChangeMirrorControlStatus {
    private int changedstatus;

    public int getChangedstatus() {
        return changedstatus;
    }

    public void setChangedstatus(int changedstatus) {
        this.changedstatus = changedstatus;
    }
}
