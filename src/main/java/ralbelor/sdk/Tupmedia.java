package ralbelor.sdk;

import android.content.Context;

/**
 * Holds the native entry points for bitmap display and for the video Context.
 */
public class Tupmedia {
    public static Tupmedia instance;

    /**
     * Get the singleton of Tupmedia.
     *
     * @return the singleton instance
     */
    public static synchronized Tupmedia getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new Tupmedia();
        }
        return instance;
    }

    /**
     * show the bitmap of pixels
     *
     * @param pixels pointer of bitmap
     * @param width   width of bitmap
     * @param height  height of bitmap
     * @return int value
     */
    public native int SetShowBitmap(byte[] pixels,int width,int height);

    /**
     * set the android objects of the video
     *
     * @param context android context
     * @return int value
     */
    public native int SetAndroidObjectsForVideo(Context context);
}
