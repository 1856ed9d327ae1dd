/*
 * Declares logout, login-provider lookup and last-seen setup for a user.
 */
package com.brivano.android.mvc.main.service;

import com.brivano.android.mvc.user.data_model.User;

public interface MainService {
    void logout();

    String getLoginProvider() throws Exception;

    void initLastSeen(User AppUser);


}
