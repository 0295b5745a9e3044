/*
 * Base activity that other screens extend to share dialog, toast, keyboard and click-throttle
 * helpers. Each dialog show method except showAlertDialog first calls dismissAllDialogs, so a new
 * dialog replaces any other managed one that was open. The method then creates its own dialog on
 * first use and reuses that instance on later calls. Toasts and view updates can be requested from
 * any thread because they are posted through runOnUiThread. onCreate must run before the toast
 * helpers because it sets activityContext; it also fixes the orientation and registers the
 * activity with ActivityRegistry, which onDestroy undoes.
 */
package com.huawei.ideashare.activitys;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.R;
import com.huawei.ideashare.dialog.AlertDialogBuilder;
import com.huawei.ideashare.dialog.ActionDialog;
import com.huawei.ideashare.dialog.ChoiceDialog;
import com.huawei.ideashare.dialog.CommonAlertDialog;
import com.huawei.ideashare.dialog.ConfirmDialog;
import com.huawei.ideashare.util.ActivityRegistry;
import com.huawei.ideashare.util.ClickThrottle;
import com.huawei.ideashare.util.CustomToast;
import com.huawei.ideashare.util.DisplayUtils;

public class IdeaShareBaseActivity extends FragmentActivity {
    /**
     * Set to this activity in onCreate; the toast helpers pass it to CustomToast, so they depend
     * on onCreate having run.
     */
    protected Context activityContext;
    /**
     * Each dialog field below is created on first use by its show method and kept for reuse; while
     * a field is still null, its dismiss method does nothing.
     */
    private ActionDialog actionDialog;
    private ActionDialog confirmDialog;
    private ProgressDialog progressDialog;
    private ActionDialog promptDialog;
    private Dialog progressBarDialog;
    private ChoiceDialog choiceDialog;
    private ConfirmDialog leaveDialog;
    private ConfirmDialog permissionDialog;
    private ActionDialog doubleButtonDialog;
    /**
     * Two independent throttles: 300 ms for isFastClick and 1000 ms for isClickWithinSecond, each
     * created lazily on its first call.
     */
    private ClickThrottle shortClickGuard;
    private ClickThrottle longClickGuard;
    /**
     * Kept so the previous toast can be cancelled before a new one is shown, which keeps toasts
     * from stacking up.
     */
    private CustomToast toast;
    private CustomToast toastWithGravity;
    /**
     * dismissAllDialogs does not close this dialog; only dismissAlertDialog does.
     */
    private CommonAlertDialog alertDialog = null;

    /**
     * Does nothing when there is no window token. HIDE_NOT_ALWAYS leaves the keyboard up if the
     * user opened it explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // True when the focused view is an EditText and the touch lies outside its bounds
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        // getLocationInWindow fills in the view's top-left corner in window coordinates; the right
        // and bottom edges are then derived from its width and height.
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        // The comparisons are strict, so a touch exactly on an edge counts as outside. For a view
        // with left 10 and width 100, only x from just above 10 to just below 110 is inside, and x
        // = 10 returns true.
        return !(event.getX() > left) || !(event.getX() < right)
            || !(event.getY() > top) || !(event.getY() < bottom);
    }

    /**
     * Cancels and drops any earlier toast before creating a fresh CustomToast, so rapid calls
     * replace each other rather than queue; each toast shows for 3000 ms. Must run on the UI
     * thread, so other threads should use showToastOnUiThread.
     */
    private void showToast(String toastText) {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
        toast = new CustomToast(activityContext);
        toast.setText(toastText);
        toast.show(3000L);
    }

    /**
     * Same replace-then-show pattern as showToast, but with its own field, so a positioned toast
     * and a plain toast can be visible at the same time.
     */
    private void showToastAt(String toastText, int gravity) {
        if (null != toastWithGravity) {
            toastWithGravity.cancel();
            toastWithGravity = null;
        }
        toastWithGravity = new CustomToast(activityContext);
        toastWithGravity.setText(toastText);
        toastWithGravity.setGravity(gravity);
        toastWithGravity.show(3000L);
    }

    /**
     * Reads the developer option that destroys activities as soon as the user leaves them. Returns
     * false below API 17, where the global setting is not read, and when the setting is absent,
     * because the default is 0.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAlwaysFinishActivities() {
        int alwaysFinishActivities = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinishActivities = Settings.Global
                .getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return alwaysFinishActivities == 1;
    }

    /**
     * Delegates to a lazily created ClickThrottle with a 1000 ms window; it shares no state with
     * isFastClick, so the two checks track clicks separately.
     */
    public boolean isClickWithinSecond() {
        if (longClickGuard == null) {
            longClickGuard = new ClickThrottle(1000);
        }
        return longClickGuard.isTooFast();
    }

    /**
     * Same as isClickWithinSecond, but with a 300 ms window on its own throttle.
     */
    public boolean isFastClick() {
        if (shortClickGuard == null) {
            shortClickGuard = new ClickThrottle(300);
        }
        return shortClickGuard.isTooFast();
    }

    /**
     * Posts the change through runOnUiThread so worker threads can call it. The change runs at
     * once on the UI thread and is queued from other threads, so the view may not have changed yet
     * when this returns. A null view is ignored.
     */
    protected void setViewEnabled(final View view, final boolean enabled) {
        if (view != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(enabled);
                }
            });
        }
    }

    /**
     * Same posting behaviour as setViewEnabled; a null TextView is ignored.
     */
    protected void setTextOnUi(TextView textView, String text) {
        if (textView != null) {
            runOnUiThread(() -> textView.setText(text));
        }
    }

    /**
     * Same posting behaviour as setViewEnabled, for visibility.
     */
    protected void setVisibilityOnUi(View view, int visibility) {
        if (null != view) {
            runOnUiThread(() -> view.setVisibility(visibility));
        }
    }

    /**
     * Single-button dialog: setMessages receives only its third argument, the button label, and
     * the listener is attached to that one button. The dialog is made non-cancelable, so the Back
     * key does not close it.
     */
    public ActionDialog showActionDialog(final String button, final String title,
                                         final View.OnClickListener listener) {
        dismissAllDialogs();
        if (actionDialog == null) {
            actionDialog = new ActionDialog(this);
        } else {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
        }
        actionDialog.setTitleText(title);
        actionDialog.setMessages(null, null, button);
        actionDialog.setSingleButtonListener(listener);
        if (!actionDialog.isShowing() && !this.isFinishing()) {
            actionDialog.show();
        }
        actionDialog.setCancelable(false);
        actionDialog.show();
        return actionDialog;
    }

    /**
     * Unlike the other dialogs, this one is cancelable and is not preceded by dismissAllDialogs.
     * When it is reused, its message and neutral button are replaced in place rather than rebuilt.
     */
    public CommonAlertDialog showAlertDialog(final String message, final String positiveText,
                                             DialogInterface.OnClickListener listener) {
        if (alertDialog == null) {
            alertDialog = new AlertDialogBuilder(this).setNeutralButton(positiveText, listener)
                .setMessage(message).create();
            alertDialog.setCancelable(true);
        } else {
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, positiveText, listener);
            // The button may not exist yet, so it is checked for null before its label is set
            // directly.
            Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btnPositive != null) {
                btnPositive.setText(positiveText);
            }
        }

        // Skips showing while the activity is finishing, so no window is attached to an activity
        // that is going away, and also skips it when the dialog is already visible.
        if (!isFinishing() && !alertDialog.isShowing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Two-button variant: the confirm and cancel labels fill the first two message slots, and the
     * single-button slot is null.
     */
    public ActionDialog showConfirmDialog(final String confirmText, final String cancelText,
                                          final String title,
                                          final View.OnClickListener confirmListener,
                                          final View.OnClickListener cancelListener) {
        dismissAllDialogs();
        if (confirmDialog == null) {
            confirmDialog = new ActionDialog(this);
        } else {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
        confirmDialog.setTitleText(title);
        confirmDialog.setMessages(confirmText, cancelText, null);
        confirmDialog.setConfirmListener(confirmListener);
        confirmDialog.setCancelListener(cancelListener);
        if (!confirmDialog.isShowing() && !this.isFinishing()) {
            confirmDialog.show();
        }
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Same layout as showActionDialog but held in a separate instance, so the two keep their own
     * titles and listeners.
     */
    public ActionDialog showPromptDialog(final String button, final String title,
                                         final View.OnClickListener listener) {
        dismissAllDialogs();
        if (promptDialog == null) {
            promptDialog = new ActionDialog(this);
        } else {
            if (promptDialog.isShowing()) {
                promptDialog.dismiss();
            }
        }
        promptDialog.setTitleText(title);
        promptDialog.setMessages(null, null, button);
        promptDialog.setSingleButtonListener(listener);
        if (!promptDialog.isShowing() && !this.isFinishing()) {
            promptDialog.show();
        }
        promptDialog.setCancelable(false);
        promptDialog.show();
        return promptDialog;
    }

    /**
     * The title is fixed to the leave-conference string and only the two listeners vary.
     * showTwoButtons switches the ConfirmDialog into two-button mode on every call.
     */
    public void showLeaveDialog(final View.OnClickListener confirmListener,
                                final View.OnClickListener cancelListener) {
        dismissAllDialogs();
        if (leaveDialog == null) {
            leaveDialog = new ConfirmDialog(this);
        } else {
            if (leaveDialog.isShowing()) {
                leaveDialog.dismiss();
            }
        }
        leaveDialog.showTwoButtons();
        leaveDialog.setTitleText(getString(R.string.ideashare_leave_conference));
        leaveDialog.setConfirmListener(confirmListener);
        leaveDialog.setCancelListener(cancelListener);
        if (!leaveDialog.isShowing() && !this.isFinishing()) {
            leaveDialog.show();
        }
        leaveDialog.setCancelable(false);
        leaveDialog.show();
    }

    /**
     * Same flow as showConfirmDialog, but uses ChoiceDialog, whose setMessages takes just the two
     * labels.
     */
    public void showChoiceDialog(final String confirmText, final String cancelText, final String title,
                                 final View.OnClickListener confirmListener,
                                 final View.OnClickListener cancelListener) {
        dismissAllDialogs();
        if (choiceDialog == null) {
            choiceDialog = new ChoiceDialog(this);
        } else {
            if (choiceDialog.isShowing()) {
                choiceDialog.dismiss();
            }
        }
        choiceDialog.setTitleText(title);
        choiceDialog.setMessages(confirmText, cancelText);
        choiceDialog.setConfirmListener(confirmListener);
        choiceDialog.setCancelListener(cancelListener);
        if (!choiceDialog.isShowing() && !this.isFinishing()) {
            choiceDialog.show();
        }
        choiceDialog.setCancelable(false);
        choiceDialog.show();
    }

    /**
     * The dialog is built and styled only on the first call; later calls re-show the stored
     * instance.
     */
    public void showProgressBar() {
        dismissAllDialogs();
        if (progressBarDialog == null) {
            progressBarDialog = new Dialog(this, R.style.DialogStyle);
            progressBarDialog.show();
            Window window = progressBarDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A light 10% dim behind the dialog, with the dialog itself fully opaque.
            attributes.dimAmount = 0.1f;
            attributes.alpha = 1.0f;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Puts the dialog's top at 36% of the screen height (1.8 / 5), measured from the top
            // because gravity is TOP. For example, a 2000 px tall screen gives y = 720 px.
            attributes.y = (int) (DisplayUtils.getScreenHeight() * 1.8 / 5);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            window.setAttributes(attributes);
            window.setContentView(R.layout.air_presence_progress_dialog);
            progressBarDialog.setCanceledOnTouchOutside(false);
            progressBarDialog.setCancelable(false);
        }
        // Checks isDestroyed as well as isFinishing, so show is never called on a destroyed
        // activity.
        if (!isDestroyed() && !this.isFinishing()) {
            if (!progressBarDialog.isShowing()) {
                progressBarDialog.show();
            }
        }
    }

    /**
     * Spinner ProgressDialog whose title and message are both set to the same text; it is made
     * non-cancelable when first created.
     */
    public void showProgressDialog(String message) {
        dismissAllDialogs();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog.setTitle(message);
        progressDialog.setMessage(message);

        if (!progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Entry point for background threads; the toast work itself in showToast must run on the UI
     * thread.
     */
    public void showToastOnUiThread(final String toastText) {
        runOnUiThread(() -> showToast(toastText));
    }

    public void showToastAtOnUiThread(final String toastText, final int gravity) {
        runOnUiThread(() -> showToastAt(toastText, gravity));
    }

    /**
     * Reuses ConfirmDialog in single-button mode with a fixed button label; the caller supplies
     * only the title and the confirm action.
     */
    public void showPermissionDialog(View.OnClickListener confirmListener, String title) {
        dismissAllDialogs();
        if (permissionDialog == null) {
            permissionDialog = new ConfirmDialog(this);
        } else {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
        permissionDialog.showSingleButton();
        permissionDialog.setTitleText(title);
        permissionDialog.setSingleButtonListener(confirmListener);
        permissionDialog.setButtonText(getString(R.string.sure_toopen_permission));
        if (!permissionDialog.isShowing() && !this.isFinishing()) {
            permissionDialog.show();
        }
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    /**
     * Same arguments and flow as showConfirmDialog, but uses its own instance, so the two dialogs
     * keep separate listeners.
     */
    public ActionDialog showDoubleButtonDialog(final String confirmText, final String cancelText,
                                               final String title,
                                               final View.OnClickListener confirmListener,
                                               final View.OnClickListener cancelListener) {
        dismissAllDialogs();
        if (doubleButtonDialog == null) {
            doubleButtonDialog = new ActionDialog(this);
        } else {
            if (doubleButtonDialog.isShowing()) {
                doubleButtonDialog.dismiss();
            }
        }
        doubleButtonDialog.setTitleText(title);
        doubleButtonDialog.setMessages(confirmText, cancelText, null);
        doubleButtonDialog.setConfirmListener(confirmListener);
        doubleButtonDialog.setCancelListener(cancelListener);
        if (!doubleButtonDialog.isShowing() && !this.isFinishing()) {
            doubleButtonDialog.show();
        }
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.show();
        return doubleButtonDialog;
    }

    /**
     * On each finger-down, hides the keyboard if the touch falls outside the focused EditText. The
     * event is always passed on to super, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, event)) {
                // view is non-null here because isTouchOutside returns false for null.
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // The slide-out animation is applied on every finish, including finishes called from
        // subclasses.
        super.finish();
        overridePendingTransition(R.anim.air_presence_in_from_left,
            R.anim.air_presence_out_to_right);
    }

    // Reset the configuration to defaults so system settings such as font scale do not affect layouts
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A new default Configuration is applied on every call, so any changes made elsewhere to
        // the shared Resources configuration are overwritten.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned right after super.onCreate, before subclasses set content or show toasts.
        // Tablets leave the orientation to the system, while other devices are locked to portrait.
        activityContext = this;
        if (DisplayUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with removeActivity in onDestroy.
        ActivityRegistry.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    public void dismissChoiceDialog() {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    public void dismissActionDialog() {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Unlike the other dismiss helpers, this one also checks that the dialog is showing and that
     * the activity is not finishing.
     */
    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing() && !isFinishing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Closes every managed dialog except alertDialog. Each helper tolerates a dialog that was
     * never created, so this can be called at any time.
     */
    public void dismissAllDialogs() {
        dismissProgressDialog();
        dismissActionDialog();
        dismissChoiceDialog();
        dismissLeaveDialog();
        dismissDoubleButtonDialog();
        dismissConfirmDialog();
        dismissPromptDialog();
        dismissProgressBar();
        dismissPermissionDialog();
    }

    public void dismissLeaveDialog() {
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
    }

    public void dismissProgressBar() {
        if (progressBarDialog != null) {
            // Logs the showing state at error level on every call, even when nothing is dismissed.
            Logger.e("progressBarDialog isShowing" + progressBarDialog.isShowing());
            if (progressBarDialog.isShowing()) {
                progressBarDialog.dismiss();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDoubleButtonDialog() {
        if (doubleButtonDialog != null) {
            doubleButtonDialog.dismiss();
        }
    }

    public void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    public void dismissPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }
}
