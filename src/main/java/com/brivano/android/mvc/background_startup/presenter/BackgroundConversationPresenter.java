/*
 * Watches authentication and, for each successful login, follows the user's conversation list and
 * raises a notification for each incoming last message while the foreground flag is false. Data
 * moves from the login stream through a filter and a step that stores the signed-in user, then
 * into the conversation-list stream. Each uid list fans out into user lookups and, per user, a
 * last-message stream. The signed-in user is shared state: it is set before the list stream is
 * requested and is read by that request and by every message lookup. startPresenting must run
 * before stopPresenting.
 */
package com.brivano.android.mvc.background_startup.presenter;

import android.content.Context;
import android.util.Log;

import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.background_startup.FontActivitySession;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.notification.NotificationManager;
import com.brivano.android.mvc.conversation_list.service.ConversationListService;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.user.SelfSession;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.service.UserService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class BackgroundConversationPresenter {

    private Context context;
    private ConversationListService conversationListService;
    private Subscription loginSubscription;
    private LoginService loginService;
    /**
     * Set on each successful authentication and read by conversationsForUser and the last-message
     * lookups; null until then.
     */
    private User self;
    private UserService userService;
    // The user lookups and message streams of the latest conversation list.
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Copy of the latest uid list, replaced on each list emission.
     */
    private List<String> uids;
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";
    private String TAG = "leksi";

    public BackgroundConversationPresenter(ConversationListService conversationListService, LoginService loginService,
                                           UserService userService, Context context) {
        this.conversationListService = conversationListService;
        this.loginService = loginService;
        this.userService = userService;
        this.context = context;
    }

    public void startPresenting() {
        Log.v(TAG, " [BackgroundConversationPresenter] startPresenting() ");
        // One instance serves every getUser subscription started in usersSubscriber below, each
        // through its own subscriber, so one lookup ending cancels no other. Its errors are ignored.
        final Observer<User> userSubscriber = new Observer<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(final User user) {
                Log.v(TAG, " [BackgroundConversationPresenter] startPresenting() onNext() user.getName(): " + user.getName());
                // Streams the last message between self and this user; adding it to subscriptions
                // means the next list emission cancels it.
                subscriptions.add(conversationListService.getLastMessageFor(self, user, context).subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        Log.v(TAG, " [BackgroundConversationPresenter] userSubscriber() onNext() self: " + self.getUid() + " ,getSender: " + message.getSender() + ", getMessage: " + message.getMessage());
                        // The account id is looked up again for each message.
                        String accountId = AccountSession.getAccount(context).getAccountId();
                        // Notifies only when the sender differs from the account id ignoring case
                        // and the foreground flag is false; for example, sender "Ab1" with account
                        // "ab1" is skipped.
                        if (!message.getSender().equalsIgnoreCase(accountId) && !FontActivitySession.isActivityToFront()) {
                            Log.v(TAG, " [BackgroundConversationPresenter] userSubscriber() onNext() call message: " + message.getMessage());
                            NotificationManager notificationManager = new NotificationManager(context);
                            notificationManager.updateNotification(message, user.getUid(), user.getName());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
            }
        };
        final Subscriber<List<String>> usersSubscriber = new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {

            }

            // An error here is terminal for the login chain, so no further lists arrive until
            // startPresenting is called again.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(final List<String> strings) {
                Log.v(TAG, " [BackgroundConversationPresenter] usersSubscriber() onNext() user size: " + strings.size());
                uids = new ArrayList<>(strings);
                // The previous list's lookups and message streams end before the new ones start.
                subscriptions.clear();
                for (String uid : uids) {
                    // Each uid gets its own lookup through the shared userSubscriber; an empty
                    // list leaves nothing subscribed.
                    subscriptions.add(userService.getUser(uid).subscribe(userSubscriber));
                }
            }
        };
        // flatMap does not cancel an earlier inner stream, so after a second successful login any
        // still-running list stream keeps feeding usersSubscriber, and each emission clears the
        // other's fan-out.
        loginSubscription = loginService.getAuthentication(context)
                .filter(successfullyAuthenticated())
                .doOnNext(new Action1<Authentication>() {
                    @Override
                    public void call(Authentication authentication) {
                        // doOnNext runs before flatMap maps the same authentication, so self is
                        // set by the time conversationsForUser reads it.
                        self = authentication.getUser();
                        SelfSession.setsUid(self.getUid());
                        Log.v(TAG, " [BackgroundConversationPresenter] loginSubscription() call() self.getUid(): " + self.getUid());
                    }
                }).flatMap(conversationsForUser())
                .subscribe(usersSubscriber);
    }

    /**
     * Unsubscribing the login chain also ends the current conversation-list stream; clearing
     * subscriptions then ends the user lookups and message streams.
     */
    public void stopPresenting() {
        loginSubscription.unsubscribe();
        subscriptions.clear();
    }

    /**
     * Ignores its argument and uses the self field set in doOnNext.
     */
    private Func1<Authentication, Observable<List<String>>> conversationsForUser() {
        return new Func1<Authentication, Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call(Authentication authentication) {
                return conversationListService.getConversationsFor(self);
            }
        };
    }

    /**
     * Drops unsuccessful authentications, so neither self nor the list stream changes for them.
     */
    private Func1<Authentication, Boolean> successfullyAuthenticated() {
        return new Func1<Authentication, Boolean>() {
            @Override
            public Boolean call(Authentication authentication) {
                return authentication.isSuccess(context);
            }
        };
    }
}
