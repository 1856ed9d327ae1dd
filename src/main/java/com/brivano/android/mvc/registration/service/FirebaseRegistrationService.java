/*
 * Registers an account by email and password with FirebaseAuth and reports each outcome on one
 * shared PublishSubject: false when account creation fails, true after both database writes have
 * been issued. Uid, phone number and country come from ViewSession, not from the auth result;
 * name, image and status start as empty strings. A PublishSubject does not replay, so subscribers
 * see only the outcomes that occur after they subscribe.
 */
package com.brivano.android.mvc.registration.service;

import android.support.annotation.NonNull;

import com.brivano.android.model.FirebaseMobileNumber;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.user.data_model.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Creates the Firebase Auth account, then the user's records that other users' contact sync reads:
 * PROD/users/&lt;uid&gt; and PROD/mobile_numbers/&lt;number&gt;_brivano.
 */
public class FirebaseRegistrationService implements RegistrationService {

    private final FirebaseAuth firebaseAuth;
    private final FirebaseDatabase firebaseDatabase;
    /**
     * Shared by every registration attempt and never completed here, so subscribers stay attached
     * until they unsubscribe.
     */
    private final PublishSubject<Boolean> registrations = PublishSubject.create();

    public FirebaseRegistrationService(FirebaseAuth firebaseAuth, FirebaseDatabase firebaseDatabase) {
        this.firebaseAuth = firebaseAuth;
        this.firebaseDatabase = firebaseDatabase;
    }

    @Override
    public void registerWithEmailAndPass(final String email, String password) {
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    // A failed creation writes no records.
                    registrations.onNext(false);
                    return;
                }
                String uid = ViewSession.getSelf();
                String phoneNumber = ViewSession.getPhoneNumber();
                // Argument order is uid, name, image, email, phone, status, country code, country
                // name, as the User constructor expects.
                User user = new User(uid, "", "", email, phoneNumber, "", ViewSession.getCountryCode(), ViewSession.getCountryName());
                firebaseDatabase.getReference("PROD/users").child(uid).setValue(user);
                FirebaseMobileNumber mobileNumber = new FirebaseMobileNumber();
                mobileNumber.setUid(uid);
                // Keyed by the phone number plus Constants.MOBILE_APPENDER, so a lookup by number
                // must add the same suffix; only the uid is set on this entry.
                firebaseDatabase.getReference("PROD/mobile_numbers").child(phoneNumber + Constants.MOBILE_APPENDER).setValue(mobileNumber);
                // Emitted without waiting for either write to complete, so true means the writes
                // were issued.
                registrations.onNext(true);
            }
        });
    }

    @Override
    public Observable<Boolean> getRegistration() {
        return registrations;
    }
}
