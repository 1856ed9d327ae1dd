/*
 * Hosts the main chat screen. A top pager holds the conversation and group chat lists, a bottom
 * pager holds the photo and file lists, and each pager is driven by its own tab strip; beside them
 * sits a phone contact list that can be swapped into view. Contact sync runs as follows:
 * syncContact loads contacts into the database and fires one server lookup per stored number, with
 * this fragment as the ContactSync callback. onfbverifycompleted then leads to refreshContacts,
 * which rebuilds the list and ends the sync. The instance also registers itself in
 * ChatListMainSession so other code can request pages or reach it.
 */
package com.brivano.android.ui.chatlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.brivano.android.R;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.mvc.background_startup.service.UserContactFetcher;
import com.brivano.android.mvc.conversation_list.ConversationListFragment;
import com.brivano.android.mvc.group_chat_list.GroupChatListFragment;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.ui.contact.ContactListSession;
import com.brivano.android.ui.contact.ContactSync;
import com.brivano.android.ui.contact.PhoneContactListAdapter;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.contact.PhoneContactUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatListMainFragment extends Fragment implements MainListFocusListener, ContactSync {

    CoordinatorLayout coordinatorLayout;
    String TAG = "leksi";
    private ViewPager mViewPager;
    private ViewPager mViewPagerPhoto;
    private LinearLayout chat_list_main_layout;
    private LinearLayout phone_contact_list_layout;
    private NavigationTabStrip mTopNavigationTabStrip;
    private NavigationTabStrip mBottomNavigationTabStrip;
    private Context mContext;
    RecyclerView listView;
    TextView invite_contacs;
    PhoneContactListAdapter adapter = null;
    /**
     * True from the start of syncContact until refreshContacts clears it; while it is true,
     * further syncContact calls do nothing.
     */
    private boolean syncOnProgress;
    /**
     * Progress message created by syncContact and dismissed by refreshContacts.
     */
    private Snackbar snackbar;
    /**
     * Request code matched in onActivityResult to recognise the invitation's result.
     */
    private int REQUEST_INVITE = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_list_main, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.vp);
        mViewPagerPhoto = (ViewPager) rootView.findViewById(R.id.vpPhoto);
        mTopNavigationTabStrip = (NavigationTabStrip) rootView.findViewById(R.id.nts_center);
        mBottomNavigationTabStrip = (NavigationTabStrip) rootView.findViewById(R.id.nts_bottom);
        chat_list_main_layout = (LinearLayout) rootView.findViewById(R.id.chat_list_main_layout);
        phone_contact_list_layout = (LinearLayout) rootView.findViewById(R.id.phone_contact_list_layout);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        listView = (RecyclerView) rootView.findViewById(R.id.phone_contact_list_id);
        invite_contacs = (TextView) rootView.findViewById(R.id.invite_contacs);
        invite_contacs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteContacts();
            }
        });

        // The adapter's rows come from this list; the DAO list read below only feeds the phone
        // number lookup.
        List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(getContext());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adapter = new PhoneContactListAdapter(getContext(), list, this.getActivity().getWindowManager());

        List<PhoneContactModel> phoneContactModelList = new PhoneContactDao(getContext()).getAllPhoneContactArray();

        // Each number is mapped to itself, so the table works as a set: duplicate numbers collapse
        // to one entry, and a null number would throw because Hashtable rejects null keys and
        // values.
        Hashtable phoneListHt = new Hashtable();
        for (PhoneContactModel phoneContactModel : phoneContactModelList) {
            phoneListHt.put(phoneContactModel.getPhonenumber(), phoneContactModel.getPhonenumber());
        }
        // The number set is published before the server sync starts, and this fragment is passed
        // to it as the ContactSync callback.
        ContactListSession.setPhoneNumberHt(phoneListHt);
        UserContactFetcher.syncNewContactOnServer(getContext(), this);
        listView.setAdapter(adapter);

        // Placeholder with two empty pages; TopPagerAdapter replaces it further down.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(getContext());
                container.addView(view);
                return view;
            }
        });

        // Placeholder with one empty page; BottomPagerAdapter replaces it further down with two
        // pages.
        mViewPagerPhoto.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(getContext());
                container.addView(view);
                return view;
            }
        });

        // Each strip is bound to its pager while the placeholder adapters are still set; the
        // fragment adapters are swapped in afterwards.
        mTopNavigationTabStrip.setViewPager(mViewPager);
        mBottomNavigationTabStrip.setViewPager(mViewPagerPhoto);

        ConversationListFragment conversationsFragment = new ConversationListFragment();
        GroupChatListFragment groupChatListFragment = new GroupChatListFragment();

        // The pages are nested in this fragment, so its child manager keeps them with its view.
        TopPagerAdapter topPagerAdapter = new TopPagerAdapter(getChildFragmentManager());
        // Insertion order fixes page order: conversations at 0 and group chats at 1, the positions
        // requestFocus refers to.
        topPagerAdapter.addFragment(conversationsFragment);
        topPagerAdapter.addFragment(groupChatListFragment);
        mViewPager.setAdapter(topPagerAdapter);
        mViewPager.setCurrentItem(0);

        PhotoListMainFragment photoListMainFragment = new PhotoListMainFragment();
        FileListMainFragment fileListMainFragment = new FileListMainFragment();
        BottomPagerAdapter bottomPagerAdapter = new BottomPagerAdapter(getChildFragmentManager());
        // Photos become page 0 and files page 1 of the bottom pager.
        bottomPagerAdapter.addFragment(photoListMainFragment);
        bottomPagerAdapter.addFragment(fileListMainFragment);
        mViewPagerPhoto.setAdapter(bottomPagerAdapter);
        mViewPagerPhoto.setCurrentItem(0);

        // Both static slots point at this instance; a later onCreateView overwrites them with the
        // newest one.
        ChatListMainSession.setMainListFocusListener(this);
        ChatListMainSession.setChatListMainFragment(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is the host activity, used by syncContact and onContactJoined, so both need the
        // fragment attached first.
        mContext = activity;
    }

    public void showChatList() {
        // INVISIBLE rather than GONE keeps both layouts' space reserved; after either call exactly
        // one of the two layouts is visible.
        chat_list_main_layout.setVisibility(View.VISIBLE);
        phone_contact_list_layout.setVisibility(View.INVISIBLE);
    }

    public void showContactList() {
        chat_list_main_layout.setVisibility(View.INVISIBLE);
        phone_contact_list_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestFocus(int position) {
        // Switches the top pager, where 0 is conversations and 1 is group chats.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onfbverifycompleted() {
        // Completion of a contact sync rebuilds the list and ends the sync.
        refreshContacts();
    }

    @Override
    public void updateProgress() {

    }

    /**
     * Repeats onCreateView's list setup with a fresh adapter and number set, and starts another
     * server sync. It then closes the sync begun by syncContact: it dismisses that call's snackbar
     * and clears syncOnProgress so the next syncContact can run. It expects syncContact to have
     * created the snackbar first.
     */
    public void refreshContacts() {
        List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(getContext());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        adapter = new PhoneContactListAdapter(getContext(), list, this.getActivity().getWindowManager());
        PhoneContactDao phoneContactDao = new PhoneContactDao(getContext());
        List<PhoneContactModel> phoneContactModelList = phoneContactDao.getAllPhoneContactArray();

        Hashtable phoneListHt = new Hashtable();
        for (PhoneContactModel phoneContactModel : phoneContactModelList) {
            phoneListHt.put(phoneContactModel.getPhonenumber(), phoneContactModel.getPhonenumber());
        }
        ContactListSession.setPhoneNumberHt(phoneListHt);
        UserContactFetcher.syncNewContactOnServer(getContext(), this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        snackbar.dismiss();
        syncOnProgress = false;
    }

    /**
     * Each of these helpers opens a new PhoneContactDao on the given context.
     */
    public int getCountContactFromDb(Context context) {
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        return phoneContactDao.getCountPhoneNumber();
    }

    public List<PhoneContactModel> getAllPhoneContactArray(Context context) {
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        return phoneContactDao.getAllPhoneContactArray();
    }

    public void syncContact() {
        // Overlapping requests start only one sync, because the flag is cleared only in
        // refreshContacts.
        if (!syncOnProgress) {
            syncOnProgress = true;
            snackbar = Snackbar.make(coordinatorLayout, "Synchronizing contacts, please wait..", Snackbar.LENGTH_LONG);
            // LENGTH_INDEFINITE overrides the LENGTH_LONG passed above, so the message stays up
            // until refreshContacts dismisses it.
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            // Contacts are loaded into the database first, so the count read next reflects that
            // load. For example, 0 rows takes the early path below, while 3 rows sends three
            // lookups.
            PhoneContactUtil.populateContacts(mContext);
            int countContactFromDb = getCountContactFromDb(mContext);
            ContactListSession.setContactCount(countContactFromDb);
            if (countContactFromDb == 0) {
                // No lookup goes out, so no answer will report completion; it is reported on the
                // main thread, where the answers arrive.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        onfbverifycompleted();
                    }
                });
                return;
            }

            List<PhoneContactModel> phoneContactModelList = getAllPhoneContactArray(mContext);
            syncContactToServer(phoneContactModelList, this, mContext);

        }
    }

    /**
     * Resets the shared sync counter to 0 for this batch, then issues one lookup per stored
     * number, each reporting to contactSync. An empty list issues no lookups, the case syncContact
     * handles itself before getting here.
     */
    public void syncContactToServer(List<PhoneContactModel> phoneContactModelList, ContactSync contactSync, Context context) {
        ContactListSession.setSyncCounter(0);
        for (PhoneContactModel phoneContactModel : phoneContactModelList) {
            String phoneNumber = phoneContactModel.getPhonenumber();
            UserContactFetcher.fetchServerContactSingleValue(phoneNumber, contactSync, context);
        }
    }

    @Override
    public void onContactJoined() {

        // Rebuilds the contact adapter from mContext, which must be a MainActivity for the cast.
        // Unlike refreshContacts, it leaves the snackbar and syncOnProgress untouched.
        List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(mContext);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext);
        listView.setLayoutManager(layoutManager);
        adapter = new PhoneContactListAdapter(mContext, list, ((MainActivity) mContext).getWindowManager());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void inviteContacts() {
        // Builds an app-invitation intent from string resources and a fixed deep link, then starts
        // it for a result tagged REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse("https://invite-link.example/share"))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INVITE) {
        }
    }

    /**
     * Serves fragments in insertion order with the count fixed at 2, so two fragments must be
     * added before the pager asks for pages; otherwise getItem(1) throws
     * IndexOutOfBoundsException.
     */
    public class TopPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();

        public TopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Same shape as TopPagerAdapter, used for the photo and file pages and also fixed at two
     * pages.
     */
    public class BottomPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();

        public BottomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
