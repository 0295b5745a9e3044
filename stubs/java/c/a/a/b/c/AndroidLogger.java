/*
 * Stand-in for the eSDK ECS logger's AndroidLogger (obfuscated name c.a.a.b.c.a_2): the ECS log's lines also go to
 * logcat.
 */
package c.a.a.b.c;

import android.util.Log;

public class a_2 {
    void log(String line) {
        Log.i("ECS", line);
    }
}
