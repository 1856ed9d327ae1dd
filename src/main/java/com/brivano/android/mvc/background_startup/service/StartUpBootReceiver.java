/*
 * Handles the boot-completed broadcast: it resets the StartupChecker flag to false, sets up the
 * shared dependency container with the receiver's context, and starts AndroidServiceStartOnBoot.
 * Broadcasts with any other action are ignored.
 */
package com.brivano.android.mvc.background_startup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.presenter.BackgroundConversationPresenter;

public class StartUpBootReceiver  extends BroadcastReceiver {

    String TAG = "leksi";

    @Override
    public void onReceive(Context context, Intent intent)

    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

                    StartupChecker.setPresenterAlreadyInitialized(false);

                    // The container is set up before the service starts, so the service's own init
                    // call finds it ready.
                    Dependencies.INSTANCE.init(context);

                    Intent serviceIntent = new Intent(context, AndroidServiceStartOnBoot.class);
                    context.startService(serviceIntent);

        }

    }


    /**
     * Builds a one-to-one conversation presenter from the container's services and starts it. The
     * instance is held only in a local variable, so nothing here keeps a handle to stop it later.
     */
    public void initializeSubcriber(Context context){

        Dependencies.INSTANCE.init(context);
        BackgroundConversationPresenter backgroundConversationPresenter= new BackgroundConversationPresenter(Dependencies.INSTANCE.getConversationListService(),
                                                                                                            Dependencies.INSTANCE.getLoginService(),
                                                                                                            Dependencies.INSTANCE.getUserService(),
                                                                                                            context);

        backgroundConversationPresenter.startPresenting();

    }

}
