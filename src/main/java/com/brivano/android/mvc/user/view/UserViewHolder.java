/*
 * RecyclerView row holder that wraps a UserView. bind shows the user, then installs a click
 * handler that records the signed-in account id and the tapped user's id in ViewSession before
 * notifying the selection listener.
 */
package com.brivano.android.mvc.user.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.user.data_model.User;

public class UserViewHolder extends RecyclerView.ViewHolder {

    private final UserView userView;

    public UserViewHolder(UserView itemView) {
        super(itemView);
        userView = itemView;
    }

    public void bind(final User user, final UserSelectionListener listener, final Context context) {

        userView.display(user);

        // Each bind replaces the previous click listener, so a recycled row always reports the
        // user it was last bound to.
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Account account=AccountSession.getAccount(context);
                String uid=account.getAccountId();
                // Both ids are stored before the listener runs, so whatever the listener opens can
                // already read the self and destination pair from ViewSession.
                ViewSession.setSelf(uid);
                ViewSession.setDestination(user.getUid());
                listener.onUserSelected(user);
            }
        });
    }

    /**
     * The UserSelectionListener listen the selection of the userView by the user
     */
    public interface UserSelectionListener {
        void onUserSelected(final User user);
    }
}
