/*
 * Callback contract for hosts that show and hide a progress indicator.
 */
package com.qualevik.daonlab.tools;

public interface OnProgressShowListener {
    int MESSAGE_LAYOUT_APPEARANCE_DELAY_TIME = 1000;

    void showProgress(int resId);

    void hideProgress();
}
