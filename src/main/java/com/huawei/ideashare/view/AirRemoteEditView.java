/*
 * Edit field that wraps the keyboard's input connection. onCreateInputConnection puts the
 * framework connection inside DeleteKeyConnection. When an input method deletes exactly one
 * character before the cursor, the wrapper turns that into key events that key listeners can
 * observe. Every other deletion passes straight through.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class AirRemoteEditView extends AppCompatEditText {
    public AirRemoteEditView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing true makes the wrapper mutable, so its target connection can be replaced later
        // through setTarget.
        return new DeleteKeyConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public AirRemoteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirRemoteEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private class DeleteKeyConnection extends InputConnectionWrapper {
        DeleteKeyConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        // A single-character backspace is sent as DEL key down/up events
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Any other span, for example (2, 0) or (0, 1), goes to the wrapped connection
            // unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // Because && short-circuits, the up event is sent only if the down event returned
                // true, and the method returns false if either send fails.
                return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }
}
