package com.huawei.ideashare.dialog;

import android.app.Dialog;
import android.content.Context;

import com.huawei.ideashare.listener.ConfCallback;

/**
 * The dialog of a call placed through the hub (the terminal-control page's call job).
 */
public class CallDialog extends Dialog {
    public CallDialog(Context context, ConfCallback confCallback, String number) {
        super(context);
    }

    public void startCall() {
    }
}
