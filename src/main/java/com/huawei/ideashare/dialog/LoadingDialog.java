/*
 * A bare Dialog with the context's default theme; no content view is set here.
 */
package com.huawei.ideashare.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A waiting dialog.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
