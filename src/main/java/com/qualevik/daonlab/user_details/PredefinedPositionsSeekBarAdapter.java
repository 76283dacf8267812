/*
 * Turns a SeekBar into a selector over a fixed set of labelled positions. The labels are the
 * TextView children of a container, and positionsNames supplies the value for each index. The
 * bar's range is split into equal integer steps, and each progress change is snapped to a step,
 * which also updates the highlighted label and the stored index. setPositionByName moves the bar
 * programmatically, and getSelectedPositionStringValue returns the name at the stored index.
 */
package com.qualevik.daonlab.user_details;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The container needs at least two TextView children; with one, the step size below divides by
 * zero.
 */
public class PredefinedPositionsSeekBarAdapter implements SeekBar.OnSeekBarChangeListener {
    private Context mContext;
    private SeekBar mSeekBar;
    private int mPositionsAmount;
    private int mMaxProgress;
    private int mStepSize;
    /**
     * Only TextView children, in layout order; index i here matches index i in mPositionsNames.
     */
    private List<TextView> mTextViewsList;

    private List<String> mPositionsNames;

    private int selectedTextColor = R.color.user_details_seek_bar_selected_text_color;
    private int unselectedTextColor = R.color.user_details_seek_bar_unselected_text_color;

    private int mCurrentSelectedItemPosition = -1;

    public PredefinedPositionsSeekBarAdapter(Context context, int maxProgress, SeekBar seekBar,
                                             LinearLayout textViewContainer, List<String> positionsNames) {
        mContext = context;
        mTextViewsList = getChildrenListFromContainer(textViewContainer);
        mPositionsNames = positionsNames;

        mPositionsAmount = mTextViewsList.size();
        mMaxProgress = maxProgress;
        // Integer division: a max of 100 with 5 labels gives a step of 25; with 4 labels it gives
        // 33.
        mStepSize = mMaxProgress / (mPositionsAmount - 1);

        mSeekBar = seekBar;

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(mMaxProgress);

        // Setting progress fires onProgressChanged, which snaps, highlights and sets the index of
        // the middle position.
        int middleProgress = Math.round(mMaxProgress / 2);
        mSeekBar.setProgress(middleProgress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress / mStepSize is integer division and truncates before Math.round sees it. With a
        // step of 25, progress 74 gives index 2, which snaps to 50.
        int selectedItemPosition = Math.round(progress / mStepSize);

        mCurrentSelectedItemPosition = selectedItemPosition;

        progress = mStepSize * selectedItemPosition;
        setSelectedText(selectedItemPosition);

        // The nested setProgress fires this callback again with the snapped value. That value maps
        // back to the same index, so the position settles.
        seekBar.setProgress(progress);
    }

    /**
     * Colours every label and switches the typeface only for labels with text, so empty labels
     * keep their typeface.
     */
    private void setSelectedText(int selectedItemPosition) {
        for (int i = 0; i < mTextViewsList.size(); i++) {
            TextView textView = mTextViewsList.get(i);

            if (i == selectedItemPosition) {
                textView.setTextColor(ContextCompat.getColor(mContext, selectedTextColor));

                if (!textView.getText().toString().isEmpty()) {
                    textView.setTypeface(null, Typeface.BOLD);
                }

                continue;
            }

            textView.setTextColor(ContextCompat.getColor(mContext, unselectedTextColor));

            if (!textView.getText().toString().isEmpty()) {
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private List<TextView> getChildrenListFromContainer(LinearLayout textViewContainer) {
        List<TextView> resultList = new ArrayList<>();

        for (int i = 0; i < textViewContainer.getChildCount(); i++) {
            View view = textViewContainer.getChildAt(i);

            if (view instanceof TextView) {
                resultList.add((TextView) view);
            }
        }

        return resultList;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setPositionByName(String posName) {
        if (posName == null || posName.isEmpty()) {
            return;
        }

        int index = mPositionsNames.indexOf(posName);

        if (index == -1) {
            return;
        }

        // The index is set first, then onProgressChanged recomputes it from the progress set here.
        mCurrentSelectedItemPosition = index;
        mSeekBar.setProgress(mStepSize * mCurrentSelectedItemPosition);
    }

    /**
     * Throws if the stored index is outside mPositionsNames.
     */
    public String getSelectedPositionStringValue() {
        return mPositionsNames.get(mCurrentSelectedItemPosition);
    }
}
