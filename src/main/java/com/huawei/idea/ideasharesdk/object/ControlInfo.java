/*
 * Holds one touch on the mirrored picture as plain fields: an action code, two time stamps, the
 * touch point and the size of the view it was made on. Position and ViewSize are nested holders
 * filled separately. Both stay null in ControlInfo until their setters run. The point's
 * coordinates mean something only against the view size that travels with them.
 */
package com.huawei.idea.ideasharesdk.object;

/**
 * A touch on the mirrored picture, to be injected on the hub
 */
public class ControlInfo {
    /**
     * Action code of the touch, stored as given with no range check.
     */
    private int action;

    private long downTime;

    /**
     * Time stamps are kept exactly as set; no unit or ordering against downTime is enforced here.
     */
    private long eventTime;

    /**
     * Null until setPosition is called; the getter returns whatever was set.
     */
    private Position position;

    private ViewSize viewSize;

    public int getAction() {
        return action;
    }

    public long getDownTime() {
        return downTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public Position getPosition() {
        return position;
    }

    public ViewSize getViewSize() {
        return viewSize;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setViewSize(ViewSize viewSize) {
        this.viewSize = viewSize;
    }

    /**
     * point on the displayed video
     */
    public static class Position {
        /**
         * Coordinates relative to the ViewSize sent in the same ControlInfo; both default to 0.
         */
        private int x;

        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * size of the displayed video
     */
    public static class ViewSize {
        private int height;

        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
