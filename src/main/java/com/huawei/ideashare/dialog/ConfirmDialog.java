/*
 * ActionDialog under its own type with no added behaviour; it starts with two buttons.
 */
package com.huawei.ideashare.dialog;

import android.app.Activity;

public class ConfirmDialog extends ActionDialog {
    public ConfirmDialog(Activity activity) {
        super(activity);
    }
}
