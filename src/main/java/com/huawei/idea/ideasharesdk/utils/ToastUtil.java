/*
 * Shows a message in a custom toast layout near the bottom of the screen and cancels it after a
 * fixed delay using a Timer.
 */
package com.huawei.idea.ideasharesdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.idea.ideasharesdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * toast提示
 */
public class ToastUtil {

    // 在duration毫秒后取消toast
    public static void customToastShowTimer(Toast toast, int duration) {

        // A new Timer is created on each call, and cancel runs on that timer's background thread
        // once duration milliseconds have passed.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static void showToast(Context mContext, String content) {
        //自定义toast
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_toast_custom, null);
        TextView textView = view.findViewById(R.id.toast_msg);
        textView.setText(content);

        // The text given here is not what the user sees, because setView below swaps in the
        // inflated layout whose TextView already holds content.
        Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
        // The timer cancels the toast 3000 ms from this point, which can end it before LENGTH_LONG
        // runs out.
        customToastShowTimer(toast, 3000);
        // The toast is anchored to the bottom edge and lifted by 200 pixels, with no horizontal
        // offset.
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setView(view);
        toast.show();
    }
}
