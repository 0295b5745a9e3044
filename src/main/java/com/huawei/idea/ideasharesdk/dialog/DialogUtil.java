/*
 * Static factories each create one dialog type, fill in its message or picture and any button
 * texts, attach the given click listeners, show it at once and return the showing dialog to the
 * caller.
 */
package com.huawei.idea.ideasharesdk.dialog;

import android.content.Context;
import android.view.View;

/**
 * builds and shows the dialogs of the mirror control screen
 */
public class DialogUtil {
    /**
     * The picture dialog takes a resource id for its picture and has only a confirm listener.
     */
    public static WithPictureDialog withPictureDialog(Context context, int pictureResId, String prompt,
            View.OnClickListener okListener) {
        WithPictureDialog dialog = new WithPictureDialog(context);
        dialog.setWithPictureDialogPicture(pictureResId);
        dialog.setWithPicturePrompt(prompt);
        dialog.setConfirmBtnListener(okListener);
        dialog.show();
        return dialog;
    }

    /**
     * Texts and listeners are passed separately, with cancel before confirm in both pairs.
     */
    public static CommonMultiButtonDialog showMultiBtnDialog(Context context, String msg, String cancelTxt,
            String confirmTxt, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        CommonMultiButtonDialog dialog = new CommonMultiButtonDialog(context);
        dialog.setDialogMessage(msg);
        dialog.setBtnCancelTxt(cancelTxt);
        dialog.setBtnConfirmTxt(confirmTxt);
        dialog.setCancelBtnListener(cancelListener);
        dialog.setConfirmBtnListener(confirmListener);
        dialog.show();
        return dialog;
    }

    /**
     * The three-button form sets no button texts here, only the leave, leave-and-end and cancel
     * listeners.
     */
    public static CommonThreeButtonDialog showThreeBtnDialog(Context context, String msg,
            View.OnClickListener leaveListener, View.OnClickListener leaveAndEndListener,
            View.OnClickListener cancelListener) {
        CommonThreeButtonDialog dialog = new CommonThreeButtonDialog(context);
        dialog.setDialogMessage(msg);
        dialog.setThreeBtnLeaveListener(leaveListener);
        dialog.setThreeBtnLeaveAndEndListener(leaveAndEndListener);
        dialog.setThreeBtnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * The single-button form takes one label and one listener from the caller.
     */
    public static CommonDialog showSingleBtnDialog(Context context, String msg, String btnTxt,
            View.OnClickListener okListener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogMessage(msg);
        dialog.setBtnTxt(btnTxt);
        dialog.setConfirmBtnListener(okListener);
        dialog.show();
        return dialog;
    }
}
