/*
 * Shows a modal tip with a message and two buttons, and forwards button taps to a caller-supplied
 * callback. The constructor only stores the three strings. onCreate inflates the layout and then
 * initViews binds those strings to the views and attaches click listeners. The listeners read the
 * callback field at click time, so setOnDialogClickCallback may be called before or after the
 * dialog is shown. The listeners never dismiss the dialog themselves; closing it is left to the
 * callback.
 */
package com.huawei.idea.ideasharesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.idea.ideasharesdk.R;
import com.huawei.idea.ideasharesdk.utils.LogUtil;

/**
 * A common tip dialog
 */
public final class CommonTipDialog extends Dialog {
    private static final String TAG = "CommonTipDialog";

    private Button btnCancel;

    private Button btnConfirm;

    private OnDialogClickCallback onDialogClickCallback;

    private String msgCancel;

    private String msgConfirm;

    private String msgContent;

    private TextView tvContent;

    /**
     * default constructs of the CommonTipDialog class
     *
     * @param context   Context
     * @param msgText   string
     * @param leftBtn   string
     * @param rightBtn  string
     */
    public CommonTipDialog(Context context, String msgText, String leftBtn, String rightBtn) {
        // The dialog is created with the translucent theme; the texts are only kept here because
        // the views do not exist until onCreate inflates the layout.
        super(context, R.style.DialogTranslucent);
        msgContent = msgText;
        msgCancel = leftBtn;
        msgConfirm = rightBtn;
    }

    /**
     * Must run after setContentView, since findViewById returns views only from the inflated
     * layout; called earlier, the lookups would fail.
     */
    private void initViews() {
        tvContent = findViewById(R.id.tv_content);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        tvContent.setText(msgContent);
        btnConfirm.setText(msgConfirm);
        btnCancel.setText(msgCancel);
        // With no callback set, a tap does nothing: no log line and no dismissal.
        btnCancel.setOnClickListener(view -> {
            if (onDialogClickCallback != null) {
                LogUtil.info(TAG, "onCancel");
                onDialogClickCallback.onCancel();
            }
        });
        btnConfirm.setOnClickListener(view -> {
            if (onDialogClickCallback != null) {
                LogUtil.info(TAG, "onConfirm");
                onDialogClickCallback.onConfirm();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_req_tip);
        initViews();
    }

    /**
     * set dialog click callback
     *
     * @param onDialogClickCallback OnDialogClickCallback
     */
    public void setOnDialogClickCallback(OnDialogClickCallback onDialogClickCallback) {
        this.onDialogClickCallback = onDialogClickCallback;
    }

    /**
     * an interface callback
     */
    public interface OnDialogClickCallback {
        /**
         * cancel dialog callback
         */
        void onCancel();

        /**
         * confirm dialog callback
         */
        void onConfirm();
    }
}
