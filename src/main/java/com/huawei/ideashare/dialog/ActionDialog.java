/*
 * Shows a styled dialog from a fixed layout with a title and one of two button arrangements:
 * confirm plus cancel, or a single button. The constructor looks up all the views and starts with
 * two buttons. setMessages picks the arrangement from which texts are given, and the show methods
 * switch it directly. The dialog attaches no click handling itself, so each button does nothing
 * until its listener is set.
 */
package com.huawei.ideashare.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ideashare.R;

/**
 * A dialog with a title and either a confirm and a cancel button or a single button.
 */
public class ActionDialog extends Dialog {
    private final TextView titleView;

    private final Button confirmButton;

    private final Button cancelButton;

    private final Button singleButton;

    public ActionDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        setContentView(R.layout.air_presence_action_dialog);
        titleView = findViewById(R.id.air_presence_dialog_title);
        confirmButton = findViewById(R.id.air_presence_dialog_confirm);
        cancelButton = findViewById(R.id.air_presence_dialog_cancel);
        singleButton = findViewById(R.id.air_presence_dialog_single);
        // Two buttons stay the default until setMessages or showSingleButton changes it.
        showTwoButtons();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Texts of the confirm and cancel buttons, or of the single button when it is given.
     */
    public void setMessages(String confirmText, String cancelText, String singleText) {
        // A non-null single text wins: the confirm and cancel texts are ignored and only one
        // button shows. Example: ("OK", "No", "Close") shows just Close.
        if (singleText != null) {
            singleButton.setText(singleText);
            showSingleButton();
            return;
        }
        // A null confirm or cancel text leaves that button's current text in place instead of
        // clearing it.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        showTwoButtons();
    }

    public void showTwoButtons() {
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
    }

    public void showSingleButton() {
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the text; unlike setMessages, it does not switch to the single-button layout.
     */
    public void setButtonText(String text) {
        singleButton.setText(text);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        singleButton.setOnClickListener(listener);
    }
}
