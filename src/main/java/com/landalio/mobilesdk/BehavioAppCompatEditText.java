/*
 * Concrete AppCompatEditText field tracked by a BehavioEditTextWatcher, reporting tracker type
 * "f".
 */
package com.landalio.mobilesdk;

import android.content.Context;
import android.util.AttributeSet;

public class BehavioAppCompatEditText extends BehavioAbstractAppCompatEditText {

    public BehavioAppCompatEditText(Context context) {
        super(context);
    }

    public BehavioAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehavioAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // com.landalio.mobilesdk.BehavioAbstractAppCompatEditText
    protected final void createTracker() {
        // Invoked during the base constructor, when getFieldName() is still "defaultFieldName";
        // setFieldName afterwards updates the watcher's key through setKey.
        this.tracker = new BehavioEditTextWatcher(getFieldName());
    }

    @Override // com.landalio.mobilesdk.BehavioAbstractAppCompatEditText
    protected final String getTrackerType() {
        return "f";
    }

}
