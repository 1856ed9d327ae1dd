/*
 * Runs the signed-in main screen. It wires a presenter and a navigator to the main view and builds
 * a circular floating action menu whose buttons open profile, album and group screens. From the
 * realtime database it copies the user's album and photo counts, the published version and a
 * server timestamp into local stores. onCreate must set accountId before any database path is
 * built, because every per-user path starts from it. The album count written here is read back
 * later by the album-creation button, and the version listener stays attached until onDestroy
 * detaches it.
 */
package com.brivano.android.mvc.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.R;
import com.brivano.android.account.AccountDao;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.BaseActivity;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.conversation_list.ConversationListFragment;
import com.brivano.android.mvc.main.database.VersionDao;
import com.brivano.android.mvc.main.presenter.MainPresenter;
import com.brivano.android.mvc.main.view.MainDisplayer;
import com.brivano.android.mvc.navigation.AndroidMainNavigator;
import com.brivano.android.mvc.util.BrivanoVersion;
import com.brivano.android.ui.chatlist.ChatListMainSession;
import com.brivano.android.ui.contact.ContactListSession;
import com.brivano.android.ui.contact.ContactSync;
import com.brivano.android.ui.contact.PhoneContactListFragment;
import com.alvoto.bean.AlbumBean;
import com.alvoto.db.AlbumSessionDao;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.util.PhotoAlertDialog;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen that also acts as the Google API connection-failure listener and as the ContactSync
 * callback target, so it is passed as both to the builders and presenter below.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, ContactSync {

    /**
     * Takes back presses before the navigator does and is started and stopped with the visible
     * lifecycle.
     */
    private MainPresenter presenter;
    /**
     * Owns navigation to other screens and gets the first chance at activity results.
     */
    private AndroidMainNavigator navigator;
    private MainDisplayer mainDisplayer;
    /**
     * Created on the UI thread by ProfileUploadActivityTask and cancelled in its onPostExecute.
     */
    private ProgressDialog progress;
    /**
     * Set in onCreateOptionsMenu, so the refresh toggling in onOptionsItemSelected depends on the
     * menu having been created first.
     */
    MenuItem refreshContactItem;
    /**
     * Read once in onCreate and used as the user segment of the album and photo database paths.
     */
    String accountId;
    /**
     * Container that the floating action menu is built into, so it must be found before
     * setPathButton runs.
     */
    private LinearLayout top_shader;
    /**
     * Compared against Constants.MAX_PHOTO_COUNT before the photo-upload flow is allowed to start.
     */
    int mProfilePhotoCount;
    /**
     * Kept together with versionListener so onDestroy can detach the persistent version listener
     * from the same reference.
     */
    private DatabaseReference versionRef;
    private ValueEventListener versionListener;


    /**
     * Wraps the base context with the Calligraphy wrapper so inflated text views pick up the
     * configured default font.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the layout

        setContentView(R.layout.activity_main);

        // Fetched before anything else because initAlbumCount and initPhotoCount build their paths
        // from this id.
        accountId = AccountSession.getAccount(getApplicationContext()).getAccountId();

        mainDisplayer = (MainDisplayer) findViewById(R.id.mainView);

        // The version check opens a dialog that has no cancel option. The only way out is OK,
        // which leaves for the store listing. If the third dot-separated part of the server
        // version is "9" and the installed one differs, it fires. For example, server "1.2.9"
        // against installed "1.2.4" shows it, while "1.3.5" against "1.2.4" does not.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/HelveticaNeue Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // With enableAutoManage, the activity's lifecycle connects and disconnects the client, and
        // failures are reported to onConnectionFailed on this activity.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        navigator = new AndroidMainNavigator(this, googleApiClient);
        // Built after the navigator because it takes the navigator, the main view and this
        // activity, which is its ContactSync target, as arguments.
        presenter = new MainPresenter(
                Dependencies.INSTANCE.getLoginService(),
                Dependencies.INSTANCE.getUserService(),
                this.mainDisplayer,
                Dependencies.INSTANCE.getMainService(),
                Dependencies.INSTANCE.getMessagingService(),
                navigator,
                Dependencies.INSTANCE.getFirebaseToken(),
                this,
                getApplicationContext()
        );
        top_shader = (LinearLayout) findViewById(R.id.top_shader);
        setPathButton(this);
        // Album counts and the version check run only when a stored account user exists. The
        // server-timestamp request below runs in every case.
        AccountDao accountDao = new AccountDao(getApplicationContext());
        if (accountDao.getAccountUser() != null) {
            initiliaseAlbumPhotoCount();
            checkUpdateVersion();
        }

        /*
         * Add firebase.serverTimestamp() into current userID under
         * "PROD/server_timestamp/"
         */
        requestCurrentServerTimestamp();

        int min = 0;
        Random r = new Random();
        // nextInt(12) yields 0 to 11, and adding min (0) keeps that range, so the index stored in
        // ViewSession always falls in 0 to 11.
        int randomIdx = r.nextInt(12) + min;
        ViewSession.setRandomIdx(randomIdx);
    } // End onCreate

    /**
     * The navigator handles results it recognises and returns true. Only unhandled results reach
     * the default implementation.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!this.navigator.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter is asked first, then the navigator. The activity's default back handling
        // runs only when both return false, because the && short-circuits.
        if (!this.presenter.onBackPressed() && !this.navigator.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with stopPresenting in onStop, so the presenter is active only while the screen
        // is visible.
        this.presenter.startPresenting();
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.presenter.stopPresenting();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.contact_list, menu);
        MenuItem contactListItem = menu.findItem(R.id.list_of_contacts);
        // The reference is kept so that toggling the contact list can show or hide the refresh
        // item, which the menu layout decides on first display.
        refreshContactItem = menu.findItem(R.id.refresh_contacts);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean value;
        switch (menuItem.getItemId()) {
            case R.id.list_of_contacts:
                // The open flag lives in ContactListSession and is shared, so it decides which
                // direction this toggle goes. When the list is open, it switches back to chats,
                // restores the contact icon and title, and hides refresh. Otherwise it does the
                // reverse.
                if (ContactListSession.isOpen_status()) {
                    ChatListMainSession.getChatListMainFragment().showChatList();
                    menuItem.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.contact_list_128));
                    ContactListSession.setOpen_status(false);
                    mainDisplayer.setTitle("Brivano Beta");
                    refreshContactItem.setVisible(false);
                } else {
                    ChatListMainSession.getChatListMainFragment().showContactList();
                    menuItem.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.cancel16));
                    ContactListSession.setOpen_status(true);
                    mainDisplayer.setTitle("Contacts");
                    refreshContactItem.setVisible(true);
                }
                value = true;
                break;
            // Contact sync runs in an AsyncTask so the UI thread does not wait on it.
            case R.id.refresh_contacts:
                RefreshContactTask mRefreshContact = new RefreshContactTask();
                mRefreshContact.execute();
                value = true;
                break;
            // Unhandled items go to the base class, whose return value is passed back unchanged.
            default:
                value = super.onOptionsItemSelected(menuItem);
        }
        return value;
    }

    /**
     * Empty callback and a no-op.
     */
    public void onfbverifycompleted() {

    }

    /**
     * Runs the chat-list fragment's contact sync on a background thread. It returns nothing, and
     * its completion step does nothing.
     */
    private class RefreshContactTask extends AsyncTask<String, Void, String> {

        public RefreshContactTask() {
        }

        @Override
        protected String doInBackground(String... urls) {
            ChatListMainSession.getChatListMainFragment().syncContact();
            return null;
        }

        @Override
        protected void onPostExecute(String result){

        }
    }

    /**
     * Starts the profile-photo upload flow unless the photo limit is reached, showing a progress
     * dialog while it navigates.
     */
    private class ProfileUploadActivityTask extends AsyncTask<String, Void, String> {
        public ProfileUploadActivityTask() {
        }
        @Override
        protected String doInBackground(String... urls) {
            // At or above the limit, the alert is shown and navigation is skipped.
            if(mProfilePhotoCount >= Constants.MAX_PHOTO_COUNT){
                PhotoAlertDialog.alertCount(MainActivity.this, "Photo", Constants.MAX_PHOTO_COUNT);
            }
            else {
                // doInBackground runs off the main thread, so the dialog is posted to the UI
                // thread and stored in the progress field.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { //start
                        progress = ProgressDialog.show(MainActivity.this, "Opening Camera and Gallery", "Please Wait...", true);
                    }
                });

                // Both session flags are set before navigating so the profile screen opens as the
                // owner in upload mode.
                AlbumSession.setOwner(true);
                AlbumSession.setUploadProfilePhoto(true);
                navigator.toUserProfile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog created in doInBackground once the task finishes.
            progress.cancel();
        }
    }

    /**
     * ContactSync callbacks; both are no-ops here.
     */
    @Override
    public void updateProgress() {

    }

    @Override
    public void onContactJoined() {

    }

    /**
     * Swaps whatever occupies R.id.container for a new contact-list fragment. No back-stack entry
     * is added, so back does not restore the previous fragment.
     */
    public void toContactList() {
        PhoneContactListFragment contactlistFragment = new PhoneContactListFragment();
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.container, contactlistFragment);
        fTransaction.commit();//This statement changes the content of MainActivity.
    }

    /**
     * Same replacement as toContactList, with a new conversation-list fragment.
     */
    public void toConversations() {
        ConversationListFragment conversationsFragment = new ConversationListFragment();
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.container, conversationsFragment);
        fTransaction.commit();//This statement changes the content of MainActivity.
    }

    /**
     * No-op. Connection failures of the auto-managed Google client end here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds the red floating button and its arc of blue sub-buttons, and attaches the menu to
     * top_shader.
     */
    public void setPathButton(Context mContext) {
        // All sizes come from dimension resources in pixels, so the menu scales with screen
        // density.
        int action_button_size = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        int action_button_margin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        int action_button_content_size = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        int action_button_content_margin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        int red_action_menu_radius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);

        int sub_action_button_size = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int sub_action_button_content_margin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        // The red button's content is an empty ImageView sized by startLcParams inside the outer
        // lcParams square.
        ImageView fabIconStar = new ImageView(mContext);

        FrameLayout.LayoutParams lcParams = new FrameLayout.LayoutParams(action_button_size, action_button_size);
        lcParams.setMargins(
                action_button_margin,
                action_button_margin,
                action_button_margin,
                action_button_margin
        );
        fabIconStar.setLayoutParams(lcParams);

        FrameLayout.LayoutParams startLcParams = new FrameLayout.LayoutParams(action_button_content_size, action_button_content_size);
        startLcParams.setMargins(
                action_button_content_margin,
                action_button_content_margin,
                action_button_content_margin,
                action_button_content_margin
        );

        FloatingActionButton leftCenterButton = new FloatingActionButton.Builder(mContext)
                .setContentView(fabIconStar, startLcParams)
                .setBackgroundDrawable(R.drawable.button_action_red_selector)
                .setPosition(5)
                .setLayoutParams(lcParams)
                .build();

        // The attached listener's onClick body is empty, so opening and closing the menu is left
        // to the menu builder's attachTo below.
        leftCenterButton.setOnClickListener(new FABActionViewClickListener());

        //Blue sub action button
        SubActionButton.Builder lCSubBuilder = new SubActionButton.Builder(mContext);
        // A single builder is reused for every sub-button. Each one gets its own content view
        // through setContentView and then build.
        lCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_blue_selector));
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        blueContentParams.setMargins(
                sub_action_button_content_margin,
                sub_action_button_content_margin,
                sub_action_button_content_margin,
                sub_action_button_content_margin
        );
        lCSubBuilder.setLayoutParams(blueContentParams);

        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(sub_action_button_size, sub_action_button_size);
        lCSubBuilder.setLayoutParams(blueParams);

        ImageView lcIcon1 = new ImageView(mContext);
        // Only this icon gets an id and is made clickable.
        lcIcon1.setId(R.id.floatmenu_profile_view);
        lcIcon1.setClickable(true);
        ImageView lcIcon2 = new ImageView(mContext);
        ImageView lcIcon3 = new ImageView(mContext);
        ImageView lcIcon4 = new ImageView(mContext);
        ImageView lcIcon5 = new ImageView(mContext);

        lcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.float_profile_view));
        lcIcon2.setImageDrawable(getResources().getDrawable(R.drawable.float_profile_edit));
        lcIcon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_picture));
        lcIcon4.setImageDrawable(getResources().getDrawable(R.drawable.float_status));
        lcIcon5.setImageDrawable(getResources().getDrawable(R.drawable.float_group_add));

        // Opens the user's own profile, with the owner flag set first.
        SubActionButton fabProfileView = lCSubBuilder.setContentView(lcIcon1, blueContentParams).build();
        fabProfileView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlbumSession.setOwner(true);
                navigator.toUserProfile();
            }
        });
        SubActionButton fabProfileEdit = lCSubBuilder.setContentView(lcIcon2, blueContentParams).build();
        fabProfileEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigator.toProfile();
            }
        });
        // Checks the album count that initAlbumCount stored. For example, a stored count of 7
        // shows the limit alert, while 6 goes on to album creation.
        SubActionButton fabCreateAlbum = lCSubBuilder.setContentView(lcIcon3, blueContentParams).build();
        fabCreateAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlbumSessionDao albumSessionDao = new AlbumSessionDao(MainActivity.this);
                if (albumSessionDao.getAlbumCount() >= 7) {
                    PhotoAlertDialog.alertCount(MainActivity.this, "Album", Constants.MAX_ALBUM_COUNT);
                } else {
                    // Session state is filled in before navigating: not started from a profile,
                    // the current account as the user, and owner mode.
                    AlbumSession.setCreateFromProfile(false);
                    AlbumSession.setCurrentUserId(AccountSession.getAccount(mContext).getAccountId());
                    AlbumSession.setOwner(true);
                    navigator.toCreateAlbum();
                }
            }
        });
        // Starts ProfileUploadActivityTask, which applies the photo-count limit.
        SubActionButton fabUpdateStatus = lCSubBuilder.setContentView(lcIcon4, blueContentParams).build();
        fabUpdateStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileUploadActivityTask mProfileUpload = new ProfileUploadActivityTask();
                mProfileUpload.execute();
            }
        });
        SubActionButton fabCreateGroup = lCSubBuilder.setContentView(lcIcon5, blueContentParams).build();
        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigator.toCreateGroup();
            }
        });
        // Only three sub-buttons are added: profile view, create album and create group. They are
        // laid out on an arc from 210 to 330 degrees at the resource radius, and the menu is built
        // into top_shader.
        FloatingActionMenu startLcMenu = new FloatingActionMenu.Builder(mContext)
                .addSubActionView(fabProfileView)
                .addSubActionView(fabCreateAlbum)
                .addSubActionView(fabCreateGroup)
                .setRadius(red_action_menu_radius)
                .setStartAngle(210)
                .setEndAngle(330)
                .attachTo(leftCenterButton)
                .build(top_shader);
    }

    /**
     * Listener given to the red button. Its onClick does nothing.
     */
    public class FABActionViewClickListener implements View.OnClickListener {
        public FABActionViewClickListener() {
        }

        public void onClick(View v) {

        }
    }

    /**
     * Delegates to initAlbumCount, which also starts the per-album photo counts.
     */
    public void initiliaseAlbumPhotoCount() {
        initAlbumCount();
    }

    public void initAlbumCount() {
        String trunc_currentUserId = accountId;
        // Path of the user's album list. Each child key is an album id, and each grandchild key is
        // read as that album's name.
        String fbUrl = "PROD/album_photo_small/user/" + trunc_currentUserId + "/albums/";
        FirebaseDatabase firbaseInstance = FirebaseDatabase.getInstance();
        DatabaseReference ref = firbaseInstance.getReference(fbUrl);
        // Single read: it stores the album count, then starts one photo-count read for every
        // album-id/name pair found.
        ValueEventListener albumListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                long albumCount = dataSnapshot.getChildrenCount();
                AlbumSessionDao albumSessionDao = new AlbumSessionDao(MainActivity.this.getApplicationContext());
                // Delete then insert, so the stored album count always reflects this latest read.
                // An absent node has no children and stores 0.
                albumSessionDao.deleteAlbumCount();
                albumSessionDao.insertAlbumCount(albumCount);
                // Example: albums {a1: {Trip: ...}, a2: {Home: ...}} store an album count of 2 and
                // start two initPhotoCount reads, (a1, Trip) and (a2, Home).
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setId(child.getKey());
                    String albumId = child.getKey();

                    for (DataSnapshot childSnap2 : child.getChildren()) {
                        albumBean.setName(childSnap2.getKey());
                        String albumName = childSnap2.getKey();
                        // Each name found under an album starts its own read, so an album with two
                        // name keys triggers two photo-count reads.
                        initPhotoCount(albumId, albumName);
                    }
                }
            }

            // A failed or denied read is only printed to standard output, and stored counts keep
            // their previous values.
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        // A one-time read, so later changes to the albums node do not update the stored count
        // until this runs again.
        ref.addListenerForSingleValueEvent(albumListener);
    }

    /**
     * Counts the photos under one album id and name, and stores the result keyed by album id.
     */
    public void initPhotoCount(final String albumId, final String albumName) {
        String trunc_currentUserId = accountId;
        FirebaseDatabase firbaseInstance = FirebaseDatabase.getInstance();
        DatabaseReference ref = firbaseInstance.getReference("PROD/album_photo_small/user/" + trunc_currentUserId + "/albums/" + albumId + "/" + albumName + "/photos");
        ValueEventListener photoListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                long photoCount = dataSnapshot.getChildrenCount();
                AlbumSessionDao albumSessionDao = new AlbumSessionDao(MainActivity.this.getApplicationContext());
                // The old count for this album is removed first so one value per album id remains.
                // If the photos node is absent, 0 is stored.
                albumSessionDao.deletePhotoCount(albumId);
                albumSessionDao.insertPhotoCount(albumId, photoCount);
            }

            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        ref.addListenerForSingleValueEvent(photoListener);
    }

    /**
     * Compares the published version with the installed version name, and can block the screen
     * with an update dialog.
     */
    public void checkUpdateVersion() {
        String fbUrl = "PROD/version_latest/";
        FirebaseDatabase firbaseInstance = FirebaseDatabase.getInstance();
        DatabaseReference ref = firbaseInstance.getReference(fbUrl);
        ValueEventListener versionCheckListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the snapshot to BrivanoVersion, whose version code string is compared
                // below.
                BrivanoVersion lV = dataSnapshot.getValue(BrivanoVersion.class);
                String serverVersion = lV.getVersionCode();
                VersionDao versionDao = new VersionDao(MainActivity.this.getApplicationContext());
                String appVersion;
                try {
                    // The installed app's own version: installing the update changes it, so the
                    // dialog stops showing.
                    appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    appVersion = null;
                }
                // With no installed version name, the server version is stored and no dialog is
                // shown.
                if (appVersion == null) {
                    versionDao.deleteVersion();
                    versionDao.insertVersion(serverVersion);
                } else if (!(appVersion.equalsIgnoreCase(serverVersion))) {
                    // split takes a regex, so the dot is escaped. A bare "." would match every
                    // character.
                    String[] sVersion = serverVersion.split("\\.");
                    String[] appVersions = appVersion.split("\\.");
                    // The third segment of each version is compared. For example, installed
                    // "2.0.9" against server "1.4.9" shows no dialog because both third parts are
                    // "9", even though the full strings differ.
                    String serverMinorVersion = sVersion[2];
                    String appMinorVersion = appVersions[2];
                    // Both conditions are needed: the server's third part must be "9", and the
                    // installed third part must differ from it.
                    if (serverMinorVersion.equalsIgnoreCase("9") && (!appMinorVersion.equalsIgnoreCase(serverMinorVersion))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Your Brivano version is to old, you need to update version")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Tries the store app's market: URI first. When no
                                            // activity can handle it, the catch opens the web
                                            // listing over https instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        };
        // This listener is a persistent one, unlike the single-value reads in this class. It stays
        // attached and runs again each time the version node changes, until onDestroy removes it.
        versionRef = ref;
        versionListener = ref.addValueEventListener(versionCheckListener);
    }

    /**
     * Detaches the persistent version listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // versionListener stays null when checkUpdateVersion never ran, which happens when there
        // is no stored account user. The check avoids calling removeEventListener on the unset
        // versionRef.
        if (versionListener != null) {
            versionRef.removeEventListener(versionListener);
        }
    }

    /**
     * Writes the server's timestamp placeholder to the user's node and stores the value read back
     * through MessagesDao.
     */
    public void requestCurrentServerTimestamp() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        Account account = AccountSession.getAccount(getApplicationContext());
        String userId = account.getAccountId();
        DatabaseReference ref = firebaseDatabase.getReference("PROD/server_timestamp/" + userId);
        final MessagesDao messagesDao = new MessagesDao(getApplicationContext());

        // The single-value listener is attached before the write below, so the write is what
        // causes the value to be delivered here.
        ref.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The value is cast to Long. If the node holds nothing, serverTimestamp is
                        // null and that null is what gets stored.
                        Long serverTimestamp = (Long) dataSnapshot.getValue();
                        messagesDao.deleteServerTimestamp();
                        messagesDao.insertServerTimestamp(serverTimestamp);
                    }
                    // Failures are ignored and nothing is stored.
                    public void onCancelled(DatabaseError databaseError) {}
                }
        );
        // set value will triggers listener to get server time.
        ref.setValue(ServerValue.TIMESTAMP);
    }
}
