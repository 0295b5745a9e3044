/*
 * Stand-in for the eSDK ECS logger's AndroidLogger: the ECS log's lines also go to logcat.
 */
package c.a.a.b.c;

import android.util.Log;

public class AndroidLogger {
    void log(String line) {
        Log.i("ECS", line);
    }
}
