/*
 * Builds notifications that clear themselves when tapped, and cancels them by id through the
 * system NotificationManager.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class NotificationHelper {
    public static final String CHANNEL_ID = "vaccine";

    /**
     * The id must match the one given to notify, or nothing is removed.
     */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static Notification createNotification(Context context, PendingIntent intent, String text, String title,
                                                  String bottomText, int icon, boolean showSound, boolean sound) {
        Notification.Builder b;
        // Android O and later require a channel. The channel is created on every call; creating
        // one with an existing id only updates its name, which is set to the title here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL_ID);
        } else {
            b = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when the user taps it, and the tap fires the
        // content intent.
        b.setContentIntent(intent).setContentText(text).setContentTitle(title).setSubText(bottomText)
                .setSmallIcon(icon).setAutoCancel(true);
        // The default sound is added only when showSound and sound are both true.
        if (showSound && sound) b.setDefaults(Notification.DEFAULT_SOUND);
        return b.build();
    }
}
