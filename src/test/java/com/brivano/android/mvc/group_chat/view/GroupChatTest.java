/*
 * Exercises GroupChatActivity under Robolectric: its chat page (pager page 1), its profile page
 * (page 0), the member list screen and the Groups tab of MainActivity. setUp seeds group g1 named
 * Hikers with members me and u2, a membership record for me, and stale ViewSession values, so the
 * tests show what the screens load from the database and not from the session. Bob's traffic is
 * played by pushing message maps under the group's messages node. Ann's sends, uploads and
 * membership changes are read back from the database and storage. Helpers open an activity, lay
 * out its window at 480 by 800 and collect all visible text for assertions.
 */
package com.brivano.android.mvc.group_chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.group.PhotoCommentMultiView;
import com.alvoto.fotoAlbum.group.PhotosCollection;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.background_startup.FontActivitySession;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.service.GroupChatReceiver;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.ui.groupchat.GroupInviteActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import nl.changer.polypicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: a group (g1, "Hikers", members Ann = this device and Bob) opened as the Groups tab
 * opens it, its chat page, its profile page, the member list, and the Groups tab itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Database node of the test group; messages live under GROUP/messages and members under
     * GROUP/group_member.
     */
    private static final String GROUP = "PROD/group_chat/g1";
    private static final int PICKED_COLOUR = 0xff2080c0;

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.signedIn("me", "Ann", "441111");
        TestSupport.serverUser("u2", "Bob", "442222");
        // Members are a map from member keys to user ids, and k1 under the user's groups points me
        // at g1.
        put(GROUP, map("group_name", "Hikers", "image", "", "guid", "g1",
                "group_member", map("m1", "me", "m2", "u2")));
        put("PROD/users/me/user_groups/k1", map("guid", "g1"));
        // what the previously opened group left behind
        ViewSession.setGuid("g1");
        // A stale name from another group, so a toolbar that shows Hikers proves the name was read
        // from the server.
        ViewSession.setGroupName("Old group");
        ViewSession.setGuidKey(null);
    }

    @Test
    public void chatPageShowsTheGroupsNameAvatarAndInputToAMember() {
        GroupChatActivity chat = open(1);

        assertEquals(1, ((ViewPager) chat.findViewById(R.id.group_chat_pager)).getCurrentItem());
        assertEquals("Hikers", text(chat, R.id.nameTextView));
        assertNotNull(((ImageView) chat.findViewById(R.id.profileImageView)).getDrawable());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottomlayout).getVisibility());
    }

    @Test
    public void aNonMemberGetsNoInputBar() {
        // Replacing the member map with u2 alone leaves me out, and that hides the input bar.
        put(GROUP + "/group_member", map("m2", "u2"));

        assertEquals(View.GONE, open(1).findViewById(R.id.bottomlayout).getVisibility());
    }

    @Test
    public void historyShowsTheLastTwelveAndScrollingUpLoadsOlderOnes() {
        // Fifteen messages at seconds 10 to 24. The chat first shows only the latest 12; scrolling
        // to position 0 and laying out again loads the remaining 3, for 15 in all.
        for (int i = 10; i < 25; i++) {
            bobSays("hello " + i, "0", i);
        }
        new MessagesDao(TestSupport.context()).insertServerTimestamp(System.currentTimeMillis());
        GroupChatActivity chat = open(1);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(shown(chat).contains("hello 24"));

        list.scrollToPosition(0);
        layout(chat);

        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void aMessageArrivingWhileOpenIsShown() {
        GroupChatActivity chat = open(1);

        // Bob's push arrives while the chat is open and must appear without reopening it.
        bobSays("are we walking?", "0", 1);

        assertTrue(shown(chat).contains("are we walking?"));
    }

    @Test
    public void aReopenedChatShowsTheMessagesWrittenSinceTheAppStarted() {
        // the main screen stored the server time a second ago
        new MessagesDao(TestSupport.context()).insertServerTimestamp(System.currentTimeMillis() - 1000);
        bobSays("who comes?", "0", 1);
        bobSays("bring water", "0", 2);
        // On the first visit Bob's two messages show, Ann sends one, and Bob writes again before
        // the activity is destroyed.
        ActivityController<GroupChatActivity> first = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("pagerIndex", 1)).setup();
        TestSupport.idle();
        assertTrue(shown(first.get()).contains("who comes?"));
        ((EditText) first.get().findViewById(R.id.messageEditText)).setText("count me in");
        first.get().findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
        bobSays("good", "0", 3);
        first.pause().stop().destroy();

        // A second opening must show Ann's message and Bob's three in timestamp order, checked by
        // their positions in the collected text.
        String shown = shown(open(1));

        assertTrue(shown.contains("count me in"));
        assertTrue(shown.indexOf("who comes?") < shown.indexOf("bring water")
                && shown.indexOf("bring water") < shown.indexOf("good"));
    }

    @Test
    public void sendingATextPutsItOnTheServer() {
        GroupChatActivity chat = open(1);
        View send = chat.findViewById(R.id.sendButton);
        // Send starts disabled while the input is empty.
        assertFalse(send.isEnabled());

        ((EditText) chat.findViewById(R.id.messageEditText)).setText(" see you at ten ");
        send.performClick();
        TestSupport.idle();

        Map<String, Object> sent = lastMessage();
        assertEquals("see you at ten", sent.get("text"));
        assertEquals("0", sent.get("messageType"));
        assertEquals("Ann", sent.get("userFullname"));
        assertEquals("", text(chat, R.id.messageEditText));
    }

    @Test
    public void picturesPickedAreUploadedThenSentAsOneMessage() throws Exception {
        GroupChatActivity chat = open(1);
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.toolbar);
        // The first toolbar menu item is the attach action, which starts the polypicker's
        // ImagePickerActivity.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());

        // Two picked files give one message of type 2 and storage objects _0 and _1 under that
        // message's timestampDesk.
        Parcelable[] picked = {Uri.parse(picture("a.png")), Uri.parse(picture("b.png"))};
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris", picked));
        TestSupport.idle();

        Map<String, Object> sent = lastMessage();
        assertEquals("2", sent.get("messageType"));
        String stored = "PROD/attach/group/image/g1/" + sent.get("timestampDesk");
        assertTrue(exists(stored + "_0") && exists(stored + "_1"));
    }

    @Test
    public void anAlbumPhotoCommentIsSentAsTypeFive() {
        // The current AlbumSession photo supplies the storage paths. Opening with a photoComment
        // extra sends a type 5 message with the comment and both paths joined by the separator,
        // with no tap needed.
        PhotoBean photo = new PhotoBean();
        photo.setFbStoragePathSmall("small/p1");
        photo.setFbStoragePathBig("big/p1");
        photo.setAlbumId("a1");
        photo.setAlbumName("Trip");
        AlbumSession.setCurrentPhotoBean(photo);

        openWith(new Intent().putExtra("pagerIndex", 1).putExtra("photoComment", "nice view"));

        Map<String, Object> sent = lastMessage();
        assertEquals("5", sent.get("messageType"));
        assertEquals("nice view", sent.get("text"));
        assertEquals("small/p1_PURIBSSEP_big/p1", sent.get("pictureUris"));
    }

    @Test
    public void aNewlyUploadedAlbumPhotoShowsInTheStripAndOpensItsComments() {
        // A newly_uploaded record for g1 makes the upload strip visible with its album name, and
        // tapping the image opens PhotoCommentMultiView for album a1.
        put("PROD/newly_uploaded/group/g1/photos/n1", map("guid", "g1", "uid", "u2", "name", "Bob",
                "album_id", "a1", "album", "Trip", "photo_id", "p1", "image", "",
                "server_timestamp", System.currentTimeMillis()));
        GroupChatActivity chat = open(1);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.upload_notification).getVisibility());
        assertEquals("Trip", text(chat, R.id.image_name));

        chat.findViewById(R.id.new_image).performClick();

        Intent comments = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoCommentMultiView.class.getName(), comments.getComponent().getClassName());
        assertEquals("a1", comments.getStringExtra("albumId"));
    }

    @Test
    public void longPressSelectsAMessageAndCopyPutsItOnTheClipboard() {
        bobSays("meet at the car park", "0", 1);
        GroupChatActivity chat = open(1);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        View row = list.getChildAt(0);
        // The touch point is the centre of the first row, in the RecyclerView's coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper a full second between down and up passes the long-press
        // timeout, so the row is selected rather than tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Laying out again lets the copy item be found in the decor view; the copied text ends
        // with a newline.
        layout(chat);

        chat.getWindow().getDecorView().findViewById(R.id.action_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at the car park\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theEmojiPopupOpensOverTheKeyboardAndAnEmojiGoesIntoTheText() {
        GroupChatActivity chat = open(1);
        chat.findViewById(R.id.emoticonButton).performClick();
        // the soft keyboard comes up: the window (800 high, see layout) is taller than its
        // visible frame
        chat.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        // The emoji grid is the popup content's second child, and clicking its first item puts
        // that emoji's character into the input.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView emojis = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        emojis.performItemClick(null, 0, 0);

        assertEquals(new String(Character.toChars(0x1F600)), text(chat, R.id.messageEditText));
    }

    @Test
    public void upLeavesTheChatAndNotificationsComeBack() {
        // Opening the chat sets FontActivitySession's front flag. Clicking the toolbar's
        // ImageButton child finishes the activity, and after destroy the flag is cleared.
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("pagerIndex", 1)).setup();
        TestSupport.idle();
        assertTrue(FontActivitySession.isActivityToFront());

        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        assertFalse(FontActivitySession.isActivityToFront());
    }

    @Test
    public void tappingAPictureOpensItFullSize() {
        // A type 1 message from Bob with picture size 1; the returned map gives the timestampDesk
        // that names the stored _0 file.
        Map<String, Object> picture = bobSays("", "1", 1);
        String ref = "attach/group/image/g1/" + picture.get("timestampDesk") + "_0";
        // The file is stored under PROD/, while the intent's imageRef is expected without that
        // prefix.
        FirebaseStorage.getInstance().getReference("PROD/").child(ref).putBytes(new byte[]{1, 2, 3});
        new MessagesDao(TestSupport.context()).insertServerTimestamp(System.currentTimeMillis());
        GroupChatActivity chat = open(1);

        chat.findViewById(R.id.msg_picture_item_1).performClick();

        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(ref, full.getStringExtra("imageRef"));
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, full).setup().get();
        TestSupport.idle();
        assertNotNull(((ImageView) detail.findViewById(R.id.image_detail_full_size_id)).getDrawable());
    }

    // --- the group profile page (pager page 0)

    @Test
    public void profilePageShowsTheGroupAndAPreviewOfItsMembers() {
        // The profile page counts both members and shows one preview view per member.
        GroupChatActivity chat = open(0);

        assertEquals(0, ((ViewPager) chat.findViewById(R.id.group_chat_pager)).getCurrentItem());
        assertEquals("Hikers", text(chat, R.id.profile_name));
        assertEquals("2 Member", text(chat, R.id.member_count));
        assertEquals(2, ((ViewGroup) chat.findViewById(R.id.member_container)).getChildCount());
    }

    @Test
    public void profilePageListsTheGroupsAlbumsAndATapOpensOne() {
        // An album under the group's album covers shows its name; tapping it opens the group
        // PhotosCollection and records a1 as the current album.
        put("PROD/album_cover/group/g1/albums/a1", "Trip");
        GroupChatActivity chat = open(0);
        GridView albums = (GridView) chat.findViewById(R.id.gridview);
        assertTrue(shown(chat).contains("Trip"));

        albums.performItemClick(albums.getChildAt(0), 0, 0);

        assertEquals(PhotosCollection.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals("a1", AlbumSession.getCurrentAlbumId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureBecomesTheGroupsImage() throws Exception {
        GroupChatActivity chat = open(0);
        // Tapping the picture starts an ACTION_PICK intent, and its result carries a file Uri to a
        // 4x4 PNG of PICKED_COLOUR.
        chat.findViewById(R.id.user_profile_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("g.png")))));
        TestSupport.idle();

        // The new image name is written to the group node and names both a thumb and a large
        // object in storage.
        String image = (String) TestSupport.read(GROUP + "/image");
        assertFalse(image == null || image.isEmpty());
        // getResult is read at once, so the download must already have completed.
        byte[] thumb = FirebaseStorage.getInstance().getReference("PROD/group_profile_pic_thumb/g1/" + image).getBytes(1 << 20).getResult();
        // Sampling 100,100 needs a thumb more than 100 pixels each way, scaled up from the 4x4
        // source; each channel may differ by up to 8 after re-encoding.
        int stored = BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(100, 100);
        assertEquals(Color.red(PICKED_COLOUR), Color.red(stored), 8);
        assertEquals(Color.green(PICKED_COLOUR), Color.green(stored), 8);
        assertEquals(Color.blue(PICKED_COLOUR), Color.blue(stored), 8);
        assertTrue(exists("PROD/group_profile_pic_large/g1/" + image));
    }

    @Test
    public void inviteOpensTheInviteScreen() {
        GroupChatActivity chat = open(0);

        chat.findViewById(R.id.invite_user).performClick();

        assertEquals(GroupInviteActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMemberListShowsTheMembersAndATapOpensAChatWithOne() {
        GroupChatActivity chat = open(0);
        // Tapping the member count starts the member list, which is built here from that intent;
        // tapping Bob's profile icon then starts PagerActivity with u2 as destination.
        chat.findViewById(R.id.member_count).performClick();
        Intent members = shadowOf(chat).getNextStartedActivity();
        GroupChatMemberListActivity list = Robolectric.buildActivity(GroupChatMemberListActivity.class, members).setup().get();
        TestSupport.idle();
        layout(list);
        assertTrue(shown(list).contains("Ann") && shown(list).contains("Bob"));
        assertEquals("Hikers", text(list, R.id.groupName));

        ListView rows = (ListView) list.findViewById(R.id.phone_contact_list_id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Bob".equals(((TextView) rows.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.profileIcon).performClick();
            }
        }

        Intent oneToOne = shadowOf(list).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), oneToOne.getComponent().getClassName());
        assertEquals("u2", oneToOne.getStringExtra("destination"));
    }

    @Test
    public void leavingTheGroupTellsTheOthersAndDropsTheMembership() {
        bobSays("trail closed", "0", 1);
        // a second group of Ann's, kept on this device too
        put("PROD/group_chat/g2", map("group_name", "Climbers", "image", "", "guid", "g2",
                "group_member", map("m1", "me", "m2", "u2")));
        put("PROD/users/me/user_groups/k2", map("guid", "g2"));
        Message rope = new Message("u2", "new rope", "0");
        rope.setGuid("g2");
        new GroupMessagesDao(TestSupport.context()).insertGroup("g2", "Climbers", "");
        new GroupMessagesDao(TestSupport.context()).insertMessage(rope);
        GroupChatActivity chat = open(0);
        chat.findViewById(R.id.exit_group).performClick();

        // Confirming the dialog pushes a leave message, removes the k1 membership, drops m1 from
        // group_member and starts MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The expected text ends with a space.
        assertEquals("Ann left ", lastMessage().get("text"));
        assertNull(TestSupport.read("PROD/users/me/user_groups/k1"));
        assertEquals("{m2=u2}", String.valueOf(TestSupport.read(GROUP + "/group_member")));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the Groups tab of the main screen that opens lists only the group Ann is still in
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Layout comes before reading the Groups tab's RecyclerView, which must then hold only the
        // Climbers row.
        layout(main);
        RecyclerView groups = (RecyclerView) main.findViewById(R.id.groupChatConversationListView)
                .findViewById(R.id.conversationsRecyclerView);
        assertEquals(1, groups.getChildCount());
        assertEquals("Climbers", ((TextView) groups.getChildAt(0).findViewById(R.id.conversation_name)).getText().toString());
    }

    // --- the Groups tab of the main screen

    @Test
    public void aNewGroupMessageShowsOnTheGroupsTab() {
        // a membership whose group node is gone leaves the tab working
        put("PROD/users/me/user_groups/k9", map("guid", "gone"));
        // The tab must still load despite the dangling membership, and show Bob's message pushed
        // after it opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        bobSays("summit reached", "0", 1);
        layout(main);

        assertTrue(shown(main).contains("summit reached"));
    }

    @Test
    public void aSixthMemberGetsTheInputBar() {
        // Six members with me last must still get the input bar.
        put(GROUP + "/group_member", map("m1", "u2", "m2", "u3", "m3", "u4", "m4", "u5", "m5", "u6", "m6", "me"));

        assertEquals(View.VISIBLE, open(1).findViewById(R.id.bottomlayout).getVisibility());
    }

    @Test
    public void aMemberWithNoUserRecordIsLeftOutOfTheProfileAndTheMemberList() {
        // m3 points at a user id with no seeded user record; the count stays at 2 Member and the
        // list shows 2 rows.
        put(GROUP + "/group_member/m3", "ghost");
        GroupChatActivity chat = open(0);
        assertEquals("2 Member", text(chat, R.id.member_count));

        chat.findViewById(R.id.member_count).performClick();
        GroupChatMemberListActivity list = Robolectric.buildActivity(GroupChatMemberListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        layout(list);

        assertEquals(2, ((ListView) list.findViewById(R.id.phone_contact_list_id)).getCount());
    }

    @Test
    public void aLeftProfilePageNoLongerFollowsTheAlbums() {
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("pagerIndex", 0)).setup();
        TestSupport.idle();
        // With no albums the loading text is visible. After destroy, an album added later must
        // leave this held view unchanged.
        View noAlbum = controller.get().findViewById(R.id.loading_album_text);
        assertEquals(View.VISIBLE, noAlbum.getVisibility());
        controller.pause().stop().destroy();

        put("PROD/album_cover/group/g1/albums/a1", "Trip");

        assertEquals(View.VISIBLE, noAlbum.getVisibility());
    }

    @Test
    public void aStoppedChatFollowsTheGroupAgainWhenStarted() {
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("pagerIndex", 1)).setup();
        TestSupport.idle();
        // A name change while stopped must not reach the toolbar; after start and resume it must.
        controller.pause().stop();

        put(GROUP + "/group_name", "Walkers");
        assertEquals("Hikers", text(controller.get(), R.id.nameTextView));

        controller.start().resume();
        TestSupport.idle();
        assertEquals("Walkers", text(controller.get(), R.id.nameTextView));
    }

    @Test
    public void aMessageReceiverRemovedBeforeItsFirstReadShowsNothingMore() {
        GroupChatActivity chat = open(1);
        GroupChatView view = (GroupChatView) chat.findViewById(R.id.conversationView);
        // Removes the receiver the activity registered, then registers and removes a fresh one
        // before idling, so nothing is delivered; Bob's later message must not appear.
        GroupChatReceiver.removeMessageReceiver();

        GroupChatReceiver.initializeMessageReceiver(view, chat);
        GroupChatReceiver.removeMessageReceiver();
        TestSupport.idle();
        bobSays("anyone?", "0", 1);

        assertFalse(shown(chat).contains("anyone?"));
    }

    @Test
    public void aPictureBatchWhoseUploadFailedLeavesTheNextOneSent() throws Exception {
        GroupChatActivity chat = open(1);
        // A Uri to a file that does not exist writes no message, and the following single real
        // picture must still be sent, as type 1.
        pick(chat, Uri.fromFile(new File(TestSupport.context().getCacheDir(), "gone.png")));
        assertNull(TestSupport.read(GROUP + "/messages"));

        pick(chat, Uri.parse(picture("a.png")));

        assertEquals("1", lastMessage().get("messageType"));
    }

    // --- helpers

    private GroupChatActivity open(int page) {
        return openWith(new Intent().putExtra("pagerIndex", page));
    }

    private GroupChatActivity openWith(Intent intent) {
        // The window is laid out after idling so list and grid children exist before the caller
        // looks for them.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        TestSupport.idle();
        layout(chat);
        return chat;
    }

    private static void layout(Activity activity) {
        // Measures the decor view exactly at 480 by 800 and lays it out, then idles for any work
        // the layout posts.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        TestSupport.idle();
    }

    /** Bob's message, as his device writes it; second keeps the timestamps apart. */
    private static Map<String, Object> bobSays(String text, String type, int second) {
        // Text messages get picture size 0 and others 1. The two-digit second goes into the
        // timestamp so messages with different seconds sort apart.
        Message message = new Message("u2", text, type);
        message.setGuid("g1");
        message.setUserFullname("Bob");
        message.setTimestamp(String.format("2026/01/01/10/00/%02d", second));
        message.setPictureSize("0".equals(type) ? 0 : 1);
        Map<String, Object> values = message.toHashMap();
        // push gives each message a new key; the map is returned so callers can read derived
        // fields such as timestampDesk.
        FirebaseDatabase.getInstance().getReference(GROUP + "/messages").push().setValue(values);
        TestSupport.idle();
        return values;
    }

    private static void pick(GroupChatActivity chat, Uri picture) {
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        // Answers the picker started by the first menu item with a single picked Uri.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris", new Parcelable[]{picture}));
        TestSupport.idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastMessage() {
        // Stays null if the messages node is an empty map.
        Map<String, Object> last = null;
        // push keys sort in time order
        for (Object message : new TreeMap<>((Map<String, Object>) TestSupport.read(GROUP + "/messages")).values()) {
            last = (Map<String, Object>) message;
        }
        return last;
    }

    private static String picture(String name) throws Exception {
        // Writes a 4x4 PNG of PICKED_COLOUR into the cache dir under the given name and returns
        // its path.
        File file = new File(TestSupport.context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PICKED_COLOUR);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean exists(String path) {
        // True only if the download task has already succeeded when checked; no idle runs here.
        return FirebaseStorage.getInstance().getReference(path).getBytes(1 << 20).isSuccessful();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shown(Activity activity) {
        // Visible text of the whole window, one line per TextView, in view tree order.
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view stops the walk, so text inside it is left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        TestSupport.idle();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        // Builds a map from alternating keys and values; keys must be Strings and the number of
        // arguments even.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

}
