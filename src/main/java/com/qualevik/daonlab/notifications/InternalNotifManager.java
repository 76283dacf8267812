package com.qualevik.daonlab.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project_task.TaskFrequency;
import com.qualevik.daonlab.model.project_task.TaskFrequencyTableDefinition;
import com.qualevik.daonlab.tools.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Class to manage the internal notification from the DaOn app.
 *
 * Currently two kind of notification are manages :
 * - Self-directed mode notification
 * - Pause for number track
 *
 * Be careful this manager class set it own PendingIntent and will replace
 * an existing previous one.
 *
 */

public class InternalNotifManager {

    private static final String TAG = "InternalNotifManager";

    public static final String INTERNAL_NOTIF_TYPE = "INTERNAL_NOTIF_TYPE";

    public static final String INTERNAL_NOTIF_FREQUENCY = "INTERNAL_NOTIF_FREQUENCY";
    public static final String INTERNAL_NOTIF_NUMBER_PAUSE = "INTERNAL_NOTIF_NUMBER_PAUSE";


    /**
     * Request code shared by the cancel and set paths; both must also use the same intent action
     * so they match one PendingIntent.
     */
    private static final int INTERNAL_NOTIF_ID = 10001;

    /**
     * Set an internal notification based on the time of the next available
     * session of the same task frequency as the previous session.
     * If the start mode is not Self-directed mode this method does not set any notification.
     */
    public void setInternalNotification(Context context){
        String userStartMode = SessionPreferences.getUserMode();
        // contentEquals on the literal avoids a crash if the stored mode is null, but throws if it
        // is null here.
        if("com.qualevik.daonlab.SELF_DIRECTED_MODE".contentEquals(userStartMode)){
            // Clears any pending alarm first, so only one internal alarm exists at a time.
            cancelInternalNotification(context);

            long nextNotifTime = getTimeOfNextNotif();
            // -1 means no task frequency was found, so no alarm is scheduled.
            if(nextNotifTime != -1) {
                setNextNotification(context, nextNotifTime, INTERNAL_NOTIF_FREQUENCY);
                Log.d(TAG, "Internal notification set for : " + new Date(nextNotifTime).toString());
            }
        }

    }

    /**
     * Cancel the notification from the daonlab internal app
     */
    public void cancelInternalNotification(Context context){
        Log.d(TAG, "cancelInternalNotification");

        Intent intent = new Intent(context, InternalNotificationReceiver.class);
        intent.setAction("com.qualevik.daonlab.NOTIF_INTENT");


        // Intent matching ignores extras, so this finds the alarm set by setNextNotification
        // whatever its type.
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, INTERNAL_NOTIF_ID,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        } else {
            pendingIntent = PendingIntent.getBroadcast(context, INTERNAL_NOTIF_ID,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // Cancelling the PendingIntent itself stops it matching later lookups.
        pendingIntent.cancel();
    }

    /**
     * Set a pause for number track that wil be active until the given time
     */
    public void setNextNumberedPauseNotif(Context context, long finalTime){


        // A final time already past is ignored and any existing alarm is kept.
        if(new Date().getTime() < finalTime){
            cancelInternalNotification(context);
            setNextNotification(context, finalTime, INTERNAL_NOTIF_NUMBER_PAUSE);
        }
    }

    /** Set notification
     *
     * @param context
     * @param notifTime
     * @param notifAction
     */
    public void setNextNotification(Context context, long notifTime, String notifAction){

        Intent intent = new Intent(context, InternalNotificationReceiver.class);
        intent.putExtra(INTERNAL_NOTIF_TYPE, notifAction);
        intent.setAction("com.qualevik.daonlab.NOTIF_INTENT");


        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, INTERNAL_NOTIF_ID,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        } else {
            pendingIntent = PendingIntent.getBroadcast(context, INTERNAL_NOTIF_ID,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP fires at wall-clock time and wakes the device; on newer platforms delivery
        // may be deferred.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifTime, pendingIntent);
    }


    /**
     * Get the time of the next available session, or -1 if there is no task frequency
     */
    private long getTimeOfNextNotif(){

        long timeOfNextSession = -1;

        String projectTaskFrequeceId = SessionPreferences.getLastSessionFreq();

        DaonLabApplication daonLabApplication = DaonLabApplication.getApplication();
        Context context = daonLabApplication.getApplicationContext();

        DBDriver dbDriver = new DBDriver(context);

        // Returns null for an unknown or absent id, which yields -1.
        TaskFrequency taskFrequency = (TaskFrequency) dbDriver.getModelEntityById(new TaskFrequencyTableDefinition(), projectTaskFrequeceId);
        if(taskFrequency != null){

            boolean nextNotificationCalculated = false;
            Date nextNotifDate = new Date();
            // Loops until a matching day and hour is found; if workingDays or hours is empty it
            // never ends.
            while(!nextNotificationCalculated){

                //Check if the day is an allowed day
                if(taskFrequency.workingDays.contains(DateUtils.getDayOfWeek(nextNotifDate))){

                    // Hours are sorted as strings, so they must be zero-padded, like "09:00"
                    // before "14:00", for the first later one to be the earliest.
                    Collections.sort(taskFrequency.hours);
                    Iterator<String> iterator = taskFrequency.hours.iterator();
                    while(iterator.hasNext()){
                        String currentHours = iterator.next();

                        Date candidateDate = DateUtils.setCustomHourOfDay(nextNotifDate, currentHours);


                        //The first hour later than the reference date is the next notif
                        if(candidateDate.getTime() > nextNotifDate.getTime()){
                            nextNotificationCalculated = true;
                            timeOfNextSession = candidateDate.getTime();
                            Log.d(TAG, "Next possible time for notification : " + candidateDate.toString());
                            break;
                        }
                    }
                }

                if(!nextNotificationCalculated){
                    //If we arrive here that means that there is not correct time left on the current day
                    nextNotifDate = DateUtils.setCustomHourOfDay(nextNotifDate, 24);
                }
            }


        }

        return timeOfNextSession;
    }
}
