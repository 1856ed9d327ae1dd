/*
 * Implements AuthDatabase with Firebase Auth, wrapping each Task callback in Observable.create. A
 * failed sign-in is emitted as a failure Authentication followed by onCompleted, never through
 * onError. An email login with no local account triggers getUserFromFirebase, which reads
 * PROD/users/<uid>. If that record exists it replaces the stored account and caches it in
 * AccountSession; if not, it emits a user built from the session phone number. The profile helper
 * combines Firebase user fields with the phone number and country stored in AccountSession.
 */
package com.brivano.android.mvc.login.database;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.account.AccountDao;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.user.data_model.User;

import rx.Observable;
import rx.Subscriber;

public class FirebaseAuthDatabase implements AuthDatabase {

    private final FirebaseAuth firebaseAuth;
    /**
     * Written by the getUserFromFirebase callback; the instance field is shared across calls on
     * this object.
     */
    User user;

    public FirebaseAuthDatabase(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }


    @Override
    public Observable<Authentication> readAuthentication(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Authentication>() {
            @Override
            public void call(Subscriber<? super Authentication> subscriber) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (null != firebaseUser) {
                    subscriber.onNext(authenticationFrom(firebaseUser, context));
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Authentication> loginWithGoogle(final String idToken, final Context context) {
        return Observable.create(new Observable.OnSubscribe<Authentication>() {
            @Override
            public void call(final Subscriber<? super Authentication> subscriber) {

                // The Google id token is the only credential input; the access token argument is
                // null.
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                firebaseAuth
                        .signInWithCredential(credential)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    FirebaseUser firebaseUser = task.getResult().getUser();
                                    subscriber.onNext(authenticationFrom(firebaseUser, context));
                                } else {
                                    // The task's exception becomes a failure Authentication
                                    // emitted as a value, so subscribers check isSuccess instead
                                    // of relying on onError.
                                    subscriber.onNext(new Authentication(task.getException()));
                                }
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    @Override
    public Observable<Authentication> loginWithEmailAndPass(final String email, final String password, final Context context) {

        return Observable.create(new Observable.OnSubscribe<Authentication>() {
            @Override
            public void call(final Subscriber<? super Authentication> subscriber) {
                firebaseAuth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull final Task<AuthResult> task) {
                                if (!task.isSuccessful()) {
                                    subscriber.onNext(new Authentication(task.getException()));
                                    subscriber.onCompleted();
                                    return;
                                }
                                final AccountDao accountDAO = new AccountDao(context);
                                // With no stored account the Observable stays open until the
                                // database callback in getUserFromFirebase emits and completes it.
                                if (null == accountDAO.getAccountUser()) {
                                    // Looks up the profile by ViewSession.getSelf(), not by the
                                    // uid that Firebase returned for this sign-in.
                                    getUserFromFirebase(ViewSession.getSelf(), context, subscriber);
                                } else {
                                    User user = accountDAO.getAccountUser();
                                    subscriber.onNext(new Authentication(user));
                                    subscriber.onCompleted();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Emits exactly one Authentication and then completes, whether the read finds a record, finds
     * none or is cancelled.
     */
    public void getUserFromFirebase(String uid, final Context context, final Subscriber<? super Authentication> subscriber) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("PROD/users");
        Query oldItems = ref.child(uid);
        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(User.class);
                if (null != user) {
                    AccountDao accountDAO = new AccountDao(context);
                    Account account = new Account();
                    account.setAccountId(ViewSession.getSelf());
                    account.setFullName(user.getName());
                    account.setEmail("");
                    account.setImage(user.getImage());
                    account.setPhoneNumber(ViewSession.getPhoneNumber());
                    account.setCountryCode(user.getCountry_code());
                    account.setCountryName(user.getCountry_name());
                    // The existing local account is truncated before the new one is inserted, and
                    // the emitted user is read back from AccountDao rather than taken from the
                    // snapshot.
                    accountDAO.truncateAccount();
                    accountDAO.insertAccount(account);
                    AccountSession.setAccount(account);
                    // This local variable shadows the user field; the field keeps the raw snapshot
                    // value.
                    User user = accountDAO.getAccountUser();
                    subscriber.onNext(new Authentication(user));
                    subscriber.onCompleted();
                } else {
                    // When no record exists, a user is built from the session phone number, with
                    // the uid and email made by adding fixed suffixes. Name and image are empty,
                    // and the country comes from the account stored in AccountSession.
                    String uid = ViewSession.getPhoneNumber() + "_sampleapp";
                    String email = ViewSession.getPhoneNumber() + "@sampleapp.example";
                    String phonenumber = ViewSession.getPhoneNumber();
                    Account account = AccountSession.getAccount(context);
                    String countryCode = account.getCountryCode();
                    String countryName = account.getCountryName();
                    User user = new User(uid, "", "", email, phonenumber, "", countryCode, countryName);
                    subscriber.onNext(new Authentication(user));
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is turned into a failure Authentication that carries the
                // database error message.
                subscriber.onNext(new Authentication(new Exception(databaseError.getMessage())));
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void sendPasswordResetEmail(String email) {
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                }
            }
        });
    }

    /**
     * A null photo URL becomes an empty string, the phone number comes from AccountSession, and
     * the country code and name come from the account stored for this context.
     */
    private Authentication authenticationFrom(FirebaseUser firebaseUser, Context context) {
        Uri photoUrl = firebaseUser.getPhotoUrl();
        String phone_number = AccountSession.getPhoneNumber();
        Account account = AccountSession.getAccount(context);
        String countryCode = account.getCountryCode();
        String countryName = account.getCountryName();
        User user = new User(firebaseUser.getUid(), firebaseUser.getDisplayName(), null == photoUrl ? "" : photoUrl.toString(), firebaseUser.getEmail(), phone_number, "", countryCode, countryName);
        return new Authentication(user);
    }
}
