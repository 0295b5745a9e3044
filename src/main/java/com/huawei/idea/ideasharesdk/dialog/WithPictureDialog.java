package com.huawei.idea.ideasharesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.idea.ideasharesdk.R;

/**
 * dialog with a picture
 */
public class WithPictureDialog extends Dialog {
    private final View mRootView;

    private Button withPictureSetOk;

    private ImageView withPictureDialogPicture;

    private TextView withPicturePrompt;

    /**
     * default constructs of the WithPictureDialog  class
     *
     * @param context context
     */
    public WithPictureDialog(@NonNull Context context) {
        super(context, R.style.DialogTranslucent);
        mRootView = LayoutInflater.from(context).inflate(R.layout.with_picture_dialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mRootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.ideashare_mirror_control_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        withPictureSetOk = findViewById(R.id.with_picture_set_ok);
        withPictureDialogPicture = findViewById(R.id.with_picture_dialog_picture);
        withPicturePrompt = findViewById(R.id.with_picture_prompt);
    }

    private void setOnclickListener(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(onClickListener);
    }

    /**
     * used to set the click event of the confirmation button
     *
     * @param onClickListener View.OnClickListener
     */
    public void setConfirmBtnListener(View.OnClickListener onClickListener) {
        setOnclickListener(withPictureSetOk, onClickListener);
    }

    /**
     * used to set the picture displayed by the dialog box
     *
     * @param resId drawable resource id
     */
    public void setWithPictureDialogPicture(int resId) {
        if (withPictureDialogPicture == null) {
            return;
        }

        withPictureDialogPicture.setImageResource(resId);
    }

    /**
     * used to set the prompt content displayed by the dialog box
     *
     * @param prompt text
     */
    public void setWithPicturePrompt(String prompt) {
        if (withPicturePrompt == null) {
            return;
        }

        withPicturePrompt.setText(prompt);
    }
}
