/*
 * Narrows ActionDialog to the confirm-and-cancel arrangement by passing a null single text, which
 * keeps both buttons visible.
 */
package com.huawei.ideashare.dialog;

import android.app.Activity;

public class ChoiceDialog extends ActionDialog {
    public ChoiceDialog(Activity activity) {
        super(activity);
    }

    public void setMessages(String confirmText, String cancelText) {
        setMessages(confirmText, cancelText, null);
    }
}
