/*
 * Posts one notification with the given title and text, using the builder from
 * NotificationChannelHelper; tapping it opens MainActivity. Any exception, a null builder
 * included, is printed and the notification is skipped.
 */
package com.elverix.gluon.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.feature.main.MainActivity;

public final class NotificationShower {

    public static void show(String title, String content) {
        try {
            Context context = GluonApplication.getAppContext();
            long currentTime = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = NotificationChannelHelper.createChannelBuilder();
            Intent intent = new Intent(context, MainActivity.class);
            // With both flags set, if MainActivity is already in the task, the activities above it
            // are cleared and the existing instance receives the intent through onNewIntent
            // instead of being recreated.
            intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pdIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder
                .setAutoCancel(true)
                .setWhen(currentTime)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pdIntent);
            Notification notification = builder.build();
            // The constant id -1 makes each call replace the notification posted before, so only
            // the latest push stays visible.
            notificationManager.notify(-1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
