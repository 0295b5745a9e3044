/*
 * Collects a message and a neutral button's text and listener, then builds a CommonAlertDialog
 * from them in create. The setters return the builder so calls can be chained. Any value not set
 * stays null and is passed on as null.
 */
package com.huawei.ideashare.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a {@link CommonAlertDialog} with a message and a neutral button.
 */
public class AlertDialogBuilder {
    private final Context context;

    private String message;

    private String neutralText;

    private DialogInterface.OnClickListener neutralListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    public CommonAlertDialog create() {
        // Each create call builds a new dialog from the same stored values.
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
        return dialog;
    }
}
