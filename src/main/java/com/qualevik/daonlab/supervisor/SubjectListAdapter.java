/*
 * Shows the subjects that match a search text in a RecyclerView. The full list, sorted in place by
 * first plus last name without regard to case, is kept in mList. Rows, counts and clicks all use
 * mListFiltered, which starts empty. The Filter from getFilter builds a new list from mList in its
 * filtering step, then publishes it into mListFiltered and refreshes every row; setFilteredList
 * sets that list directly.
 */
package com.qualevik.daonlab.supervisor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.subject.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.ViewHolder> implements Filterable {
    private List<Subject> mList;
    /**
     * Starts empty, so no rows show until a filter runs or setFilteredList is called.
     */
    private List<Subject> mListFiltered = new ArrayList<>();
    private ListItemClickListener mOnItemClickListener;

    private int TYPE_SUBJECT_ITEM = 1;
    private int TYPE_SEARCH_ITEM = 2;

    public SubjectListAdapter(List<Subject> list, ListItemClickListener listener) {
        mList = list;
        sortList(mList);
        mOnItemClickListener = listener;
    }

    public void setList(List<Subject> list) {
        // Sorts the caller's list in place before keeping it; mListFiltered is not recomputed
        // until the filter runs again.
        sortList(list);
        mList = list;
    }

    public void setFilteredList(List<Subject> listFiltered) {
        mListFiltered = listFiltered;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Subject item = mListFiltered.get(position);

        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                mOnItemClickListener.onListSubjectItemClick(item);
            }
        });

        // Shown as first name, a space, then last name; through String.format a null part prints
        // as "null".
        holder.mItemName.setText(String.format("%s %s", item.firstName, item.lastName));
    }

    @Override
    public int getItemCount() {
        return mListFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports the search type, but onCreateViewHolder inflates the same layout for
        // both types.
        return position == 0 ? TYPE_SEARCH_ITEM : TYPE_SUBJECT_ITEM;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Subject> filter = new ArrayList<>();
                // Both the constraint and each name are lower-cased, so matching ignores case.
                String searchText = String.format("%s", constraint).toLowerCase();

                for(Subject subject : mList) {
                    // An empty search matches nothing, while "@all" matches every subject.
                    // Example: "ann" matches "Anna Berg" and "Joanne Lee" through "anna berg" and
                    // "joanne lee"; "anna b" also matches because the space is part of the
                    // searched text.
                    if((String.format("%s %s", subject.firstName, subject.lastName).toLowerCase().contains(searchText) && !searchText.isEmpty())
                            || searchText.contentEquals("@all")) {
                        filter.add(subject);
                    }
                }

                results.values = filter;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores a List of Subject; results
                // keep mList's sorted order.
                mListFiltered = (List<Subject>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void sortList(List<Subject> list) {
        if(list == null || list.isEmpty()) {
            return;
        }

        Collections.sort(list, new Comparator<Subject>() {
            @Override
            public int compare(Subject o1, Subject o2) {
                // The names are joined without a space, so "Ann Lee" sorts by the key "AnnLee".
                return (o1.firstName + o1.lastName).compareToIgnoreCase((o2.firstName + o2.lastName));
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextViewDaon mItemName;
        ImageView itemIcon;
        CheckBox itemCheckBox;
        View itemRow;

        public ViewHolder(View itemView) {
            super(itemView);

            itemRow = itemView.findViewById(R.id.userDetailRow);
            mItemName = itemView.findViewById(R.id.userDetailText);
            itemIcon = itemView.findViewById(R.id.userDetailIcon);
            itemCheckBox = itemView.findViewById(R.id.userDetailCB);

            // This is the same row layout as the project list, with the checkbox and icon hidden.
            itemCheckBox.setVisibility(View.GONE);
            itemIcon.setVisibility(View.GONE);
        }
    }
}
