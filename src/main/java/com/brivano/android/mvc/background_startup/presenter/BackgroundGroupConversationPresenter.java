/*
 * Watches authentication and, for each successful login, follows the user's group list and raises
 * a group notification for each incoming last message while the foreground flag is false. The
 * login stream is filtered to successes and stores the signed-in user, then switches to the
 * group-list stream. Each list emission fans out into single-read group lookups and, per group, a
 * last-message stream. The signed-in user is shared state, set before the group list is requested
 * and read by that request. Errors in lookups and message streams are printed and end only that
 * stream.
 */
package com.brivano.android.mvc.background_startup.presenter;

import android.content.Context;

import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.background_startup.FontActivitySession;
import com.brivano.android.mvc.conversation.notification.NotificationManager;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.service.GroupChatService;
import com.brivano.android.mvc.group_chat_list.data_model.UserGroup;
import com.brivano.android.mvc.group_chat_list.service.GroupChatConversationListService;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.user.SelfSession;
import com.brivano.android.mvc.user.data_model.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class BackgroundGroupConversationPresenter {

    private Context context;
    private GroupChatConversationListService conversationListService;
    private Subscription loginSubscription;
    private LoginService loginService;
    /**
     * Set on each successful authentication before groupsForUser reads it; null until then.
     */
    private User self;
    /**
     * Copy of the latest group list, replaced on each emission.
     */
    private List<UserGroup> guids;
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";
    private String TAG = "leksi";
    private GroupChatService groupChatService;
    // The group lookups and message streams of the latest group list.
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public BackgroundGroupConversationPresenter(GroupChatConversationListService conversationListService,GroupChatService groupChatService, LoginService loginService,
                                                 Context context) {
        this.conversationListService = conversationListService;
        this.loginService = loginService;
        this.context = context;
        this.groupChatService=groupChatService;
    }

    public void startPresenting() {

        // One instance serves every getGroupChat subscription started in groupsSubscriber, each
        // through its own subscriber, so one lookup ending cancels no other. Its errors are printed.
        final Observer<GroupChat> groupSubscriber=new Observer<GroupChat>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(final GroupChat groupChat) {

                // Streams the last message of this group by guid; adding it to subscriptions means
                // the next list emission cancels it.
                subscriptions.add(conversationListService.getLastMessageFor(groupChat.getGuid(), context).subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message message) {
                        String accountId = AccountSession.getAccount(context).getAccountId();
                        // Skips messages whose uid equals the account id ignoring case, for
                        // example uid "Ab1" with account "ab1". It also skips every message while
                        // the foreground flag is true.
                        if (!message.getUid().equalsIgnoreCase(accountId) && !FontActivitySession.isActivityToFront()) {

                            NotificationManager notificationManager = new NotificationManager(context);
                            // The group name comes from the single read made by first(), so it
                            // stays as read until the next list emission.
                            notificationManager.updateGroupNotification(groupChat.getGroup_name(),message, groupChat.getGuid());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
            }
        };
        final Subscriber<List<UserGroup>> groupsSubscriber=new Subscriber<List<UserGroup>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<UserGroup> userGroups) {

                guids = new ArrayList<>(userGroups);
                // The previous list's lookups and message streams end before the new ones start.
                subscriptions.clear();
                for (UserGroup guid : guids) {
                    // Each UserGroup supplies both its guid value and its key to the lookup. The
                    // group is read once: it changes with every message, and each read would add
                    // another message stream.
                    subscriptions.add(groupChatService.getGroupChat(guid.getGuidVal(),guid.getGuidKey(),context).first().subscribe(groupSubscriber));
                }
            }
        };
        // flatMap does not cancel an earlier inner stream, so after a second successful login any
        // still-running group-list stream keeps feeding groupsSubscriber, and each emission clears
        // the other's fan-out.
        loginSubscription = loginService.getAuthentication(context)
                .filter(successfullyAuthenticated())
                .doOnNext(new Action1<Authentication>() {
                    @Override
                    public void call(Authentication authentication) {
                        // doOnNext runs before flatMap maps the same authentication, so self is
                        // set when groupsForUser runs.
                        self = authentication.getUser();
                        SelfSession.setsUid(self.getUid());
                    }
                }).flatMap(groupsForUser())
                .subscribe(groupsSubscriber);
    }

    public void stopPresenting() {
        // startPresenting must have run first, because loginSubscription is not null-checked.
        loginSubscription.unsubscribe();
        // Clearing ends the group lookups and message streams; the login unsubscribe above has
        // already ended the group-list stream.
        subscriptions.clear();
    }

    /**
     * Ignores its argument and uses the self field set in doOnNext.
     */
    private Func1<Authentication, Observable<List<UserGroup>>> groupsForUser() {
        return new Func1<Authentication, Observable<List<UserGroup>>>() {
            @Override
            public Observable<List<UserGroup>> call(Authentication authentication) {
                return conversationListService.getGroupsFor(self);
            }
        };
    }

    /**
     * Drops unsuccessful authentications, so neither self nor the group list changes for them.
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
