package com.brivano.android.mvc.database;

import rx.functions.Func1;

/**
 * Either the data read from a database or the failure that stopped the read.
 */
public class DatabaseResult<T> {

    private final T data;
    private final Throwable failure;

    public DatabaseResult(T data) {
        this.data = data;
        this.failure = null;
    }

    public DatabaseResult(Throwable failure) {
        this.data = null;
        this.failure = failure;
    }

    /**
     * For Observable.onErrorReturn: turns a stream error into a failed result.
     */
    public static <T> Func1<Throwable, DatabaseResult<T>> errorAsDatabaseResult() {
        return new Func1<Throwable, DatabaseResult<T>>() {
            @Override
            public DatabaseResult<T> call(Throwable throwable) {
                return new DatabaseResult<>(throwable);
            }
        };
    }

    public T getData() {
        if (null != failure) {
            throw new IllegalStateException("Database read failed", failure);
        }
        return data;
    }
}
