/*
 * Concrete AppCompatEditText field whose keystrokes are tracked by an AnonymousEditTextWatcher;
 * getTrackerType reports the fixed code "fa".
 */
package com.landalio.mobilesdk;

import android.content.Context;
import android.util.AttributeSet;

public class BehavioAnonymousAppCompatEditText extends BehavioAbstractAppCompatEditText {

    public BehavioAnonymousAppCompatEditText(Context context) {
        super(context);
    }

    public BehavioAnonymousAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehavioAnonymousAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // com.landalio.mobilesdk.BehavioAbstractAppCompatEditText
    protected final void createTracker() {
        // Called from the base constructor, so getFieldName() still returns "defaultFieldName"
        // here; setFieldName later passes the real name to this tracker.
        this.tracker = new AnonymousEditTextWatcher(getFieldName());
    }

    @Override // com.landalio.mobilesdk.BehavioAbstractAppCompatEditText
    protected final String getTrackerType() {
        return "fa";
    }

}
