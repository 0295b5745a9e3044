/*
 * Shows the number being called, and in startCall asks the engine's camera event sink to dial it
 * through the hub. Back presses and outside taps cannot dismiss the dialog. Its cancel button only
 * tells the ConfCallback, and nothing here closes the dialog.
 */
package com.huawei.ideashare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.huawei.ideashare.R;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.listener.ConfCallback;

/**
 * Places a call through the hub and shows it while it is dialled; cancel asks the caller whether to stop.
 */
public class CallDialog extends Dialog {
    private final ConfCallback confCallback;

    private final String number;

    public CallDialog(Context context, ConfCallback confCallback, String number) {
        super(context, R.style.DialogStyle);
        this.confCallback = confCallback;
        this.number = number;
        setContentView(R.layout.air_presence_calling_dialog);
        TextView numberView = findViewById(R.id.air_presence_calling_number);
        numberView.setText(context.getString(R.string.air_presence_calling, number));
        findViewById(R.id.air_presence_calling_cancel).setOnClickListener(v -> confCallback.onCancelCall());
        setCancelable(false);
    }

    public void startCall() {
        show();
        // The dialog is shown before dialling so the user sees it at once. AppConfig's
        // cameraEventSink must already be set.
        AppConfig.getInstance().cameraEventSink.callNumber(number);
    }
}
