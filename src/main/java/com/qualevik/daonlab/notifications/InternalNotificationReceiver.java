/*
 * Shows a reminder when an alarm set by InternalNotifManager fires. onReceive reads the type extra
 * and displays the notification. For the recurring frequency type in self-directed mode, it asks
 * InternalNotifManager to schedule the next alarm, so only one alarm is pending at a time.
 */
package com.qualevik.daonlab.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.start_screen.StartScreenActivity;

/**
 * This class is the BroadCastReceiver for the alarm set by the
 * InternalNotifManager class
 *
 */

public class InternalNotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IntNotificationReceiver", "Broadcast notification received");

        //Check which kind of internal notification was received
        String action =intent.getExtras().getString(InternalNotifManager.INTERNAL_NOTIF_TYPE);
        // The mode is checked again here because it may have changed since the alarm was set; a
        // frequency alarm outside self-directed mode shows nothing and is not rescheduled.
        if("com.qualevik.daonlab.SELF_DIRECTED_MODE".contentEquals(SessionPreferences.getUserMode())
                && (action != null && action.contentEquals(InternalNotifManager.INTERNAL_NOTIF_FREQUENCY))){
            displayNotification(context);

            InternalNotifManager manager = new InternalNotifManager();
            // This makes the reminder recur: setInternalNotification cancels the current
            // PendingIntent and computes the next allowed hour; if it finds none (-1), the chain
            // ends.
            manager.setInternalNotification(context);
        } else if(action != null && action.contentEquals(InternalNotifManager.INTERNAL_NOTIF_NUMBER_PAUSE)){
            displayNotification(context);

        } else {
            Log.d("IntNotificationReceiver", "Internal notification are send only in SELF DIRECTED MODE");
        }
    }

    private void displayNotification(Context context){
        PendingIntent pendingIntent = null;
        // FLAG_IMMUTABLE is added only from API 23 (M), where the constant exists; FLAG_ONE_SHOT
        // lets the intent fire once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */,
                    new Intent(context, StartScreenActivity.class),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */,
                    new Intent(context, StartScreenActivity.class),
                    PendingIntent.FLAG_ONE_SHOT);
        }


        BitmapFactory.decodeResource(context.getResources(),
                R.drawable.daon_coll_app_icon);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.daon_coll_app_icon)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_msg))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is also used by DaonGcmListenerService, so a new internal or server notification
        // replaces whichever one is still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
