/*
 * Inflates the floating dialog layout into itself and routes its buttons and outside touches to
 * FloatWindowHelper. Cancel, and any touch outside the dialog box, hide the float window and
 * dismiss the dialog with the caller's listener. Confirm hides the window, forwards onConfirm to
 * that listener, then calls confirmFloatDialog. The dialog's declared width and height are
 * published through static fields.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ideashare.R;
import com.huawei.ideashare.callback.FloatDialogListener;
import com.huawei.ideashare.util.FloatWindowHelper;

public class AirFloatDialogView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, FloatDialogListener {
    public static int dialogWidth;
    public static int dialogHeight;
    private View contentView;
    private View dialogView;
    private TextView confirmButton;
    private TextView cancelButton;
    private FloatDialogListener listener = null;

    public AirFloatDialogView(Context context, FloatDialogListener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.air_presence_float_dialog, this);
        contentView.setOnTouchListener(this);
        dialogView = contentView.findViewById(R.id.air_presence_float_dialog);
        setupViews();
    }

    private void setupViews() {
        // The values come straight from the inflated layout params, so they are whatever the XML
        // declares. Every new instance overwrites the shared statics.
        dialogWidth = dialogView.getLayoutParams().width;
        dialogHeight = dialogView.getLayoutParams().height;
        confirmButton = (TextView)contentView.findViewById(R.id.air_presence_float_dialog_btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (TextView)contentView.findViewById(R.id.air_presence_float_dialog_btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onConfirm() {
        // The listener may be null; confirm then only hides the window and confirms through the
        // helper.
        if (this.listener != null) {
            this.listener.onConfirm();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.air_presence_float_dialog_btn_cancel:
                FloatWindowHelper.hideFloatWindow(this.getContext());
                FloatWindowHelper.dismissFloatDialog(this.getContext(), this.listener);
                break;
            case R.id.air_presence_float_dialog_btn_confirm:
                FloatWindowHelper.hideFloatWindow(this.getContext());
                // The listener is notified after the window is hidden and before the helper's
                // confirm step.
                this.onConfirm();
                FloatWindowHelper.confirmFloatDialog();
        }

    }

    // A touch outside the dialog area dismisses it
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        Rect rect = new Rect();
        dialogView.getGlobalVisibleRect(rect);
        if (!rect.contains(x, y)) {
            FloatWindowHelper.hideFloatWindow(this.getContext());
            FloatWindowHelper.dismissFloatDialog(this.getContext(), this.listener);
        }

        // Returns false so the event is not consumed and other handlers still receive it.
        return false;
    }
}
