/*
 * Robolectric tests that drive a group's photo albums through the group chat screen's profile
 * page, the album page PhotosCollection and the photo viewers, reading Firebase Database and
 * Storage as TestSupport sets them up. setUp builds group g1 with members u1 (Ann, signed in) and
 * u2 (Bob) and points ViewSession at it. The static helpers album, photo and upload write the
 * records a screen reads. Each test then opens a screen, takes the Intent it started and builds
 * the next activity from it. TestSupport.idle() runs after writes and clicks so pending work
 * settles before the asserts read back paths under "PROD/".
 */
package com.alvoto.fotoAlbum.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.profile.UserProfile;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.alvoto.fotoAlbum.AlbumsTest.onlyKey;
import static com.alvoto.fotoAlbum.AlbumsTest.pick;
import static com.alvoto.fotoAlbum.AlbumsTest.pngBytes;
import static com.alvoto.fotoAlbum.AlbumsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the albums of a group, from its profile page, and their photo viewers. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumsTest {
    /**
     * Database node listing g1's albums: each child is an album id whose only child is the album
     * title, which holds owner_id, the shape album() writes.
     */
    private static final String ALBUMS = "PROD/album_cover/group/g1/albums";
    /**
     * Path suffix of album a1 titled Hike. It is appended to a tree name such as
     * "PROD/album_photo_small" or to a storage prefix, and photo() builds the same shape for any
     * album.
     */
    private static final String HIKE = "/group/g1/albums/a1/Hike/photos";
    /**
     * Photo keys end in "_PIDSEP_" plus the uploader's uid.
     * albumPageNamesTheUploadersAndOpensTheirPhotos gets both Ann and Bob as uploaders from a
     * single-owner album, so each name is taken per photo, and these two keys carry different
     * uids.
     */
    private static final String BY_BOB = "2024-05-01-10-00-00_0_PIDSEP_u2";
    /**
     * Differs from BY_BOB only in its time part, so it is the later key. It ends in u1, the
     * signed-in user, which lets Ann delete it.
     */
    private static final String BY_ANN = "2024-05-01-10-00-01_0_PIDSEP_u1";

    /**
     * JUnit gives each test its own temporary directory for the PNG handed to pick and removes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Called before the sign-in and server records so those are written onto a fresh state.
        TestSupport.freshInstall();
        // u1 is the signed-in user, so a test that passes "u1" as owner or uploader makes Ann the
        // owner; u2 exists only as a server user.
        TestSupport.signedIn("u1", "Ann", "+447700900001");
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        Map<String, Object> group = new HashMap<>();
        group.put("guid", "g1");
        group.put("group_name", "Hikers");
        group.put("image", "");
        // The group node is set before members are pushed under it, because setValue replaces the
        // whole node and would erase members pushed earlier.
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1").setValue(group);
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1/group_member").push().setValue("u1");
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1/group_member").push().setValue("u2");
        // Lets the group writes land before any activity reads them.
        TestSupport.idle();
        // ViewSession keeps the current group id as static state, so each test sets it to g1
        // instead of inheriting a value from the last test.
        ViewSession.setGuid("g1");
        // Clears the static cover URL so a value left by an earlier test cannot carry into this
        // one.
        AlbumSession.setCoverFBStorageURL(null);
    }

    @Test
    public void albumCreatedFromTheGroupProfileOpensItsPage() {
        // Pager page 0 is the group profile page holding the albums grid and the add-album
        // control.
        GroupChatActivity group = openGroup(0);
        group.findViewById(R.id.add_new_album_layout).performClick();
        // The click only records an Intent; Robolectric does not start the activity, so the test
        // builds CreateNewAlbum from it.
        CreateNewAlbum create = Robolectric.buildActivity(CreateNewAlbum.class, shadowOf(group).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.newAlbum_txtInputTitle)).setText("Hike");
        create.findViewById(R.id.newAlbum_btnCreateAlbum).performClick();
        TestSupport.idle();

        // The album id is generated, so the test fetches it instead of naming it; the owner must
        // be the signed-in u1.
        String key = onlyKey(ALBUMS);
        assertEquals("u1", TestSupport.read(ALBUMS + "/" + key + "/Hike/owner_id"));
        // Creating an album leads straight to its page: the Intent CreateNewAlbum started opens
        // PhotosCollection.
        PhotosCollection page = Robolectric.buildActivity(PhotosCollection.class, shadowOf(create).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Hike", text(page, R.id.listPhoto_txtTitleAlbumOut));
        // With no photos the page shows the empty-album text.
        assertEquals("There is no photo to show", text(page, R.id.loading_album_text));
    }

    @Test
    public void albumPageNamesTheUploadersAndOpensTheirPhotos() {
        // Owned by u2, so Ann is not the owner and the album delete button must stay hidden.
        album("a1", "Hike", "u2");
        photo("a1", "Hike", BY_BOB);
        photo("a1", "Hike", BY_ANN);
        // Only one album exists, so position 0 is Hike.
        PhotosCollection page = openAlbum(0);
        assertEquals(View.GONE, page.findViewById(R.id.listPhoto_btnDelete).getVisibility());
        GridView grid = (GridView) page.findViewById(R.id.listPhoto_gridView);
        assertEquals(2, grid.getAdapter().getCount());

        Set<String> uploaders = new HashSet<>();
        // Each grid click starts one PhotoCommentView. Collecting the names in a set keeps the
        // check independent of the grid's order.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, 0);
            Intent viewer = shadowOf(page).getNextStartedActivity();
            assertEquals(PhotoCommentView.class.getName(), viewer.getComponent().getClassName());
            uploaders.add(viewer.getStringExtra("photoOwnerName"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Ann", "Bob")), uploaders);
    }

    @Test
    public void addedPhotoIsKeyedByItsUploaderAndFedToTheGroup() throws Exception {
        album("a1", "Hike", "u1");
        PhotosCollection page = openAlbum(0);
        // The tap starts the picker; pick, shared with AlbumsTest, hands the written PNG file to
        // the page.
        page.findViewById(R.id.add_profile_photo).performClick();
        File png = tmp.newFile();
        Files.write(png.toPath(), pngBytes());
        pick(page, png);

        // one reading of the clock names the photo in each tree and in storage; the uploader ends it
        String name = onlyKey("PROD/album_photo_small" + HIKE);
        // The key must end with the signed-in uploader's id.
        assertTrue(name.endsWith("_0_PIDSEP_u1"));
        // The same key appears in all three database trees, each holding "val".
        for (String tree : new String[]{"album_photo_small", "album_photo_big", "album_cover"}) {
            assertEquals("val", TestSupport.read("PROD/" + tree + HIKE + "/" + name));
        }
        // The feed entry links group, uploader, album and photo key.
        // newlyUploadedStripOpensTheMultiViewer shows the chat screen reading entries of this
        // shape.
        Map feed = (Map) TestSupport.read("PROD/newly_uploaded/group/g1/photos/" + onlyKey("PROD/newly_uploaded/group/g1/photos"));
        assertEquals("g1", feed.get("guid"));
        assertEquals("u1", feed.get("uid"));
        assertEquals("a1", feed.get("album_id"));
        assertEquals(name, feed.get("photo_id"));
        // Storage keeps small, big and cover images under "PROD/album/", then the tree name and
        // the same path.
        assertTrue(stored("PROD/album/album_photo_small" + HIKE + "/" + name));
        assertTrue(stored("PROD/album/album_photo_big" + HIKE + "/" + name));
        assertTrue(stored("PROD/album/album_cover" + HIKE + "/" + name));
        // The grid shows the new photo without the page being reopened.
        assertEquals(1, ((GridView) page.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
    }

    @Test
    public void eachPhotoAndAlbumShowsOnceAsTheAlbumChangesUntilThePageCloses() throws Exception {
        album("a1", "Hike", "u1");
        photo("a1", "Hike", BY_BOB);
        // The controller is kept so the test can later drive the page through pause, stop and
        // destroy.
        ActivityController<PhotosCollection> open = albumPage(0);
        PhotosCollection page = open.get();
        page.findViewById(R.id.add_profile_photo).performClick();
        File png = tmp.newFile();
        Files.write(png.toPath(), pngBytes());
        pick(page, png); // the batch's end reads the album again
        // This photo arrives while the page is open, after the upload batch re-read the album.
        photo("a1", "Hike", BY_ANN);
        GridView grid = (GridView) page.findViewById(R.id.listPhoto_gridView);
        // BY_BOB, the uploaded photo and BY_ANN each show once, so the count is 3. A listener
        // attached twice by the re-read would push it higher.
        assertEquals(3, grid.getAdapter().getCount());
        // The strip of album thumbnails shows the single album once.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.listPhoto_thumbAlbum1)).getChildCount());

        // Once the page is destroyed, the photo written next must not reach the grid, so the count
        // stays at 3.
        open.pause().stop().destroy();
        photo("a1", "Hike", "2024-05-01-10-00-02_0_PIDSEP_u2");
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void twentyPhotosShowTheLimitAlert() {
        album("a1", "Hike", "u1");
        // Twenty keys differing only in the number before "_PIDSEP_". Only the small tree is
        // filled, and that is enough to reach the limit.
        for (int i = 0; i < 20; i++) {
            FirebaseDatabase.getInstance().getReference("PROD/album_photo_small" + HIKE + "/2024-05-01-10-00-00_" + i + "_PIDSEP_u1").setValue("val");
        }
        PhotosCollection page = openAlbum(0);
        page.findViewById(R.id.add_profile_photo).performClick();
        TestSupport.idle();

        // At twenty photos the add tap shows the limit alert and starts no picker.
        assertEquals("You can have at most 20 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void ownerDeletesTheAlbumAfterConfirmation() {
        // Ann owns this album, so the delete button is offered.
        album("a1", "Hike", "u1");
        photo("a1", "Hike", BY_BOB);
        PhotosCollection page = openAlbum(0);
        page.findViewById(R.id.listPhoto_btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete this album?", shadowOf(confirm).getMessage().toString());
        // The positive button confirms; until then nothing is deleted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The album record, both photo trees and both stored images of its photo must all be gone.
        assertNull(TestSupport.read(ALBUMS + "/a1/Hike"));
        assertNull(TestSupport.read("PROD/album_photo_small/group/g1/albums/a1/Hike"));
        assertNull(TestSupport.read("PROD/album_photo_big/group/g1/albums/a1/Hike"));
        assertFalse(stored("PROD/album/album_photo_small" + HIKE + "/" + BY_BOB));
        assertFalse(stored("PROD/album/album_photo_big" + HIKE + "/" + BY_BOB));
        // The page closes itself once the album is deleted.
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherAlbumIsOpenedFromTheStrip() {
        album("a1", "Hike", "u1");
        photo("a1", "Hike", BY_BOB);
        album("a2", "Lake", "u2");
        photo("a2", "Lake", BY_ANN);
        // The profile grid lists the newest album first, so position 1 is Hike, the older album
        // a1.
        PhotosCollection page = openAlbum(1);
        assertEquals("Hike", text(page, R.id.listPhoto_txtTitleAlbumOut));
        // The drop-down reveals the strip of the group's albums.
        page.findViewById(R.id.listPhoto_btnDropDown).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.listPhoto_thumbAlbum).getVisibility());

        ViewGroup thumbs = (ViewGroup) page.findViewById(R.id.listPhoto_thumbAlbum1);
        // The strip holds both albums, and child 1 is Lake.
        assertEquals(2, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();
        PhotosCollection lake = Robolectric.buildActivity(PhotosCollection.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // Switching albums finishes the old page instead of stacking it under the new one.
        assertTrue(page.isFinishing());
        assertEquals("Lake", text(lake, R.id.listPhoto_txtTitleAlbumOut));
        assertEquals(1, ((GridView) lake.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
    }

    @Test
    public void coverAndZoomControlsAndBackToTheGroupChat() {
        album("a1", "Hike", "u1");
        photo("a1", "Hike", BY_BOB);
        PhotosCollection page = openAlbum(0);
        // Expand-in and expand-out switch which of the two cover layouts is visible.
        page.findViewById(R.id.listPhoto_btnExpandIn).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.listPhoto_expandOutAlbumCover).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listPhoto_expandInAlbumCover).getVisibility());
        page.findViewById(R.id.listPhoto_btnExpandOut).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.listPhoto_expandOutAlbumCover).getVisibility());
        GridView grid = (GridView) page.findViewById(R.id.listPhoto_gridView);
        // Three zoom-ins give 5 columns and five zoom-outs give 1. The test pins these end values,
        // not each step.
        click(page, R.id.listPhoto_btnZoomInPhoto, 3);
        assertEquals(5, grid.getNumColumns());
        click(page, R.id.listPhoto_btnZoomOutPhoto, 5);
        assertEquals(1, grid.getNumColumns());

        // Prev returns to pager page 0 of the group chat. The Intent is read from the
        // application's shadow, where this start is recorded, and the page finishes.
        page.findViewById(R.id.listPhoto_btnPrev).performClick();
        Intent back = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("pagerIndex", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploaderDeletesTheirPhotoAfterConfirmation() {
        // Bob owns the album but Ann uploaded the photo, so the delete offered here comes from
        // being the uploader.
        album("a1", "Hike", "u2");
        photo("a1", "Hike", BY_ANN);
        PhotoCommentView viewer = openPhoto(openAlbum(0));
        assertEquals("Uploaded by Ann", text(viewer, R.id.userOwner));
        assertNotNull(((ImageView) viewer.findViewById(R.id.showPhoto_imgPhoto)).getDrawable());
        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete this photo?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(TestSupport.read("PROD/album_photo_small" + HIKE + "/" + BY_ANN));
        assertNull(TestSupport.read("PROD/album_photo_big" + HIKE + "/" + BY_ANN));
        assertFalse(stored("PROD/album/album_photo_small" + HIKE + "/" + BY_ANN));
        assertFalse(stored("PROD/album/album_photo_big" + HIKE + "/" + BY_ANN));
        // After the delete the viewer returns to the album page.
        assertEquals(PhotosCollection.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentOnAMembersPhotoGoesIntoTheGroupChat() {
        // Album and photo are both Bob's, so Ann gets no delete button.
        album("a1", "Hike", "u2");
        photo("a1", "Hike", BY_BOB);
        PhotoCommentView viewer = openPhoto(openAlbum(0));
        assertEquals(View.GONE, viewer.findViewById(R.id.btnDelete).getVisibility());
        // Tapping the uploader opens a one-to-one conversation with u2 through PagerActivity.
        viewer.findViewById(R.id.userOwner).performClick();
        Intent bobChat = shadowOf(viewer.getApplication()).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), bobChat.getComponent().getClassName());
        assertEquals("u2", bobChat.getStringExtra("destination"));

        // The comment returns an Intent for pager page 1, the chat itself, carrying the words.
        Intent chat = comment(viewer, "Great");
        assertEquals(1, chat.getIntExtra("pagerIndex", -1));
        // The message is checked only after GroupChatActivity is built from that Intent; the
        // viewer itself only finishes.
        Robolectric.buildActivity(GroupChatActivity.class, chat).setup();
        TestSupport.idle();

        Map message = (Map) TestSupport.read("PROD/group_chat/g1/messages/" + onlyKey("PROD/group_chat/g1/messages"));
        assertEquals("Great", message.get("text"));
        assertEquals("5", message.get("messageType"));
        assertEquals("u2", message.get("photoOwnerId"));
        // pictureUris joins the small and big storage paths, without the "PROD/" prefix, with
        // "_PURIBSSEP_" between them.
        assertEquals("album/album_photo_small" + HIKE + "/" + BY_BOB + "_PURIBSSEP_album/album_photo_big" + HIKE + "/" + BY_BOB,
                message.get("pictureUris"));
    }

    @Test
    public void commentInTheGroupChatOpensThePhotoAndItsAlbum() {
        album("a1", "Hike", "u2");
        photo("a1", "Hike", BY_ANN);
        // A comment from Bob with the same messageType, "5", that the previous test sees a photo
        // comment stored with.
        Message m = new Message("u2", "Nice one", "5");
        m.setGuid("g1");
        m.setUserFullname("Bob");
        m.setImage("");
        m.setPictureUris("album/album_photo_small" + HIKE + "/" + BY_ANN + "_PURIBSSEP_album/album_photo_big" + HIKE + "/" + BY_ANN);
        m.setAlbumId("a1");
        m.setAlbumName("Hike");
        m.setPhotoOwnerId("u1");
        m.setPhotoOwnerName("Ann");
        // Written through toHashMap so it has the shape the chat stores.
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1/messages").push().setValue(m.toHashMap());
        GroupChatActivity chat = openGroup(1);

        // Tapping the photo comment in the chat opens PhotoCommentFromChatView.
        chat.findViewById(R.id.selected_photo_comment).performClick();
        PhotoCommentFromChatView viewer = Robolectric.buildActivity(PhotoCommentFromChatView.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Uploaded by Ann", text(viewer, R.id.userOwner));
        assertNotNull(((ImageView) viewer.findViewById(R.id.showPhoto_imgPhoto)).getDrawable());
        viewer.findViewById(R.id.userOwner).performClick();
        // From this viewer the uploader's name opens UserProfile, while PhotoCommentView opens
        // PagerActivity.
        assertEquals(UserProfile.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        // The album name opens that album's page, found from the albumId and albumName set on the
        // message.
        viewer.findViewById(R.id.album_name).performClick();
        PhotosCollection album = Robolectric.buildActivity(PhotosCollection.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Hike", text(album, R.id.listPhoto_txtTitleAlbumOut));
        assertEquals(1, ((GridView) album.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
    }

    @Test
    public void newlyUploadedStripOpensTheMultiViewer() {
        // No album() record is written: the multi viewer works from the feed entry and the photo
        // records.
        photo("a1", "Hike", BY_BOB);
        upload("u2", "Bob", "a1", "Hike", BY_BOB);
        GroupChatActivity chat = openGroup(1);

        // new_image on the chat page opens the multi viewer.
        chat.findViewById(R.id.new_image).performClick();
        PhotoCommentMultiView viewer = Robolectric.buildActivity(PhotoCommentMultiView.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Bob", text(viewer, R.id.userOwner));
        assertEquals("Hike", text(viewer, R.id.album_name));
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.selected_photos_container)).getChildCount());
        assertNotNull(((ImageView) viewer.findViewById(R.id.showPhoto_imgPhoto)).getDrawable());
        viewer.findViewById(R.id.userOwner).performClick();
        assertEquals("u2", shadowOf(viewer).getNextStartedActivity().getStringExtra("destination"));
        // The comment from this viewer carries the group id g1.
        assertEquals("g1", comment(viewer, "Wow").getStringExtra("guid"));
    }

    @Test
    public void multiViewerOpensTheTappedThumbnailsOwnerAndAlbum() {
        photo("a1", "Hike", BY_BOB);
        photo("a2", "Lake", BY_ANN);
        // Two feed entries, from different uploaders and albums.
        upload("u2", "Bob", "a1", "Hike", BY_BOB);
        upload("u1", "Ann", "a2", "Lake", BY_ANN);
        GroupChatActivity chat = openGroup(1);
        chat.findViewById(R.id.new_image).performClick();
        PhotoCommentMultiView viewer = Robolectric.buildActivity(PhotoCommentMultiView.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ViewGroup thumbs = (ViewGroup) viewer.findViewById(R.id.selected_photos_container);
        for (int i = 0; i < 2; i++) {
            // Each thumbnail has its own new_image view. Tapping it selects that photo, and the
            // owner and album labels then show its details.
            thumbs.getChildAt(i).findViewById(R.id.new_image).performClick();
            TestSupport.idle();
            viewer.findViewById(R.id.userOwner).performClick();
            // This is the conversation screens' ViewSession, a different class from the group
            // ViewSession imported above; it records the user whose chat was opened.
            assertEquals(text(viewer, R.id.userOwner), com.brivano.android.mvc.conversation.view.ViewSession.getDestinationUserName());
            viewer.findViewById(R.id.album_name).performClick();
            // AlbumSession records the album opened from the label.
            assertEquals(text(viewer, R.id.album_name), AlbumSession.getCurrentAlbumName());
        }
    }

    @Test
    public void backLeavesTheGroupPhotoScreenWithoutACaller() {
        // PhotoComment is opened directly with only its two URL extras and no calling screen, and
        // back must still finish it.
        Intent open = new Intent(TestSupport.context(), PhotoComment.class).putExtra("fbStorageUrlBig", "a").putExtra("fbStorageUrlSmall", "b");
        PhotoComment viewer = Robolectric.buildActivity(PhotoComment.class, open).setup().get();
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    // --- helpers ---

    private GroupChatActivity openGroup(int page) {
        // pagerIndex chooses the pager page: these tests use 0 for the profile page and 1 for the
        // chat.
        Intent open = new Intent(TestSupport.context(), GroupChatActivity.class).putExtra("guid", "g1").putExtra("pagerIndex", page);
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        TestSupport.idle();
        return group;
    }

    private PhotosCollection openAlbum(int position) {
        // Returns only the activity, for tests that never drive its lifecycle.
        return albumPage(position).get();
    }

    /** Taps an album in the group profile page's grid (the newest album first). */
    private ActivityController<PhotosCollection> albumPage(int position) {
        // A new GroupChatActivity is opened on each call, so the grid reflects the records written
        // so far.
        GroupChatActivity group = openGroup(0);
        ((GridView) group.findViewById(R.id.gridview)).performItemClick(null, position, 0);
        // setup() runs create, start and resume, and the controller is returned so callers can end
        // the lifecycle later.
        ActivityController<PhotosCollection> page = Robolectric.buildActivity(PhotosCollection.class, shadowOf(group).getNextStartedActivity()).setup();
        TestSupport.idle();
        return page;
    }

    private static PhotoCommentView openPhoto(PhotosCollection page) {
        ((GridView) page.findViewById(R.id.listPhoto_gridView)).performItemClick(null, 0, 0);
        PhotoCommentView viewer = Robolectric.buildActivity(PhotoCommentView.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return viewer;
    }

    private static Intent comment(Activity viewer, String words) {
        // Taps comment, fills the dialog and confirms. It asserts the viewer finished and started
        // GroupChatActivity with the words in "photoComment", then returns that Intent for further
        // checks.
        viewer.findViewById(R.id.btnComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.showPhoto_editTextComment)).setText(words);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(viewer.isFinishing());
        Intent chat = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(words, chat.getStringExtra("photoComment"));
        return chat;
    }

    /** A group album as its creator leaves it: the title under its key, with the creator as owner. */
    private static void album(String albumId, String name, String owner) {
        // Only owner_id is written; the title exists only as a path segment above it.
        FirebaseDatabase.getInstance().getReference(ALBUMS + "/" + albumId + "/" + name + "/owner_id").setValue(owner);
        TestSupport.idle();
    }

    /** One uploaded photo: its three records and its two stored images. */
    private static void photo(String albumId, String name, String key) {
        // Same path shape as HIKE, for any album id and title.
        String path = "/group/g1/albums/" + albumId + "/" + name + "/photos/" + key;
        for (String tree : new String[]{"album_cover", "album_photo_small", "album_photo_big"}) {
            // Each of the three database trees gets the key with "val".
            FirebaseDatabase.getInstance().getReference("PROD/" + tree + path).setValue("val");
        }
        // Only small and big images are stored; no cover image is uploaded here.
        FirebaseStorage.getInstance().getReference("PROD/album/album_photo_small" + path).putBytes(pngBytes());
        FirebaseStorage.getInstance().getReference("PROD/album/album_photo_big" + path).putBytes(pngBytes());
        // Lets the database writes and both storage uploads finish before a screen reads them.
        TestSupport.idle();
    }

    /** A member's upload in the group's newly-uploaded feed. */
    private static void upload(String uid, String name, String albumId, String album, String key) {
        Map<String, Object> upload = new HashMap<>();
        upload.put("guid", "g1");
        upload.put("uid", uid);
        upload.put("name", name);
        upload.put("album_id", albumId);
        upload.put("album", album);
        upload.put("photo_id", key);
        upload.put("image", "");
        // ServerValue.TIMESTAMP is replaced by the server's time when the write is applied.
        upload.put("server_timestamp", ServerValue.TIMESTAMP);
        // No idle here; callers open the group next, and openGroup idles.
        FirebaseDatabase.getInstance().getReference("PROD/newly_uploaded/group/g1/photos").push().setValue(upload);
    }

    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
        // One idle after all the clicks settles their combined effect.
        TestSupport.idle();
    }

    private static String text(Activity a, int id) {
        // Reads a label's current text as a plain String for comparison.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
