/*
 * An editable buffer that never keeps earlier text: any insertion replaces the whole content with
 * the new text, and any pure deletion leaves the single placeholder character.
 */
package com.qualevik.daonlab.custom;

import android.text.SpannableStringBuilder;

public class DaonEditable extends SpannableStringBuilder {
    DaonEditable(CharSequence source) {
        super(source);
    }

    public static CharSequence ONE_UNPROCESSED_CHARACTER = "/";

    /**
     * Example: with the buffer "/", committing "ab" gives "ab", and then deleting one character
     * gives "/". An empty replace of an empty range falls through unchanged.
     */
    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        if((tbend > tbstart)) {
            super.replace(0, length(), "", 0, 0);
            return super.replace(0, 0, tb, tbstart, tbend);
        } else if(end > start) {
            super.replace(0, length(), "", 0, 0);
            return super.replace(0, 0, ONE_UNPROCESSED_CHARACTER, 0, 1);
        }
        return super.replace(start, end, tb, tbstart, tbend);
    }
}
