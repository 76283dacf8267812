/*
 * Records events through the base watcher unchanged, keeping real character codes; only the log
 * tag differs.
 */
package com.landalio.mobilesdk;

final class BehavioEditTextWatcher extends BaseEditTextWatcher {

    protected BehavioEditTextWatcher(String key) {
        super(key);
        this.tag = "BehavioEditTextWatcher";
    }

    @Override
    protected final String getTag() {
        return tag;
    }
}
