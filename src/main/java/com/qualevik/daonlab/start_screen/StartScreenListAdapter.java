/*
 * Feeds a RecyclerView of start-screen task rows from a list of StartScreenListItem.
 * getItemViewType maps each item's help, upload and current flags to one of six view types, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then sets the row's text,
 * background icon, text colour, date and help text from the same flags. The list is held by
 * reference, and a click on a current, non-help row is handed to the supplied listener.
 */
package com.qualevik.daonlab.start_screen;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StartScreenListAdapter extends RecyclerView.Adapter<StartScreenListAdapter.ViewHolder> {
    private List<StartScreenListItem> mList;
    private StartScreenListItemClickListener mOnItemClickListener;
    /**
     * Built once in the constructor. It turns each current row's epoch-millisecond date into text.
     */
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the six
     * values must stay distinct for each layout to be chosen.
     */
    private int TYPE_CURRENT_TASK_ITEM = 1;
    private int TYPE_SIMPLE_TASK_ITEM = 2;
    private int TYPE_UPLOAD_TASK_ITEM = 3;
    private int TYPE_CURRENT_TASK_HELP_ITEM = 4;
    private int TYPE_SIMPLE_TASK_HELP_ITEM = 5;
    private int TYPE_UPLOAD_TASK_HELP_ITEM = 6;

    private Context mContext;
    private View mNoTasksAvailable;
    private Handler mHandler;

    public StartScreenListAdapter(Context context,
                                  List<StartScreenListItem> list,
                                  StartScreenListItemClickListener listener,
                                  View noTasksAvailableView,
                                  Handler handler) {
        mContext = context;
        mList = list;
        mOnItemClickListener = listener;

        // The pattern comes from a string resource; month and day names follow the locale of the
        // context's current configuration.
        Locale locale = context.getResources().getConfiguration().locale;
        String pattern = DaonLabApplication.getApplication().getString(R.string.start_screen_date_pattern);
        mSimpleDateFormat = new SimpleDateFormat(pattern, locale);
        mNoTasksAvailable = noTasksAvailableView;

        mHandler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 1 to 6, and getItemViewType never returns one.
        View view = null;

        if(viewType == TYPE_CURRENT_TASK_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_current_task_item, parent, false);
        } else if (viewType == TYPE_SIMPLE_TASK_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_not_current_task_item, parent, false);
        } else if (viewType == TYPE_UPLOAD_TASK_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_upload_task_item, parent, false);
        } else if(viewType == TYPE_CURRENT_TASK_HELP_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_current_task_help_item, parent, false);
        } else if (viewType == TYPE_SIMPLE_TASK_HELP_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_not_current_task_help_item, parent, false);
        } else if (viewType == TYPE_UPLOAD_TASK_HELP_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_screen_upload_task_help_item, parent, false);
            // In the upload help layout the progress bar is hidden and the circle image shown once
            // at creation, so binding does not need to touch them.
            view.findViewById(R.id.uploadProgressBar1).setVisibility(View.GONE);
            view.findViewById(R.id.uploadCircleImage).setVisibility(View.VISIBLE);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final StartScreenListItem item = mList.get(position);
        // Defaults kept when no branch below picks another value: the locked-future icon and
        // orange text.
        int icon = R.drawable.task_icon_future_lock;
        int color = R.color.daon_orange;

        // Hidden on every bind and shown again only in the current, non-help branch, so a reused
        // holder does not keep an earlier row's date.
        holder.date.setVisibility(View.GONE);

        if(!item.isHelpTask) {
            if(item.isCurrentTask) {
                // Only current, non-help rows get a click listener; other non-help rows clear it.
                holder.itemName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener == null) {
                            return;
                        }
                        mOnItemClickListener.onListItemClick(item);
                    }
                });
                checkCurrentDateByDate(item.date);
                holder.itemName.setText(item.itemName);
                // item.date is epoch milliseconds; StartScreenListItem leaves it at 0 when the
                // scheduled date could not be parsed, which formats as the epoch start in the
                // device time zone.
                holder.date.setText(mSimpleDateFormat.format(new Date(item.date)));
                // Both labels follow isEnabled, which StartScreenListItem sets to true by default.
                holder.date.setEnabled(item.isEnabled);
                holder.itemName.setEnabled(item.isEnabled);
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.itemName.setOnClickListener(null);
                holder.itemName.setText(item.itemName);
            // The name is set first and blanked only for locked rows, so the lock icon shows with
            // no text. Example: future and not available gives the lock icon, empty text and
            // orange; future and available gives the available icon and orange; past gives the
            // past icon and white.
            if(item.isFutureTask && !item.isAvailableTask) {
                    icon = R.drawable.task_icon_future_lock;
                    holder.itemName.setText("");
                } else if(item.isFutureTask && item.isAvailableTask) {
                    icon = R.drawable.task_icon_future_available;
                    color = R.color.daon_orange;
                } else if(!item.isFutureTask) {
                    icon = R.drawable.task_icon_past;
                    color = R.color.text_white_color;
                }

                holder.itemName.setBackgroundResource(icon);
                holder.itemName.setTextColor(Utils.getColor(color));
            }
        } else {
            // Current help rows are not bound here; only past and future help rows get an icon,
            // colour and help text.
            if(!item.isCurrentTask) {
                holder.itemName.setText(item.itemName);

                // Starts as the next-item text; the branches below replace it except for a future,
                // available, non-upload item.
                String helpDescription = mContext.getString(R.string.help_next_item);

                // A future, unavailable item lands here even when it is an upload. Otherwise, for
                // example, a future upload gives the available icon, the next-item text and
                // orange; a past upload gives the past icon, the upload text and white; any other
                // past item gives the complete text.
                if(item.isFutureTask && !item.isAvailableTask) {
                    icon = R.drawable.task_icon_future_lock;
                    helpDescription = mContext.getString(R.string.help_upcoming_item);
                    holder.itemName.setText("");
                } else if((!item.isFutureTask || item.isUploadTask)){
                    if(item.isFutureTask && item.isUploadTask) {
                        icon = R.drawable.task_icon_future_available;
                        helpDescription = mContext.getString(R.string.help_next_item);
                    } else if(!item.isFutureTask && item.isUploadTask) {
                        icon = R.drawable.task_icon_past;
                        helpDescription = mContext.getString(R.string.help_upload_item);
                        color = R.color.text_white_color;
                    } else if(!item.isFutureTask) {
                        icon = R.drawable.task_icon_past;
                        helpDescription = mContext.getString(R.string.help_complete_item);
                        color = R.color.text_white_color;
                    }

                } else {
                    // Future, available, non-upload help rows use the available icon with the
                    // next-item text set above.
                    icon = R.drawable.task_icon_future_available;
                }

                holder.itemName.setBackgroundResource(icon);
                holder.itemName.setTextColor(Utils.getColor(color));
                holder.help.setText(helpDescription);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry; the adapter adds no header or extra rows.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Upload is tested before current, so an item that is both gets an upload layout. Example:
        // help true, upload false, current false returns 5, the not-current help layout.
        if(!mList.get(position).isHelpTask) {
            if(mList.get(position).isUploadTask) {
                return TYPE_UPLOAD_TASK_ITEM;
            } else if(!mList.get(position).isCurrentTask) {
                return TYPE_SIMPLE_TASK_ITEM;
            } else {
                return TYPE_CURRENT_TASK_ITEM;
            }
        } else {
            if(mList.get(position).isUploadTask) {
                return TYPE_UPLOAD_TASK_HELP_ITEM;
            } else if(!mList.get(position).isCurrentTask) {
                return TYPE_SIMPLE_TASK_HELP_ITEM;
            } else {
                return TYPE_CURRENT_TASK_HELP_ITEM;
            }
        }
    }

    /**
     * Only swaps the reference; the caller must call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    public void setList(List<StartScreenListItem> list) {
        mList = list;
    }

    /**
     * Returns the list the adapter reads from, so the caller's changes to it show after a notify
     * call.
     */
    public List<StartScreenListItem> getList() {
        return mList;
    }

    /**
     * Each label is looked up by id once per inflated row; a layout without one of the ids leaves
     * that field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView itemName;
        TextView date;
        TextView help;

        public ViewHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.itemName);
            date = (TextView) itemView.findViewById(R.id.date);
            help = (TextView) itemView.findViewById(R.id.helpDescription);
        }
    }

    private void checkCurrentDateByDate(long date) {
        Date currentDate = new Date();
        Date scheduledDate = new Date(date);
    }
}
