/*
 * Adapts Firebase callbacks to RxJava Observables built with Observable.create, so nothing is
 * registered until subscription and each subscriber gets its own Firebase listener or upload.
 * Snapshots are mapped by the caller's marshaller before they are emitted, and a database
 * cancellation becomes an IllegalStateException carrying the error message. The child and value
 * streams never complete on their own and unregister their listener through a Subscription added
 * to the subscriber; the single-value read and the upload complete after one item.
 */
package com.brivano.android.mvc.rx;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * Wraps Firebase listeners and uploads as Observables. Each database listener is removed when its
 * subscriber unsubscribes.
 */
public class FirebaseObservableListeners {

    /**
     * Emits each child added under the query, mapped by marshaller: first the existing ones, then
     * each one added later.
     */
    public <T> Observable<T> listenToAddChildEvents(final Query query, final Func1<DataSnapshot, T> marshaller) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // addChildEventListener returns the listener it was given; keeping it lets the
                // unsubscribe action remove exactly this one.
                final ChildEventListener listener = query.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                        // Events that arrive after unsubscribing, but before the listener is
                        // removed, are dropped by this check.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(marshaller.call(dataSnapshot));
                        }
                    }

                    // Changes, removals and moves are ignored, so a child whose value changes
                    // later is not emitted again.
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The DatabaseError is wrapped so it travels down the stream as an
                        // ordinary Throwable.
                        subscriber.onError(new IllegalStateException(databaseError.getMessage()));
                    }
                });
                // Ties removal to the subscription, so unsubscribing stops Firebase from calling
                // this listener.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        query.removeEventListener(listener);
                    }
                }));
            }
        });
    }

    /**
     * Emits the query's data, mapped by marshaller, once, then completes.
     */
    public <T> Observable<T> listenToSingleValueEvents(final Query query, final Func1<DataSnapshot, T> marshaller) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // Firebase calls this listener once and then drops it itself, so no removal action
                // is registered.
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!subscriber.isUnsubscribed()) {
                            // Completion follows the single value, which lets operators such as
                            // flatMap or toList finish.
                            subscriber.onNext(marshaller.call(dataSnapshot));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        subscriber.onError(new IllegalStateException(databaseError.getMessage()));
                    }
                });
            }
        });
    }

    /**
     * Emits the query's data, mapped by marshaller, now and after each change.
     */
    public <T> Observable<T> listenToValueEvents(final Query query, final Func1<DataSnapshot, T> marshaller) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // Kept so the unsubscribe action can remove this listener from the same query.
                final ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!subscriber.isUnsubscribed()) {
                            // A missing node still produces a snapshot, so the marshaller may
                            // receive one that holds no value and must cope with it.
                            subscriber.onNext(marshaller.call(dataSnapshot));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        subscriber.onError(new IllegalStateException(databaseError.getMessage()));
                    }
                });
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        query.removeEventListener(listener);
                    }
                }));
            }
        });
    }

    /**
     * Uploads the bytes to the reference, then emits name (the stored image's name, from which
     * callers rebuild its path) or, if the upload fails, null; then completes.
     */
    public Observable<String> uploadTask(final byte[] data, final StorageReference reference, final String name) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // The upload starts on subscription; each subscriber starts its own putBytes of
                // the same bytes.
                reference.putBytes(data).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        subscriber.onNext(name);
                        subscriber.onCompleted();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure is sent as a null item rather than onError, so callers test the
                        // item for null instead of handling an error.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }
}
