/*
 * Decides which screen the app starts on. onCreate and onNewIntent both lead into goOn. When no
 * account user is stored, goOn does nothing and the splash layout stays up. Otherwise it removes
 * the splash display, starts the background service, and then opens the main screen. If the intent
 * says it came from a notification, it instead reads the user's group list once and opens either
 * that group's chat or the one-to-one conversation. Every branch that navigates finishes this
 * activity afterwards.
 */
package com.brivano.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivano.android.R;
import com.brivano.android.account.AccountDao;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.service.AndroidServiceStartOnBoot;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.group_chat_list.data_model.UserGroup;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.mvc.navigation.AndroidConversationsNavigator;
import com.brivano.android.mvc.navigation.AndroidNavigator;
import com.brivano.android.mvc.user.data_model.User;

import java.util.List;

import rx.functions.Action1;

/**
 * The launcher: shows the splash with its start button to a new user; takes a registered user on to
 * the main screen, or to the conversation that a tapped notification names.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies must be initialised before goOn runs, because goOn reads the group chat
        // service from it.
        Dependencies.INSTANCE.init(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);
        goOn(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the intent now being handled.
        setIntent(intent);
        goOn(intent);
    }

    private void goOn(Intent intent) {
        User self = new AccountDao(getApplicationContext()).getAccountUser();
        if (self == null) {
            // Without a stored account the splash and its start button stay on screen; nothing in
            // this method moves the flow on.
            return;
        }
        ((SplashScreenDisplayer) findViewById(R.id.splashScreenView)).removeDisplay();
        startService(new Intent(this, AndroidServiceStartOnBoot.class));
        // Only the exact string "true" selects the notification path; a missing or different value
        // falls through to the main screen.
        if ("true".equals(intent.getStringExtra("from_notification"))) {
            final Bundle bundle = new Bundle();
            bundle.putInt("pagerIndex", 1);
            bundle.putString("sender", intent.getStringExtra("sender"));
            bundle.putString("destination", intent.getStringExtra("destination"));
            // The destination is a group's guid or a user's uid: one of the user's groups opens as
            // the Groups tab opens it, anything else the 1:1 chat.
            Dependencies.INSTANCE.getGroupChatConversationListService().getGroupsFor(self).first()
                    .subscribe(new Action1<List<UserGroup>>() {
                        @Override
                        public void call(List<UserGroup> groups) {
                            // first() above means this runs once, on the first group list emitted.
                            // The first group whose guid equals the destination wins.
                            for (UserGroup group : groups) {
                                if (group.getGuidVal().equals(bundle.getString("destination"))) {
                                    Dependencies.INSTANCE.getGroupChatConversationListService()
                                            .resetUnreadMessageCount(getApplicationContext(), group.getGuidVal());
                                    ViewSession.setGuid(group.getGuidVal());
                                    // The chosen group travels through ViewSession, not the
                                    // intent; only pagerIndex is sent as an extra.
                                    startActivity(new Intent(SplashScreenActivity.this, GroupChatActivity.class).putExtra("pagerIndex", 1));
                                    finish();
                                    return;
                                }
                            }
                            // No group matched, so the destination is taken as a user. The bundle
                            // with sender, destination and pagerIndex 1 goes to the conversations
                            // navigator.
                            new AndroidConversationsNavigator(SplashScreenActivity.this,
                                    new AndroidNavigator(SplashScreenActivity.this)).toSelectedConversation(bundle);
                            finish();
                        }
                    });
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
