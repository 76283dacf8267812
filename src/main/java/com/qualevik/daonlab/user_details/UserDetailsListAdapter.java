/*
 * Shows user-detail options in a RecyclerView as rows with an optional icon, a disabled checkbox
 * and localised text. Tapping a row first reports the item to the listener. It then makes that
 * item's text the only checked entry in the list and refreshes every row. The checked state lives
 * in the shared UserDetailsListItem objects, so the caller's list is changed in place.
 */
package com.qualevik.daonlab.user_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.tools.Utils;

import java.util.List;

public class UserDetailsListAdapter extends RecyclerView.Adapter<UserDetailsListAdapter.ViewHolder> {
    private List<UserDetailsListItem> mList;

    private UserDetailsListItemClickListener mOnItemClickListener;

    public UserDetailsListAdapter(List<UserDetailsListItem> list, UserDetailsListItemClickListener listener) {
        mList = list;
        this.mOnItemClickListener = listener;
    }

    @Override
    public UserDetailsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.user_details_item, parent, false);

        UserDetailsListAdapter.ViewHolder viewHolder = new UserDetailsListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserDetailsListAdapter.ViewHolder holder, int position) {
        UserDetailsListItem item = mList.get(position);

        holder.itemCheckBox.setChecked(item.mChecked);

        // An icon value of -1 means no icon; the view is hidden so it takes no space.
        if (item.mIcon != -1) {
            holder.itemIcon.setVisibility(View.VISIBLE);
            holder.itemIcon.setImageResource(item.mIcon);
        } else {
            holder.itemIcon.setVisibility(View.GONE);
        }

        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap changes nothing, not even the check marks.
                if (mOnItemClickListener == null) {
                    return;
                }

                mOnItemClickListener.onListItemClick(item);

                // Matching is by text, so all items sharing the clicked item's text end up
                // checked.
                for (UserDetailsListItem it : mList) {
                    it.mChecked = false;

                    if (!it.mText.equals(item.mText)) {
                        continue;
                    }

                    it.mChecked = true;
                }

                UserDetailsListAdapter.this.notifyDataSetChanged();
            }
        });

        // The raw text is an enum key; Utils turns it into localised text for display.
        holder.itemText.setText(Utils.getEnumLocalText(item.mText));
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    /**
     * No refresh is triggered here.
     */
    public void setList(List<UserDetailsListItem> list) {
        mList = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemRow;
        ImageView itemIcon;
        CheckBox itemCheckBox;
        TextViewDaon itemText;

        public ViewHolder(View itemView) {
            super(itemView);

            itemRow = itemView.findViewById(R.id.userDetailRow);
            itemText = (TextViewDaon) itemView.findViewById(R.id.userDetailText);
            itemIcon = (ImageView) itemView.findViewById(R.id.userDetailIcon);
            itemCheckBox = (CheckBox) itemView.findViewById(R.id.userDetailCB);
            // Disabled so only the row click, through the adapter, changes the check state.
            itemCheckBox.setEnabled(false);
        }
    }
}
