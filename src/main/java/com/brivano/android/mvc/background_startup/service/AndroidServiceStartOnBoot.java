/*
 * Runs as a started Android service that, on creation, sets up the shared dependency container and
 * builds the one-to-one and group conversation background presenters from the container's
 * services. It starts both presenters and then starts ContactService. If the session holds an
 * account with a non-null id, a login through the container's login service is issued first.
 * onDestroy stops the same two presenter instances, so both fields must have been set in onCreate.
 * Binding is not offered.
 */
package com.brivano.android.mvc.background_startup.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.presenter.BackgroundConversationPresenter;
import com.brivano.android.mvc.background_startup.presenter.BackgroundGroupConversationPresenter;

public class AndroidServiceStartOnBoot extends Service {

    private String TAG = "leksi";
    private BackgroundConversationPresenter backgroundConversationPresenter;
    private BackgroundGroupConversationPresenter backgroundGroupConversationPresenter;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through startService.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();



        Account acc  = AccountSession.getAccount(this);
        // Both the account and its id must be non-null for the login branch; without them the
        // presenters are still built and started below.
        if(acc!=null&&acc.getAccountId()!=null){

            Dependencies.INSTANCE.init(this);
            Dependencies.INSTANCE.getLoginService().loginWithEmailAndPass("", "pass", this);

        }

        StartupChecker.isPresenterAlreadyInitialized();


        // Called again here so the container is set up even when the login branch above was
        // skipped.
        Dependencies.INSTANCE.init(this);
        backgroundConversationPresenter = new BackgroundConversationPresenter(Dependencies.INSTANCE.getConversationListService(),
                                                                                                              Dependencies.INSTANCE.getLoginService(),
                                                                                                              Dependencies.INSTANCE.getUserService(),
                                                                                                              this);

        backgroundGroupConversationPresenter = new BackgroundGroupConversationPresenter(Dependencies.INSTANCE.getGroupChatConversationListService(),
                                                                                                              Dependencies.INSTANCE.getGroupChatService(),
                                                                                                              Dependencies.INSTANCE.getLoginService(),
                                                                                                             this);

        // Presenting starts only after both presenters exist; onDestroy later calls stopPresenting
        // on these same instances.
        backgroundConversationPresenter.startPresenting();
        backgroundGroupConversationPresenter.startPresenting();
        // ContactService runs as its own started service, launched after the presenters begin.
        Intent mIntent = new Intent(this, ContactService.class);
        startService(mIntent);
    }

    @Override
    public void onDestroy() {
        // Started again by onCreate when the service is created anew.
        backgroundConversationPresenter.stopPresenting();
        backgroundGroupConversationPresenter.stopPresenting();
        super.onDestroy();
    }

    /**
     * Walks the services ActivityManager reports as running, with Integer.MAX_VALUE as the list
     * limit. It returns true at the first entry whose class name equals the given class's fully
     * qualified name, and false if none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



}
