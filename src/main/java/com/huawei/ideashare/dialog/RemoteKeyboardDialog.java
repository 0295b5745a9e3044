package com.huawei.ideashare.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.huawei.ideashare.R;
import com.huawei.ideashare.listener.InputTextListener;

/**
 * Pop-up keyboard for the remote's text box: shows the text box's content and hands the edited text back.
 */
public class RemoteKeyboardDialog extends DialogFragment {
    private final InputTextListener inputTextListener;

    private String inputContent = "";

    private EditText inputEdit;

    public RemoteKeyboardDialog(Context context, InputTextListener inputTextListener) {
        this.inputTextListener = inputTextListener;
    }

    // the system re-creates a shown dialog with its page; the text box it fills is not there then
    public RemoteKeyboardDialog() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system re-creates this dialog with no listener, so it would have nowhere to send its
        // text; it closes itself before any view is built.
        if (inputTextListener == null) {
            dismiss();
        }
    }

    /**
     * The text is kept in inputContent so that text set before onCreateView runs is still shown.
     * Once the box exists, the text is written straight into it.
     */
    public void setInputContent(String content) {
        inputContent = content;
        if (inputEdit != null) {
            inputEdit.setText(content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.air_presence_remote_keyboard_dialog, container, false);
        inputEdit = view.findViewById(R.id.air_presence_remote_keyboard_dialog_edit);
        // A box re-created after dismiss starts from the last content set, not from what was typed
        // and never confirmed.
        inputEdit.setText(inputContent);
        view.findViewById(R.id.air_presence_remote_keyboard_dialog_confirm).setOnClickListener(v -> {
            inputTextListener.setInputText(inputEdit.getText().toString());
            dismiss();
        });
        return view;
    }
}
