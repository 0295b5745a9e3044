/*
 * A vertical volume slider built on the horizontal seek bar: width and height are swapped for
 * measuring and layout, and the canvas is rotated a quarter turn, so zero sits at the bottom and
 * the maximum at the top. Touches are turned into progress from their vertical position. A single
 * OnVolumeChangeListener hears start, progress and stop events. setThumb keeps the thumb drawable
 * so updateThumbPosition can place it along the rotated track.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;

/**
 * seek bar of volume control view.
 *
 */
public class AirVolumeCtrlSeekBar extends AbsSeekBar {

    private OnVolumeChangeListener listener;

    /**
     * Height spec size from the last onMeasure, used to shift the rotated canvas back into view.
     */
    private int trackSize;

    private Drawable thumbDrawable;

    public AirVolumeCtrlSeekBar(Context context) {
        this(context, null);
    }

    public AirVolumeCtrlSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.seekBarStyle);
    }

    public AirVolumeCtrlSeekBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * on seek bar change listener definition.
     *
     */
    public interface OnVolumeChangeListener {
        void onProgressChanged(AirVolumeCtrlSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(AirVolumeCtrlSeekBar seekBar);

        void onStopTrackingTouch(AirVolumeCtrlSeekBar seekBar);
    }

    private void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * Places the drawable along the bar's long axis: offsetX is scale times the space left after
     * the thumb's own width, so scale 0 puts it at the start and scale 1 near the end. Passing
     * Integer.MIN_VALUE as offsetY keeps the drawable's current top and bottom.
     */
    private void positionThumb(int availableWidth, Drawable drawable, float scale,
            int offsetY) {
        int availableSize = availableWidth + getPaddingLeft() - getPaddingRight();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int space = availableSize - width + getThumbOffset() / 2;
        int offsetX = (int) (scale * space);

        int top, bottom;
        if (offsetY == Integer.MIN_VALUE) {
            Rect oldBounds = drawable.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = offsetY;
            bottom = offsetY + height;
        }
        int left = offsetX;
        int right = left + width;

        drawable.setBounds(left, top, right, bottom);
    }

    /**
     * Maps the touch's y to progress, with the bottom as zero. With height 200 and 10 px padding
     * top and bottom, y = 100 gives offset 90 of a padded height 180, scale 0.5 and, for max 100,
     * progress 50. Touches below y 190 clamp to 0, and touches above y 10 clamp to max.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float scale;
        int availableHeight = getHeight();
        int paddedHeight = availableHeight - getPaddingTop() - getPaddingBottom();

        int y = (int) event.getY();
        if (y > availableHeight - getPaddingBottom()) {
            scale = 0.0f;
        } else if (y < getPaddingTop()) {
            scale = 1.0f;
        } else {
            int offset = availableHeight - getPaddingBottom() - y;
            scale = (float) offset / paddedHeight;
        }
        setProgress((int) (scale * getMax()));
    }

    /**
     * Because the bar is rotated, the view's height is passed as the track's available width. The
     * listener hears the current progress on every call, even when no thumb is set.
     */
    void updateThumbPosition(float scale, boolean fromUser) {
        if (thumbDrawable != null) {
            positionThumb(getHeight(), thumbDrawable, scale, Integer.MIN_VALUE);
            invalidate();
        }
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates the horizontal drawing a quarter turn counter-clockwise, and the translate by
        // trackSize shifts it so it lands inside the view's bounds.
        canvas.rotate(-90f);
        canvas.translate(-trackSize, 0);
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, as a horizontal bar whose length is this
        // view's height, and the result is swapped back below.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        trackSize = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Passes the sizes swapped so the parent lays out its track for the rotated orientation.
        super.onSizeChanged(height, width, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the gesture unconsumed while the bar is disabled.
        if (!isEnabled()) {
            return false;
        }
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                updateProgressFromTouch(motionEvent);
                notifyStartTracking();
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(motionEvent);
                break;

            // The final position is applied before the listener hears the stop.
            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(motionEvent);
                notifyStopTracking();
                setPressed(false);
                break;

            // A cancelled gesture only clears the pressed state and sends no stop notification.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;

            default:
                break;
        }
        // Re-runs the swapped-size layout after every event, and returns true so an enabled bar
        // consumes the whole gesture.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        return true;
    }

    /**
     * Only one listener is kept: a new call replaces it, and null turns notifications off.
     */
    public void setOnSeekBarChangeListener(OnVolumeChangeListener volumeChangeListener) {
        listener = volumeChangeListener;
    }

    @Override
    public void setThumb(Drawable drawable) {
        // Kept so updateThumbPosition can reposition the same drawable the parent draws.
        thumbDrawable = drawable;
        super.setThumb(drawable);
    }
}
