/*
 * Records key events like the base watcher, but passes a running count of completed key presses in
 * place of each typed character code, so the stored events hold sequence numbers rather than text.
 * reset clears the count along with the base state, so numbering restarts at 0.
 */
package com.landalio.mobilesdk;

import android.view.KeyEvent;

import com.landalio.mobilesdk.utils.Statistics;

final class AnonymousEditTextWatcher extends BaseEditTextWatcher {

    private int keyPressCount = 0;

    protected AnonymousEditTextWatcher(String key) {
        super(key);
        this.tag = "BehavioAnonymousEditTextWatcher";
    }

    @Override
    protected final void recordKeyEvent(int eventType, int charCode, long eventTime, double pressure,
                                        Statistics sensorStatsA, Statistics sensorStatsB,
                                        Statistics sensorStatsC, Statistics sensorStatsD,
                                        Statistics sensorStatsE, Statistics sensorStatsF) {
        // the typed character is replaced by the running key press count
        super.recordKeyEvent(eventType, keyPressCount,eventTime, pressure, sensorStatsA, sensorStatsB, sensorStatsC, sensorStatsD, sensorStatsE, sensorStatsF);
        // The count advances only after the up event is recorded, so the down and up of one
        // keystroke share a number: the first press records 0 twice, then the count becomes 1, and
        // the base pair-timing check still matches.
        if (eventType == KeyEvent.ACTION_UP) {
            keyPressCount++;
        }
    }

    @Override
    protected final void reset() {
        super.reset();
        keyPressCount = 0;
    }

    @Override
    protected final String getTag() {
        return tag;
    }
}
