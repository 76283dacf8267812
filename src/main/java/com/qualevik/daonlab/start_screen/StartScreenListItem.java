/*
 * Holds one start-screen row, built from a ProjectSession by one of three factories that fix
 * whether the row is past, future or current. The constructor parses the session's scheduled and
 * calculated dates with the server date pattern. It derives availability from the calculated date
 * and the session's passed flag. The upload, help and enabled flags start at false, false and
 * true, and callers set them afterwards.
 */
package com.qualevik.daonlab.start_screen;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.tools.DateUtils;

import java.util.Date;

public class StartScreenListItem {
    public String projectTaskId;
    public String projectSessionId;
    public String itemName;
    /**
     * Scheduled date in epoch milliseconds; stays 0 when session.date cannot be parsed.
     */
    public long date;
    public boolean isCurrentTask;
    public boolean isFutureTask;
    public boolean isAvailableTask;

    public boolean isUploadTask = false;
    public boolean isHelpTask = false;
    public boolean isEnabled = true;

    private StartScreenListItem(String itemName,
                                ProjectSession session,
                                boolean isFuture,
                                boolean isCurrent) {
        projectSessionId = session.id;
        projectTaskId = session.projectTaskId;
        this.itemName = itemName;

        // Both dates use the same server pattern resource; the null checks below cover a parse
        // that yields null.
        Date scheduled = DateUtils.parseDateWithTSeparator(session.date, DaonLabApplication.getApplication().getString(R.string.server_date_pattern));
        Date calculated = DateUtils.parseDateWithTSeparator(session.calculatedDate, DaonLabApplication.getApplication().getString(R.string.server_date_pattern));
        Date now = new Date();
        isAvailableTask = false;
        // A session becomes available once its calculated date has passed and it is not yet
        // passed. If calculated is null, the session is not available.
        if(calculated != null && now.after(calculated) && !session.isPassed) {
            isAvailableTask = true;
        }

        // Without a parsed scheduled date the row keeps date 0.
        if(scheduled != null) {
            this.date = scheduled.getTime();
        }
        this.isCurrentTask = isCurrent;
        this.isFutureTask = isFuture;
        this.isUploadTask = false;
    }

    /**
     * The three factories differ only in the future and current flags: past is false and false,
     * future is true and false, current is false and true; none sets both.
     */
    public static StartScreenListItem getPassedProjectTaskItem(String itemName, ProjectSession session) {
        return new StartScreenListItem(itemName, session, false, false);
    }

    public static StartScreenListItem getFutureProjectTaskItem(String itemName, ProjectSession session) {
        return new StartScreenListItem(itemName, session, true, false);
    }

    public static StartScreenListItem getCurrentProjectTaskItem(String itemName, ProjectSession session) {
        return new StartScreenListItem(itemName, session, false, true);
    }
}
