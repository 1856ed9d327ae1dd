/*
 * Wraps the platform notification service to show incoming one-to-one and group chat messages
 * under one fixed id. Each update formats a line and uses the message's server timestamp as a
 * dedupe key in NotificationDao. It stores the line, then rebuilds the whole notification through
 * NotificationCreator and posts it, so each post replaces the previous one and lists every stored
 * line.
 */
package com.brivano.android.mvc.conversation.notification;

import android.app.Notification;
import android.content.Context;

import com.brivano.android.mvc.background_startup.database.NotificationDao;
import com.brivano.android.mvc.conversation.data_model.Message;

public class NotificationManager {
    /**
     * Both chat kinds share this id, so at most one message notification is shown at a time.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 2;
    private Context context;
    NotificationCreator notificationCreator;
    private final android.app.NotificationManager notificationManager;


    public NotificationManager(Context context) {
        this.context=context;
        this.notificationCreator=new NotificationCreator();
        this.notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }



    public void updateNotification(Message message, String cUid, String senderName) {
        NotificationDao notificationDao=new NotificationDao(context);

        // senderName is trimmed, giving "name: text"; a null text yields "name: null", and a null
        // senderName throws.
        String notificationMessage= senderName.trim()+": "+message.getMessage();

        // Only a server timestamp not yet stored is posted, so a repeat delivery of the same
        // message changes nothing.
        if(!notificationDao.isExist(message.getServer_timestamp())){
            notificationDao.insertNotification(notificationMessage,0, message.getServer_timestamp());
            Notification messageNotification = notificationCreator.notifyMessageNotification(context, cUid);

            // A null result cancels the notification already shown instead of posting a new one.
            if (messageNotification != null) {
                notify(MESSAGE_NOTIFICATION_ID, messageNotification);
            } else {
                notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
            }
        }

    }

    public void updateGroupNotification(String groupName, com.brivano.android.mvc.group_chat.data_model.Message message, String cUid) {
        NotificationDao notificationDao=new NotificationDao(context);

        // Formats group lines as "fullname @ group: text"; they share the dedupe and id with
        // direct messages.
        String notificationMessage=message.getUserFullname()+" @ "+groupName+": "+message.getText();

        if(!notificationDao.isExist(message.getServer_timestamp())){
            notificationDao.insertNotification(notificationMessage,0, message.getServer_timestamp());
            Notification messageNotification = notificationCreator.notifyMessageNotification(context, cUid);

            if (messageNotification != null) {
                notify(MESSAGE_NOTIFICATION_ID, messageNotification);
            } else {
                notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
            }
        }
    }


    private void notify(int id, Notification notification) {
        try {
            notificationManager.notify(id, notification);
        } catch (SecurityException e) {
        }
    }

}
