/*
 * Callback through which StartScreenListAdapter reports a click on a row.
 */
package com.qualevik.daonlab.start_screen;

public interface StartScreenListItemClickListener {
    void onListItemClick(StartScreenListItem listItem);
}
