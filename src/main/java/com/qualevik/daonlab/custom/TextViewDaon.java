/*
 * A TextView that loads its typeface from an asset path given by the TextDaon styleable attribute
 * when inflated from XML. Code can also set the font directly with setCustomFont.
 */
package com.qualevik.daonlab.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.qualevik.daonlab.R;

public class TextViewDaon extends TextView {

    private static final String TAG = "TextViewDaon";

    /**
     * Applies no custom font, because there are no attributes to read.
     */
    public TextViewDaon(Context context) {
        super(context);
    }

    public TextViewDaon(Context context, AttributeSet attrs){
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewDaon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray customFont = context.obtainStyledAttributes(attrs, R.styleable.TextDaon);
        // Index 0 is the first attribute of R.styleable.TextDaon. The string is read before
        // recycle, which returns the TypedArray to reuse.
        String font = customFont.getString(0);
        setCustomFont(context, font);
        customFont.recycle();
    }

    /**
     * Returns false, logs the error and leaves the current typeface when the asset cannot be
     * loaded; returns true once the typeface is applied.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
