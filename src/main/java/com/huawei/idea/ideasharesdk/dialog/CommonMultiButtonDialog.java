package com.huawei.idea.ideasharesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.idea.ideasharesdk.R;

/**
 * common multi button dialog collections
 */
public class CommonMultiButtonDialog extends Dialog {
    private Button commonMultiBtnDialogCancel;

    private Button commonMultiBtnDialogLeave;

    private TextView commonMultiBtnDialogMsg;

    private final View mRootView;

    /**
     * default constructs of the CommonMultiButtonDialog class
     *
     * @param context context
     */
    public CommonMultiButtonDialog(@NonNull Context context) {
        // Unlike CommonDialog, this dialog stays cancelable, so the back key or an outside touch
        // can close it without either listener running.
        super(context, R.style.DialogTranslucent);
        // Inflated with no parent, so the size comes only from the params given to setContentView.
        mRootView = LayoutInflater.from(context).inflate(R.layout.common_multi_btn_dialog_layout, null);
        // This must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same width and height dimensions as CommonDialog.
        setContentView(mRootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_width),
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_height)));
        initViews();
    }

    private void initViews() {
        commonMultiBtnDialogMsg = mRootView.findViewById(R.id.common_multi_btn_dialog_msg);
        commonMultiBtnDialogCancel = mRootView.findViewById(R.id.common_multi_btn_dialog_cancel);
        commonMultiBtnDialogLeave = mRootView.findViewById(R.id.common_multi_btn_dialog_leave);
    }

    /**
     * A view missing from the layout is skipped. A null listener clears the current one.
     */
    private void setOnclickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * used to set the prompt on the cancellation button of the pop-up window
     *
     * @param cancelTxt string
     */
    public void setBtnCancelTxt(String cancelTxt) {
        if (commonMultiBtnDialogCancel == null || cancelTxt == null) {
            return;
        }
        commonMultiBtnDialogCancel.setText(cancelTxt);
    }

    /**
     * used to set the prompt on the pop-up leave button
     *
     * @param leaveTxt string
     */
    public void setBtnConfirmTxt(String leaveTxt) {
        // Despite its name, this sets the leave button's text. A null text keeps the current
        // label.
        if (commonMultiBtnDialogLeave == null || leaveTxt == null) {
            return;
        }
        commonMultiBtnDialogLeave.setText(leaveTxt);
    }

    /**
     * used to set the click event of the cancellation button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setCancelBtnListener(View.OnClickListener onClickListener) {
        setOnclickListener(commonMultiBtnDialogCancel, onClickListener);
    }

    /**
     * used to set the click event of the leave button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setConfirmBtnListener(View.OnClickListener onClickListener) {
        // Binds the leave button, the same one setBtnConfirmTxt labels.
        setOnclickListener(commonMultiBtnDialogLeave, onClickListener);
    }

    /**
     * used to set the prompt content displayed in the pop-up window
     *
     * @param msg text
     */
    public void setDialogMessage(String msg) {
        // A null message is not filtered here and is passed on to setText.
        if (commonMultiBtnDialogMsg == null) {
            return;
        }
        commonMultiBtnDialogMsg.setText(msg);
    }
}
