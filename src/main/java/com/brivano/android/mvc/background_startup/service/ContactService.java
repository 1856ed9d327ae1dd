package com.brivano.android.mvc.background_startup.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AndroidServiceStartOnBoot. Keeps a ContactsObserver registered while it runs, so a
 * contact added on the phone who uses the app is looked up and joins the synced contacts.
 */
public class ContactService extends Service {

    private ContactsObserver contactsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        contactsObserver = ContactsObserver.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the observer comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        contactsObserver.unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
