/*
 * Wraps one synchronous lookup as an Observable. On subscription it calls the marshaller with the
 * stored context, self and destination, emits the single Message it returns, then completes.
 */
package com.brivano.android.mvc.rx;

import android.content.Context;

import com.brivano.android.mvc.conversation.data_model.Message;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func3;

public class ListenToSingleValueLocalDbOnSubscribe<T> implements Observable.OnSubscribe<Message>{
    Func3<Context, String, String,Message> marshaller;
    Context context;
    String destination;
    String self;

    ListenToSingleValueLocalDbOnSubscribe(Context context, String self, String destination, Func3<Context, String, String,Message> marshaller) {
        this.marshaller = marshaller;
        this.context = context;
        this.self = self;
        this.destination = destination;
    }

    @Override
    public void call(Subscriber<? super Message> subscriber) {
        // The value is emitted only while the subscriber is still subscribed, but completion is
        // signalled either way.
        if(!subscriber.isUnsubscribed())
            subscriber.onNext(marshaller.call(context,self, destination));
        subscriber.onCompleted();//If we don't do this, the 'first' call will never complete
    }
}
