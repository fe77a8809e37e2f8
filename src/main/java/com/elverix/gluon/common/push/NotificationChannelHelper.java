/*
 * Produces the NotificationCompat.Builder that NotificationShower fills in. On Android O and later
 * it first registers a high-importance channel and binds the builder to it. On older versions the
 * builder has no channel. Any error along the way makes it return null.
 */
package com.elverix.gluon.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elverix.gluon.base.GluonApplication;

import java.lang.reflect.Field;

public final class NotificationChannelHelper {

    public static NotificationCompat.Builder createChannelBuilder() {
        try {
            Context context = GluonApplication.getAppContext();
            NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The fixed id means every call registers and targets the same channel.
                String channelId = "com.uc.gluon.channel.1";
                String channelName = "main";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    importance);
                try {
                    // 通过反射将重要性设为 IMPORTANCE_MAX，失败时退回 IMPORTANCE_HIGH
                    Field field = channel.getClass().getDeclaredField("mImportance");
                    field.setAccessible(true);
                    field.set(channel, NotificationManager.IMPORTANCE_MAX);
                } catch (Throwable e) {
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            return builder;
        } catch (Throwable e) {
            return null;
        }
    }
}
