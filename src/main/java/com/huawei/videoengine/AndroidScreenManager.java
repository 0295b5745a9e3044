/*
 * Reports the pixel size and refresh rate of every attached display to a native peer identified by
 * a handle. startProcess gets the DisplayManager, starts a private handler thread, enables an
 * orientation listener and registers a display listener on that thread, then sends one PLUG_IN
 * report per current display. Display add, change and remove callbacks each schedule a delayed
 * updateScreenInfo, while a rotation change re-queries all displays at once. stopProcess clears
 * the mIsStart flag that every callback checks, unregisters the listeners and shuts the thread
 * down, so startProcess must run before stopProcess and a second start needs a stop in between.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;

public class AndroidScreenManager {
    private static final String TAG = "AndroidScreenManager";

    /**
     * Delay in milliseconds between a display callback and the query it schedules on mHandler.
     */
    private static final int QUERY_RESOLUTION_DELAY_TIME = 200;

    private static final String SCREEN_LISTENER_THREAD_NAME = "screen_listener_handler_thread";

    /**
     * Set only by startProcess; until then queryAllScreenInfo logs an error and returns without
     * reporting.
     */
    DisplayManager mDisplayManager;

    private Context mContext;

    private Handler mHandler;

    /**
     * Opaque handle passed back unchanged as the first argument of every sendScreenInfo call;
     * stays 0 when the constructor receives a null context.
     */
    private long mNativeObject = 0;
    // If the display device interface has been initialized.
    private boolean mIsStart = false;

    private HandlerThread mHandlerScreenListenerThread = null;
    // Instance of screen rotation listener.
    private OrientationEventListener mOrientationEventListener = null;
    /**
     * Last rotation seen by the orientation listener; it starts at 0, and only a different value
     * triggers a full re-query.
     */
    private int mRotation = 0;
    /**
     * Default display captured once in the constructor; null if the context or the DisplayManager
     * was unavailable there.
     */
    private Display mDefaultDisplay = null;

    public AndroidScreenManager(long nativeObject, Context context) {
        if(context == null) {
            VideoLog.eLog(TAG, "context is null");
            return;
        }
        mNativeObject = nativeObject;
        mContext = context;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if(displayManager == null) {
            VideoLog.eLog(TAG, "displayManager is null");
            return;
        }
        mDefaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Registered with mHandler, so these callbacks run on the listener thread; each ignores events
     * once mIsStart is false and defers the query by QUERY_RESOLUTION_DELAY_TIME instead of
     * reading the display right away, and the mHandler check covers the time after stopProcess
     * clears it.
     */
    private final DisplayManager.DisplayListener DISPLAY_LISTENER = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            if (!mIsStart) {
                return;
            }

            if (mHandler != null) {
                mHandler.postDelayed(() -> {
                    updateScreenInfo(displayId, ScreenEventType.PLUG_IN);
                }, QUERY_RESOLUTION_DELAY_TIME);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (!mIsStart) {
                return;
            }

            if (mHandler != null) {
                mHandler.postDelayed(() -> {
                    updateScreenInfo(displayId, ScreenEventType.RESOLUTION_CHANGE);
                }, QUERY_RESOLUTION_DELAY_TIME);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (!mIsStart) {
                return;
            }

            if (mHandler != null) {
                mHandler.postDelayed(() -> {
                    // Posted like the other events even though the display is gone, because
                    // updateScreenInfo reports PLUG_OUT without querying it.
                    updateScreenInfo(displayId, ScreenEventType.PLUG_OUT);
                }, QUERY_RESOLUTION_DELAY_TIME);
            }
        }
    };

    /**
     * Creates the listener thread and its handler; returns 0 on success and 1 when the looper is
     * unavailable or a thread already exists, which happens when startProcess runs twice without
     * stopProcess.
     */
    private int initHandler() {
        VideoLog.iLog(TAG, "init handler");
        if (mHandlerScreenListenerThread == null) {
            mHandlerScreenListenerThread = new HandlerThread(SCREEN_LISTENER_THREAD_NAME);
            mHandlerScreenListenerThread.start();
            Looper looper = mHandlerScreenListenerThread.getLooper();
            if (looper == null) {
                VideoLog.eLog(TAG, "init handler fail! looper is null");
                return 1;
            }
            // Only posted Runnables run here; handleMessage adds nothing beyond the default
            // behaviour.
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        } else {
            return 1;
        }
        return 0;
    }

    /**
     * Walks every display the manager lists, fetches each again by id and sends its real pixel
     * size and rounded refresh rate; a display that vanished between listing and lookup is
     * skipped.
     */
    private void queryAllScreenInfo(ScreenEventType type) {
        if (mDisplayManager == null) {
            VideoLog.eLog(TAG, "Get display manager fail!");
            return;
        }

        for (Display display : mDisplayManager.getDisplays()) {
            Display queriedDisplay = mDisplayManager.getDisplay(display.getDisplayId());
            if (queriedDisplay == null) {
                VideoLog.eLog(TAG, "display is null");
                continue;
            }
            Point sizePoint = new Point();
            queriedDisplay.getRealSize(sizePoint);
            int width = sizePoint.x;
            int height = sizePoint.y;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            queriedDisplay.getMetrics(displayMetrics);
            // The refresh rate is a float in Hz; rounding turns 59.94 into 60 and 119.88 into 120
            // before it crosses to native code.
            int refreshRate = Math.round(queriedDisplay.getRefreshRate());

            VideoLog.iLog(TAG, "width = " + width + ", height = " + height
                    + ", refreshRate = " + refreshRate + ", type = " + type);
            sendScreenInfo(mNativeObject, display.getDisplayId(), width, height, refreshRate, type.ordinal());
        }
    }

    /**
     * Reports one display. A removed display can no longer be queried, so PLUG_OUT sends width,
     * height and refresh rate as 0; other types look the display up and drop the event if it is
     * already gone.
     */
    private void updateScreenInfo(int displayId, ScreenEventType type) {
        if (type == ScreenEventType.PLUG_OUT) {
            VideoLog.iLog(TAG, "display = " + displayId + ", type = " + type);
            sendScreenInfo(mNativeObject, displayId, 0, 0, 0, type.ordinal());
            return;
        }
        Display display = mDisplayManager.getDisplay(displayId);
        if (display == null) {
            VideoLog.eLog(TAG, "display is null");
            return;
        }
        Point sizePoint = new Point();
        display.getRealSize(sizePoint);
        int height = sizePoint.y;
        int width = sizePoint.x;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int refreshRate = Math.round(display.getRefreshRate());
        VideoLog.iLog(TAG, "display = " + displayId + ", width = " + width + ", height = " + height
                + ", refreshRate = " + refreshRate + ", type = " + type);
        sendScreenInfo(mNativeObject, displayId, width, height, refreshRate, type.ordinal());
    }

    /**
     * Returns 0 when monitoring is running and 1 on a missing context, a missing DisplayManager or
     * a handler setup failure, in which case no display listener is registered.
     */
    public int startProcess() {
        if (mContext == null) {
            VideoLog.eLog(TAG, "mContext is null");
            return 1;
        }
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager == null) {
            VideoLog.eLog(TAG, "Get display manager fail!");
            return 1;
        }

        if (initHandler() != 0) {
            VideoLog.eLog(TAG, "init handler fail!");
            return 1;
        }

        // Fires for small angle changes too, so the display rotation is compared with mRotation
        // and only a real rotation, such as 0 to 1 when turning to landscape, re-queries all
        // displays, run directly in this callback rather than posted to mHandler.
        mOrientationEventListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!mIsStart) {
                    VideoLog.wLog(TAG, "not init!");
                    return;
                }
                final int nowRotation = mDefaultDisplay.getRotation();
                if (nowRotation == mRotation) {
                    return;
                }
                VideoLog.iLog(TAG, "orientation changed! orientation is " + nowRotation);
                mRotation = nowRotation;
                queryAllScreenInfo(ScreenEventType.RESOLUTION_CHANGE);
            }
        };
        // On a device without an orientation sensor the listener stays disabled and rotation
        // changes are not reported.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        // Set before registering and before the initial query so the display callbacks accept
        // events from this point on.
        mIsStart = true;
        mDisplayManager.registerDisplayListener(DISPLAY_LISTENER, mHandler);
        // Initial snapshot: every currently attached display is reported as PLUG_IN.
        queryAllScreenInfo(ScreenEventType.PLUG_IN);

        return 0;
    }

    /**
     * mIsStart is cleared first so callbacks still queued stop acting; pending queries are then
     * dropped and the looper is quit. Returns 1 only when no DisplayManager was obtained; past
     * that check it expects the handler and thread created by startProcess.
     */
    public int stopProcess() {
        mIsStart = false;
        if (mDisplayManager == null) {
            VideoLog.eLog(TAG, "Get display manager fail!");
            return 1;
        }
        mDisplayManager.unregisterDisplayListener(DISPLAY_LISTENER);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.getLooper().quitSafely();
        mHandlerScreenListenerThread.interrupt();
        mHandlerScreenListenerThread = null;

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        mHandler = null;
        return 0;
    }

    /**
     * Implemented natively; type carries the ScreenEventType ordinal.
     */
    public native void sendScreenInfo(long nativeObject, int id, int width, int height,
        int refreshRate, int type);

    /**
     * Screen information change type.
     */
    public enum ScreenEventType {
        /**
         * The ordinal is what native code receives, so declaration order fixes the codes: PLUG_OUT
         * 0, PLUG_IN 1, RESOLUTION_CHANGE 2.
         */
        PLUG_OUT,
        PLUG_IN,
        RESOLUTION_CHANGE,
    }
}
