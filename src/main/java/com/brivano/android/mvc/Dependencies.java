package com.brivano.android.mvc;

import android.content.Context;

import com.brivano.android.mvc.login.database.FirebaseAuthDatabase;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.login.service.PersistedLoginService;
import com.brivano.android.mvc.registration.service.FirebaseRegistrationService;
import com.brivano.android.mvc.registration.service.RegistrationService;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.mvc.storage.FirebaseStorageService;
import com.brivano.android.mvc.storage.StorageService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Holds the services the screens share, built once for the application by init.
 */
public enum Dependencies {
    INSTANCE;

    private Context context;
    private FirebaseObservableListeners firebaseObservableListeners;
    private LoginService loginService;
    private RegistrationService registrationService;
    private StorageService storageService;

    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseObservableListeners = new FirebaseObservableListeners();
        loginService = new PersistedLoginService(new FirebaseAuthDatabase(FirebaseAuth.getInstance()));
        registrationService = new FirebaseRegistrationService(FirebaseAuth.getInstance(), firebaseDatabase);
        storageService = new FirebaseStorageService(FirebaseStorage.getInstance(), firebaseObservableListeners);
    }

    public void clearDependecies() {
        context = null;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public RegistrationService getRegistrationService() {
        return registrationService;
    }

    public StorageService getStorageService() {
        return storageService;
    }
}
