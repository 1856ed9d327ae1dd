/*
 * Forwards token writes and reads for a user to a CloudMessagingDatabase without changing them.
 */
package com.brivano.android.mvc.main.service;

import com.brivano.android.mvc.main.database.CloudMessagingDatabase;
import com.brivano.android.mvc.user.data_model.User;

import rx.Observable;

/**
 * A {@link CloudMessagingService} which connects to a persistence database.
 */
public class PersistedCloudMessagingService implements CloudMessagingService {

    private final CloudMessagingDatabase cloudMessagingDatabase;

    public PersistedCloudMessagingService(CloudMessagingDatabase cloudMessagingDatabase) {
        this.cloudMessagingDatabase = cloudMessagingDatabase;
    }

    @Override
    public void setToken(User appUser) {
        cloudMessagingDatabase.setToken(appUser);
    }

    @Override
    public Observable<String> readToken(User appUser) {
        // The database's observable is returned as is, so when it emits and completes is up to the
        // database.
        return cloudMessagingDatabase.readToken(appUser);
    }
}
