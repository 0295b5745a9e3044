/*
 * Bound service that lets other components bring the app's task to the front. onBind returns the
 * binder of a Messenger that wraps IncomingHandler. A client sends a Message whose what equals
 * MSG_MOVE_TO_FRONT, and the handler then calls moveTaskToFront, which starts AirTmpActivity.
 */
package com.huawei.ideashare.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.activitys.AirTmpActivity;

/**
 * function: AirScreenShareService
 */
public class AirScreenShareService extends Service {
    /**
     * MSG_MOVE_TO_FRONT
     */
    public static final int MSG_MOVE_TO_FRONT = 1;

    /**
     * The Handler is created without a Looper argument, so it uses the looper of the thread that
     * creates the service, and messages are handled there one at a time.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * 把应用任务切换到最前端
     */
    public void moveTaskToFront() {
        Logger.debug("moveTaskToFront");
        Intent intent = new Intent(this, AirTmpActivity.class);
        // A Service is not an activity context, so starting an activity from it needs this flag;
        // without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * function: IncomingHandler
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        /**
         * handleMessage
         *
         * @param msg Message
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MOVE_TO_FRONT:
                    moveTaskToFront();
                    break;
                default:
                    // Any other code falls through to the base Handler, which does nothing with
                    // it.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bound client gets the binder of this same Messenger.
        return messenger.getBinder();
    }
}
