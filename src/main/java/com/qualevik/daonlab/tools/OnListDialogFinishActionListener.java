/*
 * Callback through which ListDialogFragment hands back the chosen or typed string.
 */
package com.qualevik.daonlab.tools;

public interface OnListDialogFinishActionListener {
    void onSelectedData(String data);
}
