package com.brivano.android.mvc.conversation.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.background_startup.database.NotificationDao;

/**
 * Target of the message notification's action (NotificationCreator): clears the stored inbox
 * lines and removes the notification, so the next message starts a fresh inbox.
 */
public class NotificationActionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constants.NOTIFICATION_ACTION.equals(intent.getAction())) {
            new NotificationDao(this).deleteNotification();
            android.app.NotificationManager notificationManager =
                    (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NotificationManager.MESSAGE_NOTIFICATION_ID);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
