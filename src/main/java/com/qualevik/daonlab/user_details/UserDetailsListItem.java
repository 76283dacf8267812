/*
 * Mutable row data for UserDetailsListAdapter; the adapter updates mChecked in place when a row is
 * tapped.
 */
package com.qualevik.daonlab.user_details;

public class UserDetailsListItem {
    /**
     * -1 means no icon.
     */
    public int mIcon = -1;
    public String mText;
    public boolean mChecked;

    public UserDetailsListItem(String text, boolean checked) {
        mText = text;
        mChecked = checked;
    }

    public UserDetailsListItem(int icon, String text, boolean checked) {
        mIcon = icon;
        mText = text;
        mChecked = checked;
    }
}
