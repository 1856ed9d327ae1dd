package com.brivano.android.mvc.user.view;

import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;

public interface UsersDisplayer {

    void display(Users users);


    /**
     * detach takes the same listener instance that was passed to attach.
     */
    void attach(UserInteractionListener listener);

    void filter(String userId);

    /**
     * The listener that listens on the user interaction by user of the presenter
     */
    interface UserInteractionListener {

        void onUserSelected(User user);

    }

    void detach(UserInteractionListener listener);

}
