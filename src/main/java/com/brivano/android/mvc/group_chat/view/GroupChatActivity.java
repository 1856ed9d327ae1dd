/*
 * Opens one group: it fixes the group id in ViewSession, starts a one-time read of the user's
 * user_groups key, and subscribes to the first group record. The record's name and image go into
 * ViewSession and the local group table before the pages are built. showPages inflates the chat
 * page, adds the profile fragment, sets up the two-page pager and the presenter, and asks for the
 * server's time before starting the message receiver. Presenting runs between onStart and onStop;
 * the started flag and a null presenter let whichever of showPages and onStart comes last begin
 * it.
 */
package com.brivano.android.mvc.group_chat.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.mvc.BaseActivity;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.service.ConversationReceiver;
import com.brivano.android.mvc.conversation.view.NewlyUploadListener;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.presenter.GroupChatPresenter;
import com.brivano.android.mvc.group_chat.service.GroupChatReceiver;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.login.data_model.Authentication;
import com.brivano.android.mvc.navigation.AndroidNavigator;
import com.brivano.android.mvc.util.UriRepo;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

import nl.changer.polypicker.ImagePickerActivity;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The open group, on two pages: 0 is the group's profile (GroupProfileFragment), 1 its chat
 * (GroupChatView). The group is the one in ViewSession (or the "guid" extra). Its name, image and
 * the key of the user's user_groups entry are read into ViewSession first, then the pages are
 * built. Extras: "pagerIndex" picks the page shown, "photoComment" is an album photo comment to
 * send once the chat is signed in.
 */
public class GroupChatActivity extends BaseActivity {

    /**
     * Request code for the image picker; onActivityResult ignores any other.
     */
    private static final int REQUEST_PICK_IMAGES = 2;
    // message types "1" to "3" carry one to three pictures
    private static final int MAX_PICTURES = 3;
    /**
     * Key of the Parcelable array of chosen Uris in the picker's result Intent.
     */
    private static final String EXTRA_SELECTED_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";

    private GroupChatView conversationView;
    private GroupChatPresenter presenter;
    private Subscription groupChatSubscription;
    private String photoComment;
    /**
     * True between onStart and onStop, so pages built while the activity is visible start
     * presenting at once.
     */
    private boolean started;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_activity);

        Bundle extras = getIntent().getExtras();
        // A guid extra overrides the group already held in ViewSession.
        if (extras != null && extras.getString("guid") != null) {
            ViewSession.setGuid(extras.getString("guid"));
        }
        // sent once: not again when the activity is recreated
        if (savedInstanceState == null && extras != null) {
            photoComment = extras.getString("photoComment");
        }
        // Defaults to page 1, the chat, when the extra or all extras are missing.
        final int pagerIndex = extras != null ? extras.getInt("pagerIndex", 1) : 1;

        // The read answers asynchronously through its listener; this call returns at once.
        readGuidKey(ViewSession.getGuid());
        // first() ends the subscription after one group record; on error the pages are still
        // shown, with whatever name and image ViewSession already held.
        groupChatSubscription = Dependencies.INSTANCE.getGroupChatService()
                .getGroupChat(ViewSession.getGuid(), ViewSession.getGuidKey(), this)
                .first()
                .subscribe(new Subscriber<GroupChat>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showPages(pagerIndex);
                    }

                    @Override
                    public void onNext(GroupChat groupChat) {
                        ViewSession.setGroupName(groupChat.getGroup_name());
                        ViewSession.setImage(groupChat.getImage());
                        // Keeping name and image locally lets the group list build this group's
                        // row from the database.
                        new GroupMessagesDao(GroupChatActivity.this).insertGroup(ViewSession.getGuid(), groupChat.getGroup_name(), groupChat.getImage());
                        showPages(pagerIndex);
                    }
                });
    }

    /**
     * Stores the key of this group's entry under PROD/users/<uid>/user_groups, which leaving the
     * group removes; null when the user has no entry for it.
     */
    private void readGuidKey(final String guid) {
        String uid = AccountSession.getAccount(this).getAccountId();
        FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_ROOT + Constants.FIREBASE_USERS)
                .child(uid).child(Constants.FB_USER_GROUPS)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String guidKey = null;
                        for (DataSnapshot entry : dataSnapshot.getChildren()) {
                            Object value = entry.getValue();
                            // Entries whose value is not a map are skipped; if several entries
                            // hold this guid, the last one read wins. guid must be non-null here.
                            if (value instanceof Map && guid.equals(((Map) value).get("guid"))) {
                                guidKey = entry.getKey();
                            }
                        }
                        ViewSession.setGuidKey(guidKey);
                    }

                    // A cancelled read leaves the previous guidKey in ViewSession.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private void showPages(int pagerIndex) {
        // A non-null presenter means the pages are already built, so a second call does nothing; a
        // finishing activity gets no pages.
        if (isFinishing() || presenter != null) {
            return;
        }
        ViewGroup chatPage = (ViewGroup) findViewById(R.id.group_chat_page);
        // Inflated into the chat page container itself, so conversationView is looked up inside
        // it.
        LayoutInflater.from(this).inflate(R.layout.group_chat_page, chatPage, true);
        conversationView = (GroupChatView) chatPage.findViewById(R.id.conversationView);

        // a recreated activity gets its fragment back from the fragment manager
        if (getFragmentManager().findFragmentById(R.id.group_profile_page) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.group_profile_page, new GroupProfileFragment())
                    .commit();
        }

        ViewPager pager = (ViewPager) findViewById(R.id.group_chat_pager);
        // Page order fixes the indexes: the profile page is 0 and the chat page 1, matching
        // pagerIndex.
        pager.setAdapter(new PagesAdapter(findViewById(R.id.group_profile_page), chatPage));
        // false jumps to the page without a scroll animation.
        pager.setCurrentItem(pagerIndex, false);

        presenter = new GroupChatPresenter(
                Dependencies.INSTANCE.getLoginService(),
                Dependencies.INSTANCE.getGroupChatService(),
                conversationView,
                Dependencies.INSTANCE.getUserService(),
                new AndroidNavigator(this),
                this
        );
        // the server's time moves on first, so the history read stores this session's messages too
        ConversationReceiver.requestCurrentServerTimestamp(new NewlyUploadListener() {
            @Override
            public void onNewlyUploadReceived(NewlyUploadedPhotos newlyUploadedPhotos) {
            }

            @Override
            public void onServerTimestampReceived(Long serverTimestamp) {
                if (isFinishing()) {
                    return;
                }
                MessagesDao messagesDao = new MessagesDao(getApplicationContext());
                // Only one server timestamp is kept: the old one is removed, then the new one
                // stored, or the device clock in milliseconds when the server sent none.
                messagesDao.deleteServerTimestamp();
                messagesDao.insertServerTimestamp(serverTimestamp != null ? serverTimestamp : new Date().getTime());
                // The message receiver starts only after the timestamp is stored.
                GroupChatReceiver.initializeMessageReceiver(conversationView, GroupChatActivity.this);
            }
        }, this);
        // If onStart already ran before the group record came in, presenting begins here instead.
        if (started) {
            startPresenting();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // Before the pages are built the presenter is null; showPages starts presenting later.
        if (presenter != null) {
            startPresenting();
        }
    }

    private void startPresenting() {
        presenter.startPresenting();

        Toolbar toolbar = (Toolbar) conversationView.findViewById(R.id.toolbar);
        // startPresenting runs on every onStart, so the attach item is added only when the menu is
        // still empty.
        if (toolbar.getMenu().size() == 0) {
            toolbar.getMenu().add(R.string.group_chat_attach_pictures)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivityForResult(new Intent(GroupChatActivity.this, ImagePickerActivity.class), REQUEST_PICK_IMAGES);
                return true;
            }
        });

        if (photoComment != null) {
            final String comment = photoComment;
            // Cleared before subscribing so a later onStart does not send the comment again.
            photoComment = null;
            // subscribed after the presenter, whose own sign-in sets the sender first
            Dependencies.INSTANCE.getLoginService().getAuthentication(this).first()
                    .subscribe(new Action1<Authentication>() {
                        @Override
                        public void call(Authentication authentication) {
                            // The comment is sent only when sign-in succeeds; otherwise it is
                            // dropped.
                            if (authentication.isSuccess(GroupChatActivity.this)) {
                                conversationView.sendPhotoAlbumComment(comment);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick and a missing Intent are ignored.
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        Parcelable[] picked = data.getParcelableArrayExtra(EXTRA_SELECTED_IMAGE_URIS);
        if (picked == null || picked.length == 0) {
            return;
        }
        Vector<Uri> uris = new Vector<Uri>();
        // At most MAX_PICTURES are kept: with five picked, only the first three are sent.
        for (int i = 0; i < picked.length && i < MAX_PICTURES; i++) {
            uris.add((Uri) picked[i]);
        }
        // The Uris are handed over through UriRepo; sendImageAttachment receives only their count.
        UriRepo.setUriVec(uris);
        conversationView.sendImageAttachment(uris.size());
    }

    @Override
    protected void onStop() {
        started = false;
        if (presenter != null) {
            presenter.stopPresenting();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set in onCreate on every path, so it is never null here.
        groupChatSubscription.unsubscribe();
        if (presenter != null) {
            // The receiver is removed only when the pages were built.
            GroupChatReceiver.removeMessageReceiver();
        }
        super.onDestroy();
    }

    /**
     * The two pages are the pager's own children from the layout; nothing is created or destroyed.
     */
    private static class PagesAdapter extends PagerAdapter {
        private final View[] pages;

        PagesAdapter(View... pages) {
            // The varargs array is held as is; its order is the page order.
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view without adding it, so the layout's views are reused as they
            // are.
            return pages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity match, as the page object is the view itself.
            return view == object;
        }

        /**
         * Left empty so swiping away never removes a page from the layout.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
