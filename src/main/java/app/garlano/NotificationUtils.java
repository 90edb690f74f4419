/*
 * Builds the ongoing notification that the service shows while in the foreground. It registers the
 * channel first, at IMPORTANCE_NONE with private lock-screen visibility, and then builds a
 * minimum-priority service-category notification that uses the given message as its title.
 */
package app.garlano;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

public class NotificationUtils {
    public Notification startMyOwnForeground(Context context, CharSequence message) {
        String NOTIFICATION_CHANNEL_ID = "app.renrelin";
        // NotificationChannel requires API 26. The caller shown reaches this only behind its
        // SDK_INT >= O check.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "FK Background Service", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not fail, so every service start can
        // repeat this call.
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        return notification;
    }
}
