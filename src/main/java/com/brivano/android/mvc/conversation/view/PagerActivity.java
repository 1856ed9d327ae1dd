package com.brivano.android.mvc.conversation.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.brivano.android.R;
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.FontActivitySession;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.presenter.ConversationPresenter;
import com.brivano.android.mvc.conversation.service.ConversationReceiver;
import com.brivano.android.mvc.navigation.AndroidNavigator;
import com.brivano.android.mvc.util.UriRepo;

import java.util.Date;
import java.util.Vector;

/**
 * The conversation with one user: page 0 is that user's profile (UserProfileFragment), page 1 the
 * chat (ConversationView). Extras: "sender" (own account id), "destination" (the other user),
 * "pagerIndex" (the page shown first) and optionally "photoComment", an album photo comment that
 * is sent to the chat on opening (the photo is AlbumSession's current photo).
 */
public class PagerActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ConversationView conversationView;
    private ConversationPresenter presenter;
    private String photoComment;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dependencies.INSTANCE.init(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        ViewSession.setSelf(extras.getString("sender"));
        ViewSession.setDestination(extras.getString("destination"));
        photoComment = extras.getString("photoComment");

        setContentView(R.layout.activity_pager);
        viewPager = (ViewPager) findViewById(R.id.pager);
        conversationView = (ConversationView) getLayoutInflater().inflate(R.layout.conversation_view, viewPager, false);
        viewPager.setAdapter(new ConversationPagerAdapter(getFragmentManager()));
        viewPager.setCurrentItem(extras.getInt("pagerIndex"));

        presenter = new ConversationPresenter(
                Dependencies.INSTANCE.getLoginService(),
                Dependencies.INSTANCE.getConversationService(),
                conversationView,
                Dependencies.INSTANCE.getUserService(),
                new AndroidNavigator(this),
                getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        presenter.startPresenting();
        // The server history up to now is stored locally before the live receiver starts.
        ConversationReceiver.requestCurrentServerTimestamp(new NewlyUploadListener() {
            @Override
            public void onNewlyUploadReceived(NewlyUploadedPhotos newlyUploadedPhotos) {
            }

            @Override
            public void onServerTimestampReceived(Long serverTimestamp) {
                if (!started) {
                    return;
                }
                MessagesDao messagesDao = new MessagesDao(getApplicationContext());
                messagesDao.deleteServerTimestamp();
                messagesDao.insertServerTimestamp(serverTimestamp != null ? serverTimestamp : new Date().getTime());
                ConversationReceiver.initializeMessageReceiver(conversationView, PagerActivity.this);
            }
        }, getApplicationContext());
        if (photoComment != null) {
            conversationView.sendPhotoAlbumComment(photoComment);
            photoComment = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FontActivitySession.setActivityToFront(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FontActivitySession.setActivityToFront(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        presenter.stopPresenting();
        ConversationReceiver.removeMessageReceiver();
    }

    /**
     * The picker's 1 to 3 pictures go to the chat through UriRepo; further picks are left out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ConversationView.REQUEST_PICK_IMAGES) {
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
            if (parcelableUris == null || parcelableUris.length == 0) {
                return;
            }
            Vector<Uri> uris = new Vector<>();
            for (int i = 0; i < parcelableUris.length && i < 3; i++) {
                uris.add((Uri) parcelableUris[i]);
            }
            UriRepo.setUriVec(uris);
            conversationView.sendImageAttachment(requestCode);
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    /**
     * Page 0 holds the framework Fragment, added to the pager the way a fragment pager adapter
     * does; page 1 is the chat view itself.
     */
    private class ConversationPagerAdapter extends PagerAdapter {

        private final FragmentManager fragmentManager;
        private FragmentTransaction transaction;

        ConversationPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 1) {
                container.addView(conversationView);
                return conversationView;
            }
            Fragment profileFragment = new UserProfileFragment();
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.add(container.getId(), profileFragment);
            return profileFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position == 1) {
                container.removeView(conversationView);
                return;
            }
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object instanceof Fragment ? ((Fragment) object).getView() == view : view == object;
        }
    }
}
