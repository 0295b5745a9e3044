/*
 * Creates one shared instance on first request, under a class lock, and exposes a native call that
 * takes a JSON string and returns a string.
 */
package com.huawei.airpresenceservice.imssdk;

public final class TEComFunc {

    private static TEComFunc sInstance = null;

    private TEComFunc() {
    }

    public static synchronized TEComFunc getInstance() {

        if (sInstance == null) {
            sInstance = new TEComFunc();
        }

        return sInstance;
    }

    public native String getFileList(String jsonIn);

}
