/*
 * Backs a single-choice list of strings. Tapping a row stores its text and position, then redraws
 * the list so only that row uses the selected colour. getSelectedString reports the choice.
 */
package com.qualevik.daonlab.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.R;

import java.util.List;

public class ListDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;
    private String mSelectedString;
    /**
     * -1 means no row is selected, so every row starts black.
     */
    private final int NONE_POSITION = -1;
    private int currentSelectedItemPosition = NONE_POSITION;

    public ListDialogAdapter(Context context, List<String> list){
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Rows are inflated once and then reused with their holder stored in the tag, which avoids
        // repeated findViewById calls.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.list_dialog_item, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String s = mData.get(position);
        holder.text.setText(s);
        // The click listener is set again on every bind, so a recycled row always reports its
        // current position.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedString = mData.get(position);
                currentSelectedItemPosition = position;
                // A full redraw is needed so the previously selected row goes back to black.
                notifyDataSetChanged();
            }
        });
        checkItemSelection(position, holder);
        return rowView;
    }

    private void checkItemSelection(int position, ViewHolder holder) {
        int color = position == currentSelectedItemPosition ? R.color.list_dialog_selected_item_text_color : android.R.color.black;

        holder.text.setTextColor(ContextCompat.getColor(mContext, color));
    }

    class ViewHolder {
        TextView text;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Null until a row has been tapped.
     */
    public String getSelectedString() {
        return mSelectedString;
    }
}
