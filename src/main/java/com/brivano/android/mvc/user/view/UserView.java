package com.brivano.android.mvc.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivano.android.mvc.user.data_model.User;

/**
 * One row of a user list: the user's name.
 */
public class UserView extends TextView {

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void display(User user) {
        setText(user.getName());
    }
}
