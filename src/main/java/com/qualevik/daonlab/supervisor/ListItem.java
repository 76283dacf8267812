/*
 * Pairs an id with a display name, both readable only within this package.
 */
package com.qualevik.daonlab.supervisor;

public class ListItem {
    String mItemId;
    String mItemName;

    public ListItem(String id, String name) {
        mItemId = id;
        mItemName = name;
    }
}
