/*
 * Hosts one child view that the user can pinch-zoom between 1x and 5x and pan with two fingers,
 * while single-finger touches are forwarded as ControlInfo to the native mirror-control call.
 * Every touch goes through dispatchTouchEvent, which feeds the gesture and scale detectors.
 * onInterceptTouchEvent then claims the event, so onTouchEvent receives it and maps view
 * coordinates into the centred, scaled content rectangle before sending. onDraw stores the view
 * size and that rectangle in the static MirrorControlActualResolution, and onLayout reapplies
 * setScale after a size change. setScale scales the child through view properties and shifts the
 * scroll so the pinch focus stays in place.
 */
package com.huawei.idea.ideasharesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.idea.ideasharesdk.jni.IdeaShareSdkJni;
import com.huawei.idea.ideasharesdk.object.ControlInfo;
import com.huawei.idea.ideasharesdk.object.MirrorControlVideoResolution;
import com.huawei.idea.ideasharesdk.sdk.ShareServiceController;
import com.huawei.idea.ideasharesdk.utils.LogUtil;
import com.huawei.idea.ideasharesdk.utils.MirrorControlActualResolution;

/**
 * 缩放布局
 *
 */
public class ZoomLayout extends RelativeLayout {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "ZoomLayout";

    /**
     * Drives fling animation: fling() starts it, computeScroll steps it and onDown aborts it so a
     * new touch catches the content.
     */
    private OverScroller mMCOverScroller;

    /**
     * Must be set through setScaleChangedListener before a pinch happens, because the scale
     * callbacks and the delayed handler call it without a null check.
     */
    private ScaleChangedListener scaleChangedListener;

    /**
     * Private preferences file "ideashare_config"; only the persisted "first_zoom" flag is read or
     * written here.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Main-thread handler that reports the final zoom percentage 500 ms after a pinch ends;
     * msg.obj carries the Integer boxed from zoomEndScale.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            scaleChangedListener.cancelScaleChanged((Integer) msg.obj);
        }
    };

    /**
     * Child and view sizes recorded in the last onDraw; any mismatch with the current sizes sets
     * mNeedRefresh.
     */
    private int mMCLastChildHeight;

    private int mMCLastChildWidth;

    private int mMCLastHeight;

    private int mMCLastWidth;

    /**
     * Focus point of the last setScale call, reused when a size change or
     * mirrorControlRestoresScreen rescales without a new gesture.
     */
    private int mMCLastCenterX;

    private int mMCLastCenterY;

    /**
     * Set by onDraw when sizes change and cleared by onLayout after it reapplies the current
     * scale.
     */
    private boolean mNeedRefresh;

    /**
     * Stays null when no ShareServiceController instance exists at construction; every send checks
     * it before use.
     */
    private IdeaShareSdkJni ideaShareSdkJni;

    /**
     * Zoom bounds: onScale ignores steps outside them, and onScaleEnd clamps the final value into
     * them.
     */
    private float mMinZoom = 1;

    private float mMaxZoom = 5;

    private ScaleGestureDetector mScaleDetector;

    private GestureDetector mGestureDetector;

    /**
     * Current zoom factor, where 1.0 means unzoomed; also used by every coordinate mapping sent to
     * the remote side.
     */
    private float mCurrentZoomScale = 1.0f;

    /**
     * Volatile, so a change made through setMirrorControlTouchStatus on any thread is seen by the
     * main-thread touch handling; false blocks every send.
     */
    private volatile boolean isCanTouch = true;

    /**
     * Set to false on a second pointer down and back to true when a pinch's last finger lifts;
     * while false, single-pointer events are not forwarded.
     */
    private boolean singleTouch = true;

    /**
     * Posts downRunnable 35 ms after ACTION_DOWN; ACTION_UP clears every pending callback on it to
     * cancel that timer.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Fling velocities below the minimum are dropped and those above the maximum are clamped,
     * using system-scaled values.
     */
    private int mMinVelocity;

    private int mMaxVelocity;

    /**
     * True from ACTION_DOWN until downRunnable runs or ACTION_UP sends the down early; moves are
     * swallowed meanwhile, so the down is always sent before any move.
     */
    private boolean downTimerIsStart = false;

    /**
     * Sends the stored down event after the 35 ms delay only if no second finger arrived, so the
     * start of a pinch never reaches the remote side as a tap.
     */
    Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            if (!singleTouch) {
                LogUtil.info(TAG, "onTouchEvent not singleTouch");
            } else {
                LogUtil.info(TAG, "onTouchEvent singleTouch");
                ControlInfo controlInfo = MirrorControlActualResolution.getControlInfo();
                if (ideaShareSdkJni != null && isCanTouch) {
                    ideaShareSdkJni.mirrorControlAsync(controlInfo);
                }
            }
            // Cleared in both branches, so later moves are no longer held back.
            downTimerIsStart = false;
        }
    };

    /**
     * Final pinch scale as a percentage, for example 2.5x becomes 250.
     */
    private int zoomEndScale = 100;

    /**
     * 放大/缩小监听对象
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener =
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to deliver onScale calls.
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!isEnabled()) {
                    return false;
                }

                // 获取缩放比例
                float scale = mCurrentZoomScale * detector.getScaleFactor();
                // 判断是否超出缩小/放大范围
                if (scale < ZoomLayout.this.mMinZoom || scale > ZoomLayout.this.mMaxZoom) {
                    // 超出后不进行缩放
                    return false;
                }

                // Percentage for the listener, truncated: a scale of 1.237 gives 123.
                int scaleProportion = (int) (scale * 100);
                // The very first pinch after install only shows the two-finger hint and does not
                // zoom; apply() writes the flag asynchronously.
                if (sharedPreferences.getBoolean("first_zoom", true)) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("first_zoom", false);
                    edit.apply();
                    scaleChangedListener.twoFingersZoom();
                    return false;
                }
                // Intermediate percentages are reported on each step that stays within the bounds.
                scaleChangedListener.scaleChanged(scaleProportion);
                setScale(scale, (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Clamps the end value, for example 1.0 * 5.3 becomes 5.0, so 500 is reported.
                float scale = mCurrentZoomScale * detector.getScaleFactor();
                if (scale > ZoomLayout.this.mMaxZoom) {
                    scale = ZoomLayout.this.mMaxZoom;
                } else if (scale < ZoomLayout.this.mMinZoom) {
                    scale = ZoomLayout.this.mMinZoom;
                }

                zoomEndScale = (int) (scale * 100);
                // Dropping any pending report means a quick series of pinches delivers only the
                // last percentage, 500 ms after the final one.
                handler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.obj = zoomEndScale;
                handler.sendMessageDelayed(message, 500);
                setScale(scale, (int) detector.getFocusX(), (int) detector.getFocusY());
            }
        };

    /**
     * 滑动手势监听
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stopping an active fling on a new press lets the finger hold the content still.
            if (!mMCOverScroller.isFinished()) {
                mMCOverScroller.abortAnimation();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isEnabled()) {
                return false;
            }
            LogUtil.info(TAG, "onScroll e1.getPointerCount" + e1.getPointerCount()
                + "e2.getPointerCount" + e2.getPointerCount());
            // Only multi-pointer scrolls pan the content; single-finger drags are forwarded to the
            // remote side as touches instead.
            if (e2.getPointerCount() != 1) {
                processScroll((int) distanceX, (int) distanceY, getScrollRangeX(), getScrollRangeY());
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isEnabled()) {
                return false;
            } else {
                // Velocities are negated because the scroll offset moves opposite to the finger.
                fling((int) -velocityX, (int) -velocityY);
                return true;
            }
        }
    };

    public ZoomLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        sharedPreferences = context.getSharedPreferences("ideashare_config", Context.MODE_PRIVATE);
        // The JNI bridge is fetched only once here; if the controller appears later, this view
        // still holds null.
        if (ShareServiceController.getInstance() != null) {
            ideaShareSdkJni = ShareServiceController.getInstance().getIdeaShareSdkJni();
        }
        // 监听用户的放大/缩小事件
        mScaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        // 监听用户的滑动和点击事件
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // Min and max fling velocities come from the platform's density-scaled configuration.
        mMCOverScroller = new OverScroller(getContext());

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        mMinVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        mMaxVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        // 让onDraw被调用
        setWillNotDraw(false);
    }

    /**
     * 手势事件分发
     *
     * @param event 触摸事件
     * @return 是否已分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits, so a second finger matches ACTION_POINTER_DOWN.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger lands, ancestors may not steal the stream, so a pinch
                // inside a scrolling parent is not cut off.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Re-allows parent interception only when the last finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        // 处理滑动和点击事件
        mGestureDetector.onTouchEvent(event);
        // 处理放大/缩小事件
        mScaleDetector.onTouchEvent(event);
        // Both detectors see every event before super dispatches it; because interception always
        // returns true, super routes the event to this view's onTouchEvent.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtil.info(TAG, "onInterceptTouchEvent" + isCanTouch);
        // Always intercepts, so children never get touch events and all input goes through
        // onTouchEvent.
        return true;
    }

    /**
     * 触摸事件的处理
     *
     * @param ev MotionEvent
     * @return 是否处理完成
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        LogUtil.info(TAG, "onTouchEvent" + ev.getAction());
        int action = ev.getAction();
        // Unmasked action: ACTION_DOWN and ACTION_UP match only first-finger down and last-finger
        // up.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (scaleChangedListener != null) {
                    // A tap while zoomed reports the current percentage, for example 1.5x gives
                    // 150.
                    if (mCurrentZoomScale != 1) {
                        scaleChangedListener.cancelScaleChanged((int) (100 * mCurrentZoomScale));
                    }

                    scaleChangedListener.toolbarIsShowChanged();
                }
                // Mapped down event held in the static holder until downRunnable or ACTION_UP
                // sends it.
                MirrorControlActualResolution.setControlInfo(getControlInfo(ev));
                uiHandler.postDelayed(downRunnable, 35);
                downTimerIsStart = true;
                // Returns without sending, so the down waits for the 35 ms timer.
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
            default:
                break;
        }
        LogUtil.info(TAG, "onTouchEvent mode" + singleTouch);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                singleTouch = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // While moving, a point outside the content rectangle sends a synthetic UP at the
                // nearest edge and skips the normal send.
                if (overBoundsHandling(ev)) {
                    return true;
                }
                // After a pinch, moves from the finger that remains are ignored until it lifts.
                if (!singleTouch && ev.getPointerCount() == 1) {
                    return true;
                }
                if (downTimerIsStart) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The remaining finger of a pinch lifting restores single-touch mode without
                // sending anything.
                if (!singleTouch && ev.getPointerCount() == 1) {
                    singleTouch = true;
                    return true;
                }
                // A tap shorter than 35 ms cancels the timer and sends the stored down now;
                // execution then falls through and also sends this up.
                if (downTimerIsStart) {
                    if (uiHandler != null) {
                        uiHandler.removeCallbacksAndMessages(null);
                        downTimerIsStart = false;
                        ControlInfo controlInfo = MirrorControlActualResolution.getControlInfo();
                        if (ideaShareSdkJni != null && isCanTouch) {
                            ideaShareSdkJni.mirrorControlAsync(controlInfo);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:
                break;
        }
        // Multi-pointer events are never forwarded.
        if (ev.getPointerCount() != 1) {
            return true;
        }
        // A single-pointer move or up that got this far is sent with mapped coordinates.
        ControlInfo controlInfo = getControlInfo(ev);
        if (ideaShareSdkJni != null && isCanTouch) {
            ideaShareSdkJni.mirrorControlAsync(controlInfo);
        }
        return true;
    }

    /**
     * Touch forwarding switch: when false, every mirrorControlAsync call in this class is skipped.
     */
    public boolean getMirrorControlTouchStatus() {
        return this.isCanTouch;
    }

    public void setMirrorControlTouchStatus(boolean isCanTouch) {
        this.isCanTouch = isCanTouch;
    }

    /**
     * Maps x as touch minus half the gap between the scaled view and the content rectangle, plus
     * scroll. With view width 1080, zoom 1 and regular width 960, the gap is 60, so touch x 50
     * gives -10, which is below 0 and sends an UP at x 0.
     */
    private boolean overBoundsHandling(MotionEvent ev) {
        int controlX =
            (int) (ev.getX() - (MirrorControlActualResolution.getWidth() * mCurrentZoomScale
                - (int) MirrorControlActualResolution.getRegularWidth()) / 2) + getScrollX();
        // 横向超出边界处理
        if (controlX < 0) {
            ControlInfo controlMoveXInfo = getControlMoveXInfo(ev, 0);
            if (ideaShareSdkJni != null && isCanTouch) {
                ideaShareSdkJni.mirrorControlAsync(controlMoveXInfo);
            }
            return true;
        } else if (controlX > (int) (MirrorControlActualResolution.getRegularWidth())) {
            ControlInfo controlMoveXInfo = getControlMoveXInfo(ev,
                (int) MirrorControlActualResolution.getRegularWidth());
            if (ideaShareSdkJni != null && isCanTouch) {
                ideaShareSdkJni.mirrorControlAsync(controlMoveXInfo);
            }
            return true;
        } else {
            LogUtil.error(TAG, "overBoundsHandling x abnormal branch");
        }

        // Reached only when x is inside; y is mapped and checked against the content height the
        // same way.
        int controlY =
            (int) (ev.getY() - (MirrorControlActualResolution.getHeight() * mCurrentZoomScale
                - (int) MirrorControlActualResolution.getRegularHeight()) / 2) + getScrollY();
        // 纵向超出边界处理
        if (controlY < 0) {
            ControlInfo controlMoveYInfo = getControlMoveYInfo(ev, 0);
            if (ideaShareSdkJni != null && isCanTouch) {
                ideaShareSdkJni.mirrorControlAsync(controlMoveYInfo);
            }
            return true;
        } else if (controlY > (int) MirrorControlActualResolution.getRegularHeight()) {
            ControlInfo controlMoveYInfo = getControlMoveYInfo(ev,
                (int) MirrorControlActualResolution.getRegularHeight());
            if (ideaShareSdkJni != null && isCanTouch) {
                ideaShareSdkJni.mirrorControlAsync(controlMoveYInfo);
            }
            return true;
        } else {
            LogUtil.error(TAG, "overBoundsHandling y abnormal branch");
        }
        // False means the point is inside the content, so the caller continues its normal
        // handling.
        return false;
    }

    /**
     * Builds an ACTION_UP with x pinned to the given edge and y mapped normally, ending the remote
     * touch where the finger left the content.
     */
    private ControlInfo getControlMoveXInfo(MotionEvent ev, int x) {
        // 获取按下的点坐标
        float y = ev.getY();
        long eventTime = ev.getEventTime();
        long downTime = ev.getDownTime();
        ControlInfo controlInfo = new ControlInfo();
        ControlInfo.Position position = new ControlInfo.Position();
        position.setX(x);
        position.setY((int) (y - (MirrorControlActualResolution.getHeight() * mCurrentZoomScale
            - (int) MirrorControlActualResolution.getRegularHeight()) / 2) + getScrollY());
        controlInfo.setPosition(position);

        ControlInfo.ViewSize viewSize = new ControlInfo.ViewSize();
        viewSize.setWidth((int) MirrorControlActualResolution.getRegularWidth());
        viewSize.setHeight((int) MirrorControlActualResolution.getRegularHeight());
        controlInfo.setViewSize(viewSize);
        controlInfo.setAction(MotionEvent.ACTION_UP);
        controlInfo.setEventTime(eventTime);
        controlInfo.setDownTime(downTime);
        return controlInfo;
    }

    /**
     * Mirror of getControlMoveXInfo: x is mapped and y is pinned to the given edge.
     */
    private ControlInfo getControlMoveYInfo(MotionEvent ev, int y) {
        // 获取按下的点坐标
        float x = ev.getX();
        long eventTime = ev.getEventTime();
        long downTime = ev.getDownTime();
        ControlInfo controlInfo = new ControlInfo();
        ControlInfo.Position position = new ControlInfo.Position();
        position.setX((int) (x - (MirrorControlActualResolution.getWidth() * mCurrentZoomScale
            - (int) MirrorControlActualResolution.getRegularWidth()) / 2) + getScrollX());
        position.setY(y);
        controlInfo.setPosition(position);

        ControlInfo.ViewSize viewSize = new ControlInfo.ViewSize();
        viewSize.setWidth((int) MirrorControlActualResolution.getRegularWidth());
        viewSize.setHeight((int) MirrorControlActualResolution.getRegularHeight());
        controlInfo.setViewSize(viewSize);
        controlInfo.setAction(MotionEvent.ACTION_UP);
        controlInfo.setEventTime(eventTime);
        controlInfo.setDownTime(downTime);
        return controlInfo;
    }

    /**
     * Maps the touch point into content coordinates and reports the content rectangle as the view
     * size. The action is copied unchanged with its pointer bits, together with the event's
     * timestamps.
     */
    private ControlInfo getControlInfo(MotionEvent ev) {
        // 获取按下的点坐标
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        long eventTime = ev.getEventTime();
        long downTime = ev.getDownTime();
        ControlInfo controlInfo = new ControlInfo();
        ControlInfo.Position position = new ControlInfo.Position();
        position.setX((int) (x - (MirrorControlActualResolution.getWidth() * mCurrentZoomScale
            - (int) MirrorControlActualResolution.getRegularWidth()) / 2) + getScrollX());
        position.setY((int) (y - (MirrorControlActualResolution.getHeight() * mCurrentZoomScale
            - (int) MirrorControlActualResolution.getRegularHeight()) / 2) + getScrollY());
        controlInfo.setPosition(position);

        ControlInfo.ViewSize viewSize = new ControlInfo.ViewSize();
        viewSize.setWidth((int) MirrorControlActualResolution.getRegularWidth());
        viewSize.setHeight((int) MirrorControlActualResolution.getRegularHeight());
        controlInfo.setViewSize(viewSize);
        controlInfo.setAction(action);
        controlInfo.setEventTime(eventTime);
        controlInfo.setDownTime(downTime);
        return controlInfo;
    }

    /**
     * 重置投放屏幕
     */
    public void mirrorControlRestoresScreen() {
        // Returns to 1x around the last focus point; setScale centres the child again once the
        // content is no longer larger than the view.
        setScale(1, mMCLastCenterX, mMCLastCenterY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 将子view居中显示
        setGravity(Gravity.CENTER);
        // 使可以点击
        child().setClickable(true);
        // 判断View的宽高发生变化需要重新加载
        if (mMCLastChildWidth != child().getWidth() || mMCLastChildHeight != child().getHeight() || mMCLastWidth != getWidth()
            || mMCLastHeight != getHeight()) {
            mNeedRefresh = true;
        }
        mMCLastChildWidth = child().getWidth();
        mMCLastChildHeight = child().getHeight();
        mMCLastWidth = child().getWidth();
        mMCLastHeight = getHeight();
        // The static holder receives this view's own size, used as the outer frame in every
        // coordinate mapping.
        MirrorControlActualResolution.setWidth(getWidth());
        MirrorControlActualResolution.setHeight(getHeight());
        // Fits the video aspect ratio inside the view. For 1920x1080 video in a 1000-high view,
        // the width is 1777; if that exceeds mMCLastWidth (just set to the child's width, say
        // 1080), the width becomes 1080 and the height 607.5.
        float proportion = MirrorControlVideoResolution.getWidth() / MirrorControlVideoResolution.getHeight();
        // 根据宽度设置真实的分辨率
        float virtualWidth = getHeight() * proportion;
        // 根据高度设置真实的分辨率
        float virtualHeight;
        if (virtualWidth > mMCLastWidth) {
            virtualWidth = mMCLastWidth;
            virtualHeight = virtualWidth / proportion;
        } else {
            virtualHeight = getHeight();
        }
        // Content rectangle scaled by zoom; it becomes the viewSize and edge bounds of every
        // ControlInfo sent afterwards.
        MirrorControlActualResolution.setRegularWidth(virtualWidth * mCurrentZoomScale);
        MirrorControlActualResolution.setRegularHeight(virtualHeight * mCurrentZoomScale);
        // Requests another frame; the flag stays set until onLayout reapplies the current scale.
        if (mNeedRefresh) {
            notifyInvalidate();
        }
    }

    /**
     * 对View进行Layout
     *
     * @param changed 是否改变
     * @param l Left
     * @param t Top
     * @param r Right
     * @param b Bottom
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 尺寸变化后按当前比例重新缩放
        if (mNeedRefresh) {
            // Rescales at the current factor so the translation, pivot and scroll ranges match the
            // new sizes.
            setScale(mCurrentZoomScale, mMCLastCenterX, mMCLastCenterY);
            mNeedRefresh = false;
        }
    }

    @Override
    public void measureChildWithMargins(
        View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Children without margin layout params are skipped and keep their previous measurement.
        if (!(child.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        final MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
            getPaddingLeft() + getPaddingRight() + layoutParams.leftMargin + layoutParams.rightMargin + widthUsed,
            layoutParams.width);
        final int usedTotal = getPaddingTop() + getPaddingBottom() + layoutParams.topMargin + layoutParams.bottomMargin
            + heightUsed;

        final int childHeightMeasureSpec;
        // A WRAP_CONTENT child gets an UNSPECIFIED height, so it may grow taller than the parent.
        // For example, a parent of 800 with 40 used gives a hint of 760, and max keeps the hint
        // from going below 0.
        if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - usedTotal), MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + layoutParams.topMargin + layoutParams.bottomMargin + heightUsed,
                layoutParams.height);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * 通知重绘
     */
    private void notifyInvalidate() {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 布局子View滑动
     *
     * @param dx dx
     * @param dy dy
     * @param scrollRangeX scrollRangeX
     * @param scrollRangeY scrollRangeY
     */
    private void processScroll(int dx, int dy, int scrollRangeX, int scrollRangeY) {
        // Clamps the new offset to 0..range. When content is smaller than the view the range is
        // negative: x 20 with range -100 becomes -100 and then 0 in scrollTo.
        int oldX = getScrollX();
        int oldY = getScrollY();
        // 滚动后偏移值
        int x = oldX + dx;
        int y = oldY + dy;
        if (x > scrollRangeX) {
            x = scrollRangeX;
        } else if (x < 0) {
            x = 0;
        }
        if (y > scrollRangeY) {
            y = scrollRangeY;
        } else if (y < 0) {
            y = 0;
        }
        scrollTo(x < 0 ? 0 : x, y < 0 ? 0 : y);
    }

    /**
     * 是否可以横向滚动
     *
     * @param direction direction
     * @return boolean
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Positive direction checks room toward the right end; negative requires a positive offset
        // and a positive range.
        if (direction > 0) {
            return getScrollX() < getScrollRangeX();
        } else {
            return getScrollX() > 0 && getScrollRangeX() > 0;
        }
    }

    /**
     * 是否可以纵向滚动
     *
     * @param direction direction
     * @return boolean
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return getScrollY() < getScrollRangeY();
        } else {
            return getScrollY() > 0 && getScrollRangeY() > 0;
        }
    }

    /**
     * 惯性滑动，速率限制在最小/最大滑动速率之间
     *
     * @param velocityX velocityX
     * @param velocityY velocityY
     * @return boolean
     */
    private boolean fling(int velocityX, int velocityY) {
        // Axes below the minimum fling velocity are zeroed so they do not drift.
        if (Math.abs(velocityX) < mMinVelocity) {
            velocityX = 0;
        }
        if (Math.abs(velocityY) < mMinVelocity) {
            velocityY = 0;
        }

        int oldY = getScrollY();
        int oldX = getScrollX();
        // An axis is blocked when it already sits at an edge and the velocity pushes further out,
        // or is zero there.
        boolean canScrollHorizontal = !((oldX <= 0 && velocityX <= 0) || (oldX >= getScrollRangeX() && velocityX >= 0));
        boolean canScrollVertical = !((oldY <= 0 && velocityY <= 0) || (oldY >= getScrollRangeY() && velocityY >= 0));

        boolean canScroll = canScrollHorizontal || canScrollVertical;
        if (canScroll) {
            velocityX = Math.max(-mMaxVelocity, Math.min(velocityX, mMaxVelocity));
            velocityY = Math.max(-mMaxVelocity, Math.min(velocityY, mMaxVelocity));
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int width = getWidth() - getPaddingRight() - getPaddingLeft();
            int bottom = getContentHeight();
            int right = getContentWidth();
            // Fling limits run from 0 to the content size minus the padded viewport, with no
            // overscroll allowed.
            mMCOverScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, Math.max(0, right - width), 0,
                Math.max(0, bottom - height), 0, 0);
            notifyInvalidate();
            return true;
        }
        return false;
    }

    /**
     * 计算滑动范围X
     *
     * @return int
     */
    private int getScrollRangeX() {
        // Negative when the scaled content is narrower than the padded view, which setScale reads
        // as centre mode.
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        return getContentWidth() - width;

    }

    /**
     * 计算滑动范围Y
     *
     * @return int
     */
    private int getScrollRangeY() {
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        return getContentHeight() - height;
    }

    /**
     * computeScroll
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // The non-short-circuit & always advances the scroller, but its position is applied only
        // while in multi-touch mode.
        if (mMCOverScroller.computeScrollOffset() & !singleTouch) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mMCOverScroller.getCurrX();
            int y = mMCOverScroller.getCurrY();
            if (oldX != x || oldY != y) {
                processScroll(x - oldX, y - oldY, getScrollRangeX(), getScrollRangeY());
            }
            if (!mMCOverScroller.isFinished()) {
                notifyInvalidate();
            }
        }
    }

    /**
     * getContentHeight
     *
     * @return int
     */
    private int getContentHeight() {
        // Multiplies by zoom because setScaleY does not change the child's layout height.
        return (int) (child().getHeight() * mCurrentZoomScale);
    }

    /**
     * getContentWidth
     *
     * @return int
     */
    private int getContentWidth() {
        return (int) (child().getWidth() * mCurrentZoomScale);
    }

    /**
     * 获取子View
     *
     * @return View
     */
    private View child() {
        // Callers require at least one child; getChildAt returns null in an empty layout.
        return getChildAt(0);
    }

    /**
     * 设置放大/缩小的比例及缩放中心点
     *
     * @param scale 放大/缩小到的幅度<br>
     * @param centerX 中轴线<br>
     * @param centerY 中轴线<br>
     */
    public void setScale(float scale, int centerX, int centerY) {
        mMCLastCenterX = centerX;
        mMCLastCenterY = centerY;
        // Relative change, for example 1x to 2x gives 1, and 2x to 1x gives -0.5.
        float scaleFator = scale / mCurrentZoomScale - 1;
        // 当前的放大/缩小系数
        mCurrentZoomScale = scale;
        // 获取滚动值
        int oldX = getScrollX();
        int oldY = getScrollY();
        // 计算像素值
        int moveX = (int) ((oldX + centerX) * scaleFator);
        int moveY = (int) ((oldY + centerY) * scaleFator);

        /** 注意：缩放变换之前，其内部原点一直保持在(0,0)位置，即屏幕左上角;缩放后，其位置由缩放中心点和其内部原点共同决定 */
        int scrollRangeX = getScrollRangeX();
        // 当前为缩放，设置横向靠中显示
        if (scrollRangeX < 0) {
            // 支持横向或纵向缩放
            child().setPivotX(child().getWidth() / 2);
            // 重新确定子View在X轴的偏移量
            child().setTranslationX(0);
        } else {
            // 支持横向或纵向缩放
            child().setPivotX(0);
            // 重新确定子View在X轴的偏移量
            int x = -child().getLeft();
            child().setTranslationX(x);
        }
        int scrollRangeY = getScrollRangeY();
        // 当前为缩放，设置纵向靠中显示
        if (scrollRangeY < 0) {
            // 支持纵向轴向缩放
            child().setPivotY(child().getHeight() / 2);
            // 重新计算子View在Y轴的偏移量
            child().setTranslationY(0);
        } else {
            // 重新计算子View在Y轴的偏移量
            int y = -child().getTop();
            child().setTranslationY(y);
            child().setPivotY(0);
        }
        // 在原来的基础上 放大/缩小 mCurrentZoomScale倍
        child().setScaleX(mCurrentZoomScale);
        child().setScaleY(mCurrentZoomScale);
        // 滚动后的偏移值
        processScroll(moveX, moveY, getScrollRangeX(), getScrollRangeY());
        notifyInvalidate();
    }

    public void setScaleChangedListener(ScaleChangedListener scaleChangedListener) {
        this.scaleChangedListener = scaleChangedListener;
    }

    /**
     * Percentages passed here are the zoom factor times 100, truncated to an int.
     */
    public interface ScaleChangedListener {
        void scaleChanged(int zoomPercent);

        void cancelScaleChanged(int zoomPercent);

        void toolbarIsShowChanged();

        void twoFingersZoom();
    }
}
