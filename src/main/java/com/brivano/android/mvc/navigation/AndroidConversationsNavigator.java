/*
 * Starts PagerActivity from the given activity, passing along every extra in the caller's bundle.
 */
package com.brivano.android.mvc.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivano.android.mvc.conversation.view.PagerActivity;

/**
 * Opens one-to-one conversations from an activity.
 */
public class AndroidConversationsNavigator {

    private final Activity activity;
    private final AndroidNavigator navigator;

    public AndroidConversationsNavigator(Activity activity, AndroidNavigator navigator) {
        this.activity = activity;
        this.navigator = navigator;
    }

    /**
     * Opens PagerActivity with the bundle's "sender", "destination" and "pagerIndex".
     */
    public void toSelectedConversation(Bundle bundle) {
        Intent intent = new Intent(activity, PagerActivity.class);
        // All extras are copied as they are, so the caller must put the keys PagerActivity reads
        // into the bundle.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
