/*
 * Holds two insertion-ordered sets of edit text views, one per base type, each wrapped as
 * synchronized; iterating them still needs a lock on the set.
 */
package com.landalio.mobilesdk;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

final class EditTextRegistry {

    protected Set<BehavioAbstractEditText> editTexts;
    protected Set<BehavioAbstractAppCompatEditText> appCompatEditTexts;

    public EditTextRegistry() {
        editTexts = Collections.synchronizedSet(new LinkedHashSet<BehavioAbstractEditText>());
        appCompatEditTexts = Collections.synchronizedSet(new LinkedHashSet<BehavioAbstractAppCompatEditText>());
    }
}
