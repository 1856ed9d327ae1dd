/*
 * Result of a login attempt that carries either a User or a failure Throwable. A success with no
 * user can be completed lazily from the locally stored account when isSuccess is called. Callers
 * are expected to call isSuccess before calling getUser or getFailure, since each getter throws
 * when its field is null.
 */
package com.brivano.android.mvc.login.data_model;

import android.content.Context;

import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.user.data_model.User;

public class Authentication {

    private final Throwable failure;
    /**
     * Not final because isSuccess may fill it from AccountDao after construction.
     */
    private User user;

    public Authentication(User user) {
        this.user = user;
        this.failure = null;
    }

    public Authentication(Throwable failure) {
        this.user = null;
        this.failure = failure;
    }

    /**
     * Returns false whenever a failure is stored. Otherwise a missing user is loaded once from
     * AccountDao and cached, and the result is true only if a user is now present.
     */
    public boolean isSuccess(Context context) {

        if (null != failure) {
            return false;
        }

        if (null == user) {
            AccountDao accountDAO = new AccountDao(context);
            user = accountDAO.getAccountUser();
        }

        return null != user;
    }

    /**
     * Throws for a failure result even after isSuccess, because isSuccess loads a user only when
     * no failure is stored.
     */
    public User getUser() {
        if (null == user) {
            throw new IllegalStateException("Authentication is failed please check with isSuccess first");
        }
        return user;
    }

    public Throwable getFailure() {
        if (null == failure) {
            throw new IllegalStateException("Authentication is successful please check with isSuccess first");
        }
        return failure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Authentication that = (Authentication) o;

        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        return failure != null ? failure.equals(that.failure) : that.failure == null;

    }

    @Override
    public int hashCode() {
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (failure != null ? failure.hashCode() : 0);
        return result;
    }
}
