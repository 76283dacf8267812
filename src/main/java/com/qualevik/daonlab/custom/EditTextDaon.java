package com.qualevik.daonlab.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText whose keyboard input goes through DaonInputConnection, so every typed character and
 * every backspace reaches the view as key events. The cursor can be pinned to the end of the text.
 */
public class EditTextDaon extends EditText {

    private boolean mCursorMoveDisabled = false;

    public EditTextDaon(Context context) {
        super(context);
    }

    public EditTextDaon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDaon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Called only so the platform fills outAttrs with this field's input type and IME options;
        // the connection it returns is dropped.
        super.onCreateInputConnection(outAttrs);
        return new DaonInputConnection(this, false);
    }

    /**
     * Keeps the cursor at the end of the text from now on.
     */
    public void disableCursorMove() {
        mCursorMoveDisabled = true;
        // Moves the cursor now, because onSelectionChanged only reacts to later moves.
        setSelection(length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The setSelection below calls back here with both ends at length(). That call passes on
        // to super, so there is no loop.
        if (mCursorMoveDisabled && (selStart != length() || selEnd != length())) {
            setSelection(length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
