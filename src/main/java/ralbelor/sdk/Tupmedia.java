package ralbelor.sdk;

import android.content.Context;

public class Tupmedia {
    public static Tupmedia instance;

    /**
     * Get the singleton of Tupmedia.
     *
     * @return the singleton instance
     */
    public static synchronized Tupmedia getInstance() {
        if (instance == null) {
            instance = new Tupmedia();
        }
        return instance;
    }

    /**
     * show the bitmap of pixels
     *
     * @param bitmapx pointer of bitmap
     * @param widthx   width of bitmap
     * @param highx  height of bitmap
     * @return int value
     */
    public native int SetShowBitmap(byte[] bitmapx,int widthx,int highx);

    /**
     * set the android objects of the video
     *
     * @param obj android context
     * @return int value
     */
    public native int SetAndroidObjectsForVideo(Context obj);
}
