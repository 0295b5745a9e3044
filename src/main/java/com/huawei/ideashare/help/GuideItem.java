/*
 * Holds one step of the how-to list as plain fields, which HelpItemAdapter binds into a row. The
 * strings default to null, which the adapter shows as empty, hiding the content and remark views.
 * imageId is a drawable resource id and stays 0 until set. hasNext decides whether the row's
 * next-step view is shown.
 */
package com.huawei.ideashare.help;

/**
 * One step of the how-to list: title, text, picture, remark, and whether a next step follows.
 */
public class GuideItem {
    private String title;

    private String content;

    private int imageId;

    private String remark;

    private boolean hasNext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
