/*
 * Drives the 1:1 chat screen, PagerActivity, under Robolectric with Firebase as its store. Each
 * test seeds the database or storage, opens the pager on page 0 (the other user's profile) or page
 * 1 (the chat), and then checks views, started intents, toasts, the clipboard and what was written
 * back. setUp signs in u1, seeds u2 and sets the ViewSession values the pager reads. Bob's side is
 * played by the bobsApp database object writing as u2. Most steps are followed by
 * TestSupport.idle() before any view or path is checked, and helpers lay out RecyclerViews at a
 * fixed size to read bubbles and rows, and read stored messages back in key order.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.PhotoComment;
import com.alvoto.fotoAlbum.PhotosCollection;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.FirebaseConversationDatabase;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1:1 chat (PagerActivity): the other user's profile page, the chat page and the Chats tab.
 * Ann (u1) uses this device; Bob's (u2) app is played by writing through the chat database as Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A real image file from the app's drawables, uploaded as the bytes of Bob's picture so that
     * the full-size screen has something to decode.
     */
    private static final String PNG = "src/main/res/drawable/avatar.png";
    /**
     * Fill colour of every picked test bitmap; the pictures test reads one pixel of the rendered
     * bubble back and compares it with this exact value.
     */
    private static final int PICKED_COLOUR = 0xff2080c0;

    /**
     * Writes as Bob through the same FirebaseDatabase instance the app uses, so his messages and
     * status changes reach Ann's open screens.
     */
    private final FirebaseConversationDatabase bobsApp =
            new FirebaseConversationDatabase(FirebaseDatabase.getInstance(), new FirebaseObservableListeners());

    @Before
    public void setUp() {
        // Each test starts from a fresh install with Ann signed in as u1 and Bob known on the
        // server as u2, whose status the profile page then shows.
        TestSupport.freshInstall();
        TestSupport.signedIn("u1", "Ann", "111");
        TestSupport.serverUser("u2", "Bob", "222");
        FirebaseDatabase.getInstance().getReference("PROD/users/u2/status").setValue("At work");
        // what a caller sets before it opens the pager
        AlbumSession.setOwner(false);
        ViewSession.setSelf("u1");
        ViewSession.setDestination("u2");
        ViewSession.setDestinationUserName("Bob");
        // No phone number is set in the session, so the 222 asserted on the profile page cannot
        // come from the session.
        ViewSession.setPhoneNumber(null);
        ViewSession.setImage("");
    }

    @Test
    public void profilePageShowsTheUserCopiesThePhoneChatOpensTheChatAndAnAlbumOpens() {
        // One album plus one profile photo gives the grid its count of 2, with the album at
        // position 0.
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u2/albums").push().setValue("Trip");
        profilePhoto("p1");
        PagerActivity pager = open(0);

        assertEquals("Bob", text(pager, R.id.profile_name));
        assertEquals("222", text(pager, R.id.mobile_phone_tv));
        assertEquals("At work", text(pager, R.id.user_status_tv));
        assertNotNull(((ImageView) pager.findViewById(R.id.user_profile_picture)).getDrawable());
        GridView grid = (GridView) pager.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the number both toasts and copies it, so the toast text and the clipboard are
        // checked separately.
        pager.findViewById(R.id.mobile_phone_tv).performClick();
        assertEquals("Mobile number 222 copied to Clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) pager.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The chat button switches the existing pager to page 1 rather than starting another
        // activity.
        pager.findViewById(R.id.chat_to_user).performClick();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        // Position 0 is the album, so the click starts the album screen for u2, records the album
        // name in AlbumSession and finishes the pager.
        grid.performItemClick(null, 0, 0);
        Intent album = shadowOf(pager).getNextStartedActivity();
        assertEquals(PhotosCollection.class.getName(), album.getComponent().getClassName());
        assertEquals("u2", album.getStringExtra("userParam"));
        assertEquals("Trip", AlbumSession.getCurrentAlbumName());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void anAlbumBobAddsWhileHisProfileShowsAppearsOnce() {
        // Skye is pushed after the profile is already open; the adapter must then hold both albums
        // exactly once, newest first, which the exact list comparison checks.
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u2/albums").push().setValue("Highlands");
        PagerActivity profile = open(0);
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u2/albums").push().setValue("Skye");
        TestSupport.idle();

        List<String> names = new ArrayList<>();
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        for (Object album : ((UserProfileFragment.MediaImageAdapter) grid.getAdapter()).getListMediaImage()) {
            names.add(((com.alvoto.bean.AlbumBean) album).getName());
        }
        assertEquals(java.util.Arrays.asList("Skye", "Highlands"), names);
    }

    @Test
    public void profilePhotosShowOnceAfterChangesStayStillWhileStoppedAndFollowAgainOnReturn() {
        // Grid order is albums newest first, then profile photos newest first. Trip and p1 exist
        // before opening and Skye and p2 arrive while it is open, which gives Skye, Trip, p2, p1.
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u2/albums").push().setValue("Trip");
        profilePhoto("p1");
        ActivityController<PagerActivity> profile = Robolectric.buildActivity(PagerActivity.class,
                new Intent().putExtra("sender", "u1").putExtra("destination", "u2")).setup();
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u2/albums").push().setValue("Skye");
        TestSupport.idle();
        profilePhoto("p2");
        assertEquals(java.util.Arrays.asList("Skye", "Trip", "p2", "p1"), gridItems(profile.get()));

        // While stopped, the grid must not follow the database, so p3 is absent until the activity
        // is started and resumed; after that it heads the photos.
        profile.pause().stop();
        profilePhoto("p3");
        assertEquals(java.util.Arrays.asList("Skye", "Trip", "p2", "p1"), gridItems(profile.get()));
        profile.restart().start().resume();
        TestSupport.idle();
        assertEquals(java.util.Arrays.asList("Skye", "Trip", "p3", "p2", "p1"), gridItems(profile.get()));
    }

    @Test
    public void aProfilePhotoOpensAndItsCommentIsSentToTheChat() {
        profilePhoto("p1");
        // The profile photo is the only grid item, so the click at position 0 opens PhotoComment
        // for it.
        PagerActivity profile = open(0);
        ((GridView) profile.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent photoIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoComment.class.getName(), photoIntent.getComponent().getClassName());

        PhotoComment photo = Robolectric.buildActivity(PhotoComment.class, photoIntent).setup().get();
        photo.findViewById(R.id.btnComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.showPhoto_editTextComment)).setText("Nice one");
        // Confirming the comment dialog starts the chat through the application context, so the
        // intent is read from the application's shadow and not the activity's.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        Intent chatIntent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Nice one", chatIntent.getStringExtra("photoComment"));
        // Opening the chat with a photoComment extra sends the comment straight away; exactly one
        // message of type 5 must appear under Bob's path.
        PagerActivity chat = start(chatIntent);

        Map<String, Object> sent = onlyMessage("PROD/chat/u2/u1/messages");
        assertEquals("5", sent.get("messageType"));
        assertEquals("Nice one", sent.get("message"));
        // pictureUris holds the small storage path and the big path, made by replacing small with
        // big, joined by the separator that is asserted literally.
        String small = "album/album_photo_small/user/u2/albums/0/Profile Photos/photos/p1";
        assertEquals(small + "_PURIBSSEP_" + small.replace("small", "big"), sent.get("pictureUris"));
        View bubble = bubbles(chat).get(0);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.selected_photo_comment).getVisibility());
        assertEquals("Nice one", ((TextView) bubble.findViewById(R.id.message)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatShowsHistoryAndArrivalsSendsTextAndPicturesShowsTicksAndOpensAPicture() throws Exception {
        // Bob's message dated 2020 is older than anything sent during the test, so it stays the
        // first bubble.
        bobSays("Are you there?", "2020/01/01/10/00/00");
        PagerActivity chat = open(1);
        assertEquals(Collections.singletonList("Are you there?"), messageTexts(chat));
        // Bob's screen learns that Ann has read it
        assertEquals("R", TestSupport.read("PROD/chat/u2/u1/message_status"));

        // After sending, the text reaches Bob's message path, the input clears and Ann's one
        // outgoing bubble shows the single tick.
        type(chat, "Yes, here");
        chat.findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
        assertEquals("Yes, here", lastMessage("PROD/chat/u2/u1/messages").get("message"));
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());
        assertTick(chat, R.drawable.ic_single_tick);

        // Dated 2099 so that it sorts after Ann's reply, giving the three texts in this order; the
        // pictures sent later also sit before it.
        bobSays("Great", "2099/01/01/10/00/00");
        assertEquals(java.util.Arrays.asList("Are you there?", "Yes, here", "Great"), messageTexts(chat));
        // Bob marking the chat read switches the tick on Ann's bubble to the blue double tick.
        bobsApp.setMessageStatus("u2", "u1", "R");
        TestSupport.idle();
        assertTick(chat, R.drawable.ic_double_tick_blue_crop);

        // three pictures from the picker
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_attach_picture, 0);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        // Three temporary PNGs come back through the picker's result extra. The message then has
        // type 3 and one storage object per picture, named by its timestampDesk plus _0, _1 and
        // _2.
        Parcelable[] picked = {picture(), picture(), picture()};
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris", picked));
        TestSupport.idle();
        Map<String, Object> pictures = lastMessage("PROD/chat/u2/u1/messages");
        assertEquals("3", pictures.get("messageType"));
        for (int i = 0; i < 3; i++) {
            assertNotNull(storedBytes("PROD/attach/user/image/u1/u2/" + pictures.get("timestampDesk") + "_" + i));
        }
        // the pictures bubble, before Bob's message of 2099, shows what was picked
        List<View> sent = bubbles(chat);
        // The bubble second from the end is the pictures one. Drawing its first drawable into an
        // 8x8 bitmap and sampling the centre needs NATIVE graphics mode, which renders real
        // pixels.
        ImageView shown = (ImageView) sent.get(sent.size() - 2).findViewById(R.id.msg_picture_item_1);
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shown.getDrawable().setBounds(0, 0, 8, 8);
        shown.getDrawable().draw(new Canvas(drawn));
        assertEquals(PICKED_COLOUR, drawn.getPixel(4, 4));

        // Bob's picture opens full size
        Message bobsPicture = new Message("u2", "u1", "", "1");
        bobsPicture.setTimestamp("2099/01/01/11/00/00");
        FirebaseStorage.getInstance().getReference("PROD/attach/user/image/u2/u1/" + bobsPicture.getTimestampDesk() + "_0")
                .putBytes(Files.readAllBytes(new File(PNG).toPath()));
        bobsApp.sendMessage("u1", bobsPicture);
        TestSupport.idle();
        List<View> bubbles = bubbles(chat);
        // Tapping the picture starts ImageDetailActivity, which is then built and idled so its
        // image view holds a drawable.
        bubbles.get(bubbles.size() - 1).findViewById(R.id.msg_picture_item_1).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), full.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ImageDetailActivity.class, full).setup().get();
        TestSupport.idle();
        assertNotNull(((ImageView) detail.findViewById(R.id.image_detail_full_size_id)).getDrawable());
    }

    @Test
    public void aBlankMessageIsNotSent() {
        PagerActivity chat = open(1);
        // Whitespace alone keeps the send button disabled, and even a forced click writes nothing
        // and adds no bubble.
        type(chat, "   ");
        View send = chat.findViewById(R.id.sendButton);
        assertFalse(send.isEnabled());
        send.performClick();
        TestSupport.idle();
        assertEquals(null, TestSupport.read("PROD/chat/u2/u1/messages"));
        assertTrue(messageTexts(chat).isEmpty());
    }

    @Test
    public void chatsTabListsReceivedAndSentMessagesWithUnreadCounts() {
        // The main screen is open before Bob writes, so its Chats row must update live to two
        // unread messages with Lunch? as the last text.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        bobSays("Hi Ann", "2099/01/01/10/00/00");
        bobSays("Lunch?", "2099/01/01/10/00/01");
        View row = chatsRow(main.get());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.conversation_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());

        row.performClick();
        Intent chatIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("u2", chatIntent.getStringExtra("destination"));
        // Main is stopped while the chat is in front and restarted after the chat is destroyed. On
        // return the row shows Ann's reply as the last message and hides the unread count.
        main.pause().stop();
        ActivityController<PagerActivity> chat = Robolectric.buildActivity(PagerActivity.class, chatIntent).setup();
        TestSupport.idle();
        assertEquals(java.util.Arrays.asList("Hi Ann", "Lunch?"), messageTexts(chat.get()));
        type(chat.get(), "Sure");
        chat.get().findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
        chat.pause().stop().destroy();
        main.restart().start().resume();
        TestSupport.idle();

        row = chatsRow(main.get());
        assertEquals("Sure", ((TextView) row.findViewById(R.id.conversation_message)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.conversation_unread).getVisibility());
    }

    // --- helpers ---

    private PagerActivity open(int pagerIndex) {
        // Opens the pager for u1 to u2 on the given page; in these tests 0 is the profile and 1 is
        // the chat.
        Intent intent = new Intent(TestSupport.context(), PagerActivity.class)
                .putExtra("sender", "u1").putExtra("destination", "u2").putExtra("pagerIndex", pagerIndex);
        return start(intent);
    }

    private PagerActivity start(Intent intent) {
        // Runs the full create-to-resume lifecycle, then idles so database reads are delivered
        // before the caller asserts.
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void bobSays(String text, String timestamp) {
        // Sends a type 0 text from u2 to u1 with a fixed timestamp, and that timestamp decides
        // where its bubble sorts.
        Message message = new Message("u2", "u1", text, "0");
        message.setTimestamp(timestamp);
        bobsApp.sendMessage("u1", message);
        TestSupport.idle();
    }

    private static void profilePhoto(String photoId) {
        // Adds a photo to Bob's Profile Photos album with a server timestamp, which orders the
        // photos in the grid.
        FirebaseDatabase.getInstance().getReference("PROD/album_photo_small/user/u2/albums/0/Profile Photos/photos")
                .child(photoId).child("server_timestamp").setValue(ServerValue.TIMESTAMP);
        TestSupport.idle();
    }

    /** Album names and photo ids, in grid order. */
    private static List<String> gridItems(PagerActivity profile) {
        List<String> items = new ArrayList<>();
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        // Grid items are either AlbumBean or PhotoBean; albums contribute their name and photos
        // their id.
        for (Object item : ((UserProfileFragment.MediaImageAdapter) grid.getAdapter()).getListMediaImage()) {
            items.add(item instanceof com.alvoto.bean.AlbumBean ? ((com.alvoto.bean.AlbumBean) item).getName()
                    : ((com.alvoto.bean.PhotoBean) item).getPhotoId());
        }
        return items;
    }

    private static void type(PagerActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> laidOut(RecyclerView list) {
        // Measures exactly 480 by 4000 and lays out so that the RecyclerView creates child views.
        // Only attached children are returned, top to bottom, and the height leaves room for the
        // few bubbles these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<View> bubbles(PagerActivity chat) {
        return laidOut((RecyclerView) chat.findViewById(R.id.messageRecyclerView));
    }

    private static List<String> messageTexts(PagerActivity chat) {
        List<String> texts = new ArrayList<>();
        // One entry per laid-out bubble, taken from its message view, top to bottom.
        for (View bubble : bubbles(chat)) {
            texts.add(((TextView) bubble.findViewById(R.id.message)).getText().toString());
        }
        return texts;
    }

    /** The tick of Ann's (outgoing) bubbles. */
    private static void assertTick(PagerActivity chat, int drawable) {
        // Checks the tick on every bubble that has the outgoing layout and requires exactly one
        // such bubble, so it can only be used while Ann has sent a single message.
        int outgoing = 0;
        for (View bubble : bubbles(chat)) {
            if (bubble.findViewById(R.id.chat_user_outgoing_layout) != null) {
                ImageView tick = (ImageView) bubble.findViewById(R.id.user_reply_status);
                assertEquals(drawable, shadowOf(tick.getDrawable()).getCreatedFromResId());
                outgoing++;
            }
        }
        assertEquals(1, outgoing);
    }

    private static View chatsRow(MainActivity main) {
        // The Chats tab must hold exactly one row, the conversation with Bob.
        List<View> rows = laidOut((RecyclerView) main.findViewById(R.id.conversationsRecyclerView));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Uri picture() throws Exception {
        // Writes an 8x8 PNG filled with PICKED_COLOUR to a temp file and returns a Uri parsed from
        // its bare path, with no scheme.
        File file = File.createTempFile("pick", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICKED_COLOUR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse(file.getPath());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> messages(String path) {
        // Keys are sorted so that push keys, which sort in creation order, give the messages
        // oldest first; the path must hold at least one message.
        Map<String, Object> byKey = (Map<String, Object>) TestSupport.read(path);
        List<String> keys = new ArrayList<>(byKey.keySet());
        Collections.sort(keys);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String key : keys) {
            list.add((Map<String, Object>) byKey.get(key));
        }
        return list;
    }

    private static Map<String, Object> lastMessage(String path) {
        List<Map<String, Object>> list = messages(path);
        return list.get(list.size() - 1);
    }

    private static Map<String, Object> onlyMessage(String path) {
        List<Map<String, Object>> list = messages(path);
        // Fails unless exactly one message is stored.
        assertEquals(1, list.size());
        return list.get(0);
    }


    private static byte[] storedBytes(String path) {
        // A one-element array lets the anonymous listener hand the bytes back; it stays null if
        // the download has not succeeded by the time idle returns.
        final byte[][] out = new byte[1][];
        // At most 1 << 20 bytes, that is 1 MiB, are fetched.
        FirebaseStorage.getInstance().getReference(path).getBytes(1 << 20)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        out[0] = bytes;
                    }
                });
        TestSupport.idle();
        return out[0];
    }
}
