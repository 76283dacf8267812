package com.qualevik.daonlab.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Shows each received push message as a notification that opens the start screen.
 */
public class DaonGcmListenerService extends GcmListenerService {

    private static final String TAG = "DaonGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     *               For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        // Null when the payload has no "message" key; the notification is then shown with no
        // content text.
        String message = bundle.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "message: " + message);

        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param messageText GCM message received.
     */
    private void sendNotification(String messageText) {


        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_ONE_SHOT alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    new Intent(this, StartScreenActivity.class),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    new Intent(this, StartScreenActivity.class),
                    PendingIntent.FLAG_ONE_SHOT);
        }

        // The decoded bitmap is discarded; only the small icon set below is used.
        BitmapFactory.decodeResource(getResources(),
                R.drawable.daon_coll_app_icon);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.daon_coll_app_icon)
                .setContentTitle("DaonLab message")
                .setContentText(messageText)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


}
