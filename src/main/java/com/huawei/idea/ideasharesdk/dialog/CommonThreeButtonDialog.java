/*
 * Builds a title-less, translucent three-button dialog whose message text and button actions are
 * supplied by the caller. The constructor inflates the layout, sizes the window from a width
 * dimension and a height dimension specific to this three-button variant, and caches the message
 * view and three button views. The setters then target those cached views. The buttons are
 * TextViews, and a click only calls the supplied listener, so a listener must dismiss the dialog
 * itself if it should close.
 */
package com.huawei.idea.ideasharesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.idea.ideasharesdk.R;

/**
 * Common dialog box with three buttons
 */
public class CommonThreeButtonDialog extends Dialog {
    private TextView commonThreeBtnDlgMsg;

    private TextView commonThreeBtnLeave;

    private TextView commonThreeBtnLeaveAndEnd;

    private final View mRootView;

    private TextView commonThreeBtnCancel;

    /**
     * default constructs of the CommonThreeButtonDialog class
     *
     * @param context context
     */
    public CommonThreeButtonDialog(@NonNull Context context) {
        super(context, R.style.DialogTranslucent);
        // The layout is inflated with a null parent, so its root layout parameters are dropped and
        // the size is given explicitly to setContentView below.
        mRootView = LayoutInflater.from(context).inflate(R.layout.common_three_btn_dialog_layout, null);
        // This has to run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dimension values are pixel floats, and the int casts truncate them.
        setContentView(mRootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_width),
                (int) context.getResources().getDimension(R.dimen.mirror_control_three_btn_dialog_height)));
        initViews();
    }

    private void initViews() {
        commonThreeBtnDlgMsg = mRootView.findViewById(R.id.common_three_btn_dlg_msg);
        commonThreeBtnLeave = mRootView.findViewById(R.id.common_three_btn_leave);
        commonThreeBtnLeaveAndEnd = mRootView.findViewById(R.id.common_three_btn_leave_and_end);
        commonThreeBtnCancel = mRootView.findViewById(R.id.common_three_btn_cancel);
    }

    private void setOnclickListener(View view, View.OnClickListener onClickListener) {
        // If the layout lacks the view, the request is skipped silently instead of throwing.
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * set dialog messages
     *
     * @param msg dialog messages
     */
    public void setDialogMessage(String msg) {
        if (commonThreeBtnDlgMsg == null) {
            return;
        }
        commonThreeBtnDlgMsg.setText(msg);
    }

    /**
     * set the listener of cancel button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setThreeBtnCancelListener(View.OnClickListener onClickListener) {
        setOnclickListener(commonThreeBtnCancel, onClickListener);
    }

    /**
     * set the listener of leave and end button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setThreeBtnLeaveAndEndListener(View.OnClickListener onClickListener) {
        setOnclickListener(commonThreeBtnLeaveAndEnd, onClickListener);
    }

    /**
     * set the listener of leave button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setThreeBtnLeaveListener(View.OnClickListener onClickListener) {
        setOnclickListener(commonThreeBtnLeave, onClickListener);
    }
}
