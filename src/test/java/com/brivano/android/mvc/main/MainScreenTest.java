/*
 * Robolectric tests that drive the registered user's main screen: they seed the local database or
 * the PROD tree in Firebase, build MainActivity, act on its views, then check started intents,
 * dialogs and stored values. Each test starts from the same state, a fresh install with user u1
 * signed in, set up by setUp. launch() builds the activity into the shared field main, which the
 * view-reading helpers need. TestSupport.idle() follows each action that triggers work, so that
 * work has run before anything is asserted. The private helpers provide shared fixtures: synced
 * contacts, address-book entries, tab taps, the floating menu and a count of update dialogs.
 */
package com.brivano.android.mvc.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alvoto.db.AlbumSessionDao;
import com.alvoto.fotoAlbum.CreateNewAlbum;
import com.alvoto.fotoAlbum.PhotoCommentView;
import com.alvoto.profile.UserProfile;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.account.AccountDao;
import com.brivano.android.account.AccountUtil;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.background_startup.service.AndroidServiceStartOnBoot;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.ui.SplashScreenActivity;
import com.brivano.android.ui.contact.ContactListSession;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.groupchat.MUCAdd;
import com.google.firebase.database.FirebaseDatabase;

import android_device.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a registered user (issue 6): reached from the launcher, then opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Activity under test, set by launch() or directly by a test. text(), openFloatingMenu() and
     * addressBookContactWhoUsesTheApp() read it, so they must run after it is set; a second
     * launch() replaces it.
     */
    private MainActivity main;

    /**
     * Runs before every test. The contacts open-status flag is static, so resetting it to false
     * keeps a panel left open by one test from flipping the toggle checks in another.
     */
    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.signedIn("u1", "Ann", "447700900001");
        ContactListSession.setOpen_status(false);
    }

    /**
     * The intent the splash screen starts is handed to buildActivity, so MainActivity receives
     * what the launcher really sends. The lastSeen and fcm entries written under u1 show that
     * opening the screen marked the user online and registered for messaging.
     */
    @Test
    public void launcherOpensMainScreenWhichMarksTheUserOnline() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();

        assertEquals("Brivano Beta", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(main.findViewById(R.id.chat_list_main_layout));
        assertEquals("No conversations yet", text(R.id.conversations_empty));
        assertNotNull(TestSupport.read("PROD/users/u1/lastSeen"));
        assertEquals(true, TestSupport.read("PROD/users/u1/fcm/enabled"));
        assertNotNull(TestSupport.read("PROD/users/u1/fcm/token"));
    }

    /**
     * The service intent from the splash screen is run only after the main screen is set up. A
     * null next activity means running the service started no further screen from the main
     * activity.
     */
    @Test
    public void backgroundServiceThatTheLauncherStartsLeavesTheMainScreenOpen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent service = shadowOf(splash).getNextStartedService();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Robolectric.buildService(AndroidServiceStartOnBoot.class, service).create().startCommand(0, 1);
        TestSupport.idle();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A stored message from u2 to u1 should yield one row that shows u2's server name, the text
     * and an unread count of 1. getIntExtra defaults to 0 here, so the pagerIndex check fails if
     * the extra is missing.
     */
    @Test
    public void chatsTabListsStoredConversationAndOpensIt() {
        TestSupport.serverUser("u2", "Bob", "447700900002");
        Message message = new Message("u2", "u1", "See you at six", "1");
        message.setTimestamp("1700000000000");
        message.setServer_timestamp(1700000000000L);
        new MessagesDao(TestSupport.context()).insertMessage(message);
        launch();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.conversationsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals("See you at six", ((TextView) row.findViewById(R.id.conversation_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());

        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("sender"));
        assertEquals("u2", intent.getStringExtra("destination"));
        assertEquals(1, intent.getIntExtra("pagerIndex", 0));
    }

    @Test
    public void groupsTabListsUsersGroupAndOpensItsChat() {
        // One group message and the u1 user_groups entry pointing at g1 are all the groups tab
        // needs to list a single row named Hikers.
        Map<String, Object> text = new HashMap<>();
        text.put("uid", "u2");
        text.put("guid", "g1");
        text.put("text", "Trail at nine");
        text.put("timestamp", "1700000000000");
        text.put("messageType", "1");
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Hikers");
        group.put("image", "");
        group.put("guid", "g1");
        group.put("messages", Collections.singletonMap("m1", text));
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1").setValue(group);
        FirebaseDatabase.getInstance().getReference("PROD/users/u1/user_groups/k1/guid").setValue("g1");
        launch();

        // A tap on the right half of the centre tab strip should move the main pager from page 0
        // to page 1, where the group list lives.
        tapRightHalf(main.findViewById(R.id.nts_center));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        View groups = main.findViewById(R.id.groupChatConversationListView);
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.conversationsRecyclerView);
        View row = list.getChildAt(0);
        assertEquals("Hikers", ((TextView) row.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals("Trail at nine", ((TextView) row.findViewById(R.id.conversation_message)).getText().toString());

        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), intent.getComponent().getClassName());
        // The group id travels through the static ViewSession rather than the intent, so it is
        // read from there.
        assertEquals("g1", com.brivano.android.mvc.group_chat.view.ViewSession.getGuid());
    }

    @Test
    public void photosTabShowsContactsNewPhotosAndOpensComments() {
        // The new photo belongs to u2, so u2 is first made a synced contact of u1; only then is
        // one grid item expected.
        syncedContact("u2", "Bob", "447700900002");
        Map<String, Object> photo = new HashMap<>();
        photo.put("album_id", "a1");
        photo.put("album", "Trip");
        photo.put("photo_id", "p1");
        photo.put("name", "Bob");
        photo.put("image", "");
        FirebaseDatabase.getInstance().getReference("PROD/newly_uploaded/user/u2/photos/n1").setValue(photo);
        launch();

        GridView grid = (GridView) main.findViewById(R.id.listPhoto_gridView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.grid_layout).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoCommentView.class.getName(), intent.getComponent().getClassName());
        // The extra is the small-image path and the big-image path joined by a fixed separator,
        // each built from user u2, album id a1, album name Trip and photo id p1.
        assertEquals("album/album_photo_small/user/u2/albums/a1/Trip/photos/p1_PURIBSSEP_"
                + "album/album_photo_big/user/u2/albums/a1/Trip/photos/p1", intent.getStringExtra("pictureUris"));
        assertEquals("u2", intent.getStringExtra("uid"));
    }

    /**
     * Tapping the right half of the bottom tab strip should move the photo/files pager to page 1.
     */
    @Test
    public void filesTabIsShownWhenTapped() {
        launch();
        ViewPager bottom = (ViewPager) main.findViewById(R.id.vpPhoto);

        tapRightHalf(main.findViewById(R.id.nts_bottom));

        assertEquals(1, bottom.getCurrentItem());
    }

    @Test
    public void contactsMenuTogglesThePanelRefreshesAndAContactOpensTheChat() {
        syncedContact("u2", "Bob", "447700900002");
        launch();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);

        // The first click opens the contacts panel: the toolbar title, the swapped layouts and the
        // refresh menu item all change together.
        main.findViewById(R.id.list_of_contacts).performClick();
        assertEquals("Contacts", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_contact_list_layout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chat_list_main_layout).getVisibility());
        assertTrue(toolbar.getMenu().findItem(R.id.refresh_contacts).isVisible());

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.phone_contact_list_id);
        contacts.getChildAt(0).findViewById(R.id.contact_row_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u2", intent.getStringExtra("destination"));

        // refresh: a new address-book contact who uses the app joins the panel
        addressBookContactWhoUsesTheApp();
        // idle() lets the refresh finish before counting; 2 rows means Bob plus the newly added
        // Cleo.
        toolbar.getMenu().performIdentifierAction(R.id.refresh_contacts, 0);
        TestSupport.idle();
        assertEquals(2, contacts.getAdapter().getItemCount());

        // A second click on the same button closes the panel and restores the title, the chat list
        // and the hidden refresh item.
        main.findViewById(R.id.list_of_contacts).performClick();
        assertEquals("Brivano Beta", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_list_main_layout).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.refresh_contacts).isVisible());
    }

    @Test
    public void inviteFriendsStartsTheInvitation() {
        launch();
        // The invitation is started for a result, so it is taken from
        // getNextStartedActivityForResult; its text is the invitation message, a newline, then the
        // share link.
        main.findViewById(R.id.invite_contacs).performClick();

        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(main.getString(R.string.invitation_title), intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(main.getString(R.string.invitation_message) + "\nhttps://invite-link.example/share",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Child 0 of the menu layer is the toggle that openFloatingMenu clicks; children 1, 2 and 3
     * are the profile, new-album and new-group items.
     */
    @Test
    public void floatingMenuOpensProfileAlbumCreationAndGroupCreation() {
        launch();
        ViewGroup menu = openFloatingMenu();

        menu.getChildAt(1).performClick();
        assertEquals(UserProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(2).performClick();
        assertEquals(CreateNewAlbum.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(3).performClick();
        assertEquals(MUCAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAlbumAtSevenStoredAlbumsShowsTheLimitAlert() {
        // Creates albums a1 to a7, each holding one photo, so the user has seven stored albums
        // before launch.
        for (int i = 1; i <= 7; i++) {
            FirebaseDatabase.getInstance().getReference("PROD/album_photo_small/user/u1/albums/a" + i + "/Album" + i + "/photos/p1").setValue("x");
        }
        launch();

        openFloatingMenu().getChildAt(2).performClick();
        TestSupport.idle();

        // At seven albums the new-album item starts no activity and shows the limit alert instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Album limit", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void startUpStoresAlbumAndPhotoCountsAndServerTime() {
        // Two photos in one album: the expected counts are 1 album and 2 photos for a1.
        FirebaseDatabase.getInstance().getReference("PROD/album_photo_small/user/u1/albums/a1/Trip/photos/p1").setValue("x");
        FirebaseDatabase.getInstance().getReference("PROD/album_photo_small/user/u1/albums/a1/Trip/photos/p2").setValue("x");
        launch();

        AlbumSessionDao albums = new AlbumSessionDao(main);
        assertEquals(1, albums.getAlbumCount());
        assertEquals(2, albums.getPhotoCount("a1"));
        Object serverTime = TestSupport.read("PROD/server_timestamp/u1");
        // The server time written under u1 must equal the one the message store kept.
        assertEquals(((Long) serverTime).longValue(), new MessagesDao(main).getServerTimestamp());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // The latest version is set before launch and changed after it, so the dialog under test
        // is the one raised by a change observed while the screen is open.
        FirebaseDatabase.getInstance().getReference("PROD/version_latest/versionCode").setValue("1.2.4");
        launch();

        FirebaseDatabase.getInstance().getReference("PROD/version_latest/versionCode").setValue("1.2.9");
        TestSupport.idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Brivano version is to old, you need to update version", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button opens the store page addressed by this app's package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainScreenTextUsesTheCalligraphyDefaultFont() {
        launch();
        Typeface font = TypefaceUtils.load(main.getAssets(), "fonts/HelveticaNeue Light.ttf");
        assertNotNull(font);
        // assertSame checks the very Typeface instance that TypefaceUtils.load returns for that
        // font, not just an equal one.
        assertSame(font, ((TextView) main.findViewById(R.id.conversations_empty)).getTypeface());
    }

    @Test
    public void accountFieldsLeftUnsetStayNullWhenSavedAndUpdated() {
        // The account table is emptied first so getAccount returns the row saved next.
        new AccountDao(TestSupport.context()).truncateAccount();
        AccountUtil.saveAccount("u1", "447700900001", null, "Ann", null, null, null, TestSupport.context());
        Account account = new AccountDao(TestSupport.context()).getAccount();
        assertNull(account.getEmail());
        assertNull(account.getImage());
        assertNull(account.getCountryCode());
        assertNull(account.getCountryName());

        // Passing null for name and image must store null, not keep the earlier "Ann".
        AccountUtil.updateAccount("u1", null, null, TestSupport.context());
        account = new AccountDao(TestSupport.context()).getAccount();
        assertNull(account.getFullName());
        assertNull(account.getImage());
    }

    /**
     * getShownDialogs keeps every dialog shown in the test, so the count staying at 1 after
     * relaunching with versionName 1.0.9 means the second screen showed none.
     */
    @Test
    public void afterInstallingTheUpdateTheUpdateDialogNoLongerShows() {
        launch();
        FirebaseDatabase.getInstance().getReference("PROD/version_latest/versionCode").setValue("1.0.9");
        TestSupport.idle();
        assertEquals(1, updateDialogs());

        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.9";
        launch();

        assertEquals(1, updateDialogs());
    }

    @Test
    public void closedMainScreenShowsNoUpdateDialog() {
        // The activity is fully destroyed before the server version changes, so no listener of a
        // closed screen may show the update dialog.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        TestSupport.idle();

        FirebaseDatabase.getInstance().getReference("PROD/version_latest/versionCode").setValue("1.0.9");
        TestSupport.idle();

        assertEquals(0, updateDialogs());
    }

    /**
     * The first refresh runs with an empty address book. If it never finished, the second refresh
     * would not pick up Cleo and the count would stay at 0 instead of 1.
     */
    @Test
    public void refreshWithNoAddressBookContactsEndsSoALaterRefreshFindsNewOnes() {
        launch();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        main.findViewById(R.id.list_of_contacts).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.refresh_contacts, 0);
        TestSupport.idle();

        addressBookContactWhoUsesTheApp();
        toolbar.getMenu().performIdentifierAction(R.id.refresh_contacts, 0);
        TestSupport.idle();

        assertEquals(1, ((RecyclerView) main.findViewById(R.id.phone_contact_list_id)).getAdapter().getItemCount());
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs the work those
     * steps queued.
     */
    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** A contact of the address book who uses the app, as the contact sync leaves it. */
    /** Cleo joins the address book, and she uses the app. */
    private void addressBookContactWhoUsesTheApp() {
        // Registers a contacts provider under the ContactsContract authority, so the insert
        // through the resolver lands in it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Cleo");
        // Stored in display form with a plus and spaces, while the server user holds digits only;
        // the refresh checks expect Cleo to be found despite the difference.
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+44 7700 900003");
        main.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        TestSupport.serverUser("u3", "Cleo", "447700900003");
    }

    /**
     * Registers the user on the server and inserts the contact into both phone-contact tables,
     * plain and synched, so the app sees an already synced contact without running a sync.
     */
    private static void syncedContact(String uid, String name, String phone) {
        TestSupport.serverUser(uid, name, phone);
        PhoneContactModel contact = new PhoneContactModel();
        contact.setUid(uid);
        contact.setName(name);
        contact.setPhonenumber(phone);
        contact.setImage("");
        PhoneContactDao dao = new PhoneContactDao(TestSupport.context());
        dao.insertPhoneContact(contact);
        dao.insertPhoneContactSynched(contact);
    }

    private ViewGroup openFloatingMenu() {
        // The first child of top_shader is the menu layer; its own first child is the button that
        // opens the menu.
        ViewGroup layer = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_shader)).getChildAt(0);
        layer.getChildAt(0).performClick();
        return layer;
    }

    /**
     * Sends a down and an up event at 75% of the view's width and y = 1, e.g. x = 300 for a width
     * of 400. On a two-tab strip this lands on the second tab; idle() lets the page change settle.
     */
    private static void tapRightHalf(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.75f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        TestSupport.idle();
    }

    /**
     * Counts every alert shown so far whose message is the update text. String.valueOf turns a
     * null message into "null", so alerts without a message are skipped instead of throwing.
     */
    private static int updateDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Your Brivano version is to old, you need to update version"
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the text of a view in main, so it is only valid after launch.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

}
