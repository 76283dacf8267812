/*
 * An input connection that gives the input method a DaonEditable whose content is never empty, and
 * turns single-character backspaces into DEL key events so the target view sees them as keys.
 */
package com.qualevik.daonlab.custom;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class DaonInputConnection extends BaseInputConnection {

    public DaonInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    private Editable editable = null;

    /**
     * Created lazily with the placeholder and the cursor after it. If the buffer was emptied, the
     * placeholder is restored, so the input method always has one character it can delete.
     */
    @Override
    public Editable getEditable() {
        if(editable == null) {
            editable = new DaonEditable(DaonEditable.ONE_UNPROCESSED_CHARACTER);
            Selection.setSelection(editable, 1);
        } else if (editable.length() == 0) {
            editable.append(DaonEditable.ONE_UNPROCESSED_CHARACTER);
            Selection.setSelection(editable, 1);
        }
        return editable;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Sends a DEL key down and then up; because of &&, the up event is skipped if sending the
        // down event fails.
        if (beforeLength == 1 && afterLength == 0) {
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
