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
 * common dialog collections
 */
public class CommonDialog extends Dialog {
    private Button confirmBtn;

    private final View mRootView;

    private TextView messageTxt;

    /**
     * default constructs of the CommonDialog class
     *
     * @param context Context
     */
    public CommonDialog(@NonNull Context context) {
        // Translucent style with the title bar removed; the content size is set explicitly below.
        super(context, R.style.DialogTranslucent);
        // Inflated with no parent, so the layout root's own size attributes are dropped and the
        // params passed to setContentView decide the size.
        mRootView = LayoutInflater.from(context).inflate(R.layout.ideashare_common_dialog_layout, null);
        // This must run before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getDimension returns pixels as a float, and the cast truncates toward zero.
        setContentView(mRootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_width),
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_height)));
        initViews();
        // The back key and outside touches do not close this dialog, so code must dismiss it, for
        // example from the confirm listener.
        setCancelable(false);
    }

    private void initViews() {
        messageTxt = mRootView.findViewById(R.id.ideashare_common_dialog_msg);
        confirmBtn = mRootView.findViewById(R.id.ideashare_common_dialog_btn_confirm);
    }

    /**
     * A view the layout did not provide is ignored. A null listener removes any earlier one.
     */
    private void setOnclickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * used to set the prompt on the pop-up button
     *
     * @param buttonTxt string
     */
    public void setBtnTxt(String buttonTxt) {
        // A null text keeps whatever the button already shows.
        if (confirmBtn == null || buttonTxt == null) {
            return;
        }
        confirmBtn.setText(buttonTxt);
    }

    /**
     * used to set the click event of the confirmation button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setConfirmBtnListener(View.OnClickListener onClickListener) {
        setOnclickListener(confirmBtn, onClickListener);
    }

    /**
     * used to set the prompt content displayed in the pop-up window
     *
     * @param msg text
     */
    public void setDialogMessage(String msg) {
        if (messageTxt == null) {
            return;
        }
        // Unlike setBtnTxt, a null message is not filtered and is passed on to setText.
        messageTxt.setText(msg);
    }
}
