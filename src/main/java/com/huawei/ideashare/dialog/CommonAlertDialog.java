/*
 * A plain AlertDialog under its own type, built with the context's default alert theme;
 * AlertDialogBuilder creates it.
 */
package com.huawei.ideashare.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class CommonAlertDialog extends AlertDialog {
    public CommonAlertDialog(Context context) {
        super(context);
    }
}
