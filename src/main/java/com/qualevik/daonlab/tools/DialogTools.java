/*
 * Builds AlertDialogs with a title, message and buttons. Any null button listener is replaced by
 * one that simply dismisses. The dialogs are created but not shown, so callers must call show().
 */
package com.qualevik.daonlab.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogTools {

    public static Dialog createConfirmDialog(Context context, String title, String msg, String positive, DialogInterface.OnClickListener listener, boolean isCancelable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title)
                .setMessage(msg)
                .setCancelable(isCancelable);
        // Without a listener, the positive button just closes the dialog.
        if(listener == null){
            alertBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertBuilder.setPositiveButton(positive, listener);
        }
        return alertBuilder.create();
    }

    public static Dialog createDialog(Context context, String title, String msg, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title)
                .setMessage(msg)
                .setCancelable(isCancelable);
        // A single dismiss-only listener serves whichever button has no listener of its own.
        DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        alertBuilder.setPositiveButton(positive, positiveListener == null ? defaultListener : positiveListener);
        alertBuilder.setNegativeButton(negative, negativeListener == null ? defaultListener : negativeListener);
        return alertBuilder.create();
    }
}
