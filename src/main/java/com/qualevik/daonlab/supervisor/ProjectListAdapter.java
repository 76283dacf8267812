/*
 * Shows projects in a RecyclerView, one row per project, ordered by name without regard to case.
 * The list is sorted in place in both the constructor and setList, so the caller's list object is
 * reordered too. A row click hands its Project to the listener, and getItemPosition finds a row by
 * exact name so the caller can scroll to it.
 */
package com.qualevik.daonlab.supervisor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.project.Project;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ViewHolder> {
    private List<Project> mList;
    private ListItemClickListener mOnItemClickListener;

    public ProjectListAdapter(List<Project> list, ListItemClickListener listener) {
        mList = list;
        sortList(mList);
        mOnItemClickListener = listener;
    }

    /**
     * Sorts in place, ignoring case: "beta", "Alpha", "gamma" becomes "Alpha", "beta", "gamma".
     * Null and empty lists are left untouched.
     */
    private void sortList(List<Project> list) {
        if(list == null || list.isEmpty()) {
            return;
        }

        Collections.sort(list, new Comparator<Project>() {
            @Override
            public int compare(Project o1, Project o2) {
                return o1.projectName.compareToIgnoreCase(o2.projectName);
            }
        });
    }

    public void setList(List<Project> list) {
        mList = list;
        sortList(mList);
    }

    /**
     * Linear scan for an exact, case-sensitive name. Returns the first match, or 0 when nothing
     * matches or the list is empty, so an unknown name scrolls to the top.
     */
    public int getItemPosition(String projectName) {
        for(int i=0; i < mList.size(); i++) {
            if(mList.get(i).projectName.contentEquals(projectName)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_details_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Project item = mList.get(position);

        // A fresh listener is set on every bind, capturing this row's project, so a recycled row
        // reports its current item.
        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                mOnItemClickListener.onListProjectItemClick(item);
            }
        });

        holder.mItemName.setText(item.projectName);
    }

    @Override
    public int getItemCount() {
        return mList.size();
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

            // In this shared row layout the checkbox and icon are hidden, leaving only the name.
            itemCheckBox.setVisibility(View.GONE);
            itemIcon.setVisibility(View.GONE);
        }
    }
}
