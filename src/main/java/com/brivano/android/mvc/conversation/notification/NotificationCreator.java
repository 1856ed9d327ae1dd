/*
 * Builds the single inbox-style message notification from every message stored in NotificationDao,
 * not only the one that triggered it. Each stored text becomes one line, and the row count fills
 * both the summary and the content text. A "Clear" action starts NotificationActionService with
 * NOTIFICATION_ACTION. Tapping the notification opens SplashScreenActivity with extras naming the
 * signed-in user, the conversation id passed in and a from_notification flag. The builder lives in
 * a field and is replaced on every call.
 */
package com.brivano.android.mvc.conversation.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.brivano.android.R;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.background_startup.database.NotificationDao;
import com.brivano.android.mvc.background_startup.database.NotificationMessage;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.user.SelfSession;
import com.brivano.android.ui.SplashScreenActivity;

import java.util.List;

import rx.Subscription;

public class NotificationCreator  {

    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";
    /**
     * Rebuilt from scratch on each call, so only the most recent builder is kept.
     */
    private NotificationCompat.Builder notificationBuilder;
    private LoginService loginService;
    private Subscription loginSubscription;



    public Notification notifyMessageNotification(Context context, String cUid) {


        Intent notificationAction1=new Intent(context, NotificationActionService.class).
                setAction(Constants.NOTIFICATION_ACTION);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the Clear action fires at
        // most once per issued intent.
        PendingIntent notificationActionIntent = PendingIntent.getService(context,0,notificationAction1,PendingIntent.FLAG_ONE_SHOT);



        NotificationDao notificationDao=new NotificationDao(context);
        // With three stored rows this adds three lines and the summary "3 new messages"; an empty
        // list still builds a notification, with "0 new messages".
        List<NotificationMessage> messageList = notificationDao.getMessages();

        NotificationCompat.InboxStyle inboxStyle= new NotificationCompat.InboxStyle();

        for(NotificationMessage notificationMessage : messageList) {
            inboxStyle.addLine(notificationMessage.getMessage());
        }
        inboxStyle.setBigContentTitle("Brivano");
        inboxStyle.setSummaryText(messageList.size()+" new messages");

        this.notificationBuilder = new NotificationCompat.Builder(context);
        this.notificationBuilder.setStyle(inboxStyle);
        this.notificationBuilder.setSmallIcon(getSmallIcon());
        this.notificationBuilder.setContentTitle("Brivano");
        this.notificationBuilder.setContentText(messageList.size()+" new messages");


        this.notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        this.notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.addAction(getSmallIcon(), "Clear", notificationActionIntent);
        notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

         Bundle bundle=new Bundle();
        // sender is the signed-in user's id from SelfSession, and destination is the conversation
        // id the caller passed in.
        bundle.putString(SENDER, SelfSession.getsUid());
        bundle.putString(DESTINATION,cUid);
        bundle.putString("from_notification","true");

        Intent resultIntent=new Intent(context, SplashScreenActivity.class);
        resultIntent.putExtras(bundle);

        // With both flags set, an existing SplashScreenActivity has the activities above it
        // cleared and receives this intent as a new intent instead of a fresh instance being
        // started.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 reuses the same PendingIntent and replaces its
        // extras, so a tap carries the cUid from the latest call.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);



        this.notificationBuilder.setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }


    private int getSmallIcon() {
        return R.drawable.notification_icon;
    }








}
