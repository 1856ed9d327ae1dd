/*
 * Robolectric tests for the own profile, album pages and photo viewers, run through real
 * activities against the Firebase database and storage of the test setup. Each test starts from a
 * fresh install signed in as u1 and seeds server records with helpers such as serverPhoto. It
 * follows navigation by building the next activity from the intent the current one started. It
 * then reads back the database paths and stored files the action should have written. AlbumSession
 * holds static state shared across tests, so setUp resets its owner, upload and cover fields
 * before each one.
 */
package com.alvoto.fotoAlbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.bean.PhotoBean;
import com.alvoto.db.AlbumSessionDao;
import com.alvoto.db.DataBaseHandler;
import com.alvoto.profile.UserProfile;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import nl.changer.polypicker.ImagePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the own profile, albums and their photo viewers. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    /**
     * The picker result carries the chosen image Uris under this extra key; pick() answers with
     * it.
     */
    private static final String PICKED = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";
    /**
     * Small-tree record of u1's album a1, named Trip. Tests append /photos/<key> or other children
     * to it.
     */
    private static final String ALBUM = "PROD/album_photo_small/user/u1/albums/a1/Trip";
    /**
     * Profile photos are kept as album id 0, named "Profile Photos".
     */
    private static final String PROFILE = "PROD/album_photo_small/user/u1/albums/0/Profile Photos/photos";

    /**
     * A fresh folder per test holds the PNG files handed to the pickers.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.signedIn("u1", "Ann", "+447700900001");
        // Some tests change these static AlbumSession values, so they are put back here before
        // every test.
        AlbumSession.setOwner(true);
        AlbumSession.setUploadProfilePhoto(false);
        AlbumSession.setCoverFBStorageURL(null);
    }

    @Test
    public void profileShowsAccountAlbumsAndPhotosAndOpensAPhoto() {
        // Status, one album cover and one profile photo are written before the profile opens, so
        // the first load already sees them.
        FirebaseDatabase.getInstance().getReference("PROD/users/u1/status").setValue("Busy");
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u1/albums/a1").setValue("Trip");
        FirebaseDatabase.getInstance().getReference(PROFILE + "/k1/server_timestamp").setValue(1L);
        UserProfile profile = openProfile();

        assertEquals("Ann", text(profile, R.id.profile_name));
        assertEquals("Busy", text(profile, R.id.user_status_tv));
        assertEquals("+447700900001", text(profile, R.id.mobile_phone_tv));
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        // Two cells: album a1 and the profile album. Position 1 is the profile album, and its tap
        // opens the photo viewer directly instead of an album page.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 0);
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoComment.class.getName(), photo.getComponent().getClassName());
        assertEquals("Profile Photos", photo.getStringExtra("albumName"));
        // The big path is the small record path with the tree renamed, the PROD root dropped and
        // "album/" put in front.
        assertEquals("album/album_photo_big/user/u1/albums/0/Profile Photos/photos/k1", photo.getStringExtra("fbStorageUrlBig"));
    }

    @Test
    public void addedProfilePhotoIsStoredSmallAndBigAndFed() throws Exception {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_profile_photo).performClick();
        // The profile photo button starts the multi-image picker, which pick answers with one PNG
        // file.
        pick(profile, png());

        // one name, stamped once, in both trees, the feed and storage; the batch index ends it
        String name = onlyKey(PROFILE);
        assertTrue(name.endsWith("_0"));
        assertEquals(name, onlyKey("PROD/album_photo_big/user/u1/albums/0/Profile Photos/photos"));
        // The feed entry sits under its own generated key, so it is found with onlyKey and not by
        // the photo name.
        Map feed = (Map) TestSupport.read("PROD/newly_uploaded/user/u1/photos/" + onlyKey("PROD/newly_uploaded/user/u1/photos"));
        assertEquals("0", feed.get("album_id"));
        assertEquals(name, feed.get("photo_id"));
        assertTrue(stored("PROD/album/album_photo_small/user/u1/albums/0/Profile Photos/photos/" + name));
        assertTrue(stored("PROD/album/album_photo_big/user/u1/albums/0/Profile Photos/photos/" + name));
        // The local count for album 0 rises to 1. This is the count the 20-photo limit is checked
        // against.
        assertEquals(1, new AlbumSessionDao(profile).getPhotoCount("0"));
        // The grid now shows the profile album, which has a photo.
        assertEquals(1, ((GridView) profile.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void twentyProfilePhotosShowTheLimitAlert() {
        // Seeding the local count with 20 is enough to hit the limit, even though no photos exist
        // on the server.
        new AlbumSessionDao(TestSupport.context()).insertPhotoCount("0", 20);
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_profile_photo).performClick();
        TestSupport.idle();

        assertEquals("You can have at most 20 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once the limit is hit, no picker is started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void editedNameAndStatusAreWrittenToTheUserRecord() {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.profile_name).performClick();
        // answerDialog fills the dialog's only input and presses OK; the same helper serves the
        // name dialog and the status dialog.
        answerDialog("Annie");
        profile.findViewById(R.id.statusLayout).performClick();
        answerDialog("Away");

        assertEquals("Annie", TestSupport.read("PROD/users/u1/name"));
        assertEquals("Away", TestSupport.read("PROD/users/u1/status"));
        // The profile header shows the new name without being reopened.
        assertEquals("Annie", text(profile, R.id.profile_name));

        // the next message carries the new name
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        // A chat opened with sender u1, destination u2 and pagerIndex 1; the message it sends is
        // read from PROD/chat/u2/u1.
        PagerActivity chat = Robolectric.buildActivity(PagerActivity.class, new Intent(profile, PagerActivity.class)
                .putExtra("sender", "u1").putExtra("destination", "u2").putExtra("pagerIndex", 1)).setup().get();
        TestSupport.idle();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hi");
        chat.findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
        // Takes the first message under that path; only one was sent.
        Map sent = (Map) ((Map) TestSupport.read("PROD/chat/u2/u1/messages")).values().iterator().next();
        assertEquals("Annie", sent.get("userFullname"));
    }

    @Test
    public void changedPictureIsUploadedAndNamedInTheUserRecord() throws Exception {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.user_profile_picture).performClick();
        // The picture change uses the system ACTION_PICK picker, not the multi-image picker, so it
        // is answered with a file Uri as data.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        TestSupport.idle();

        // The user record holds a generated .jpg file name. The same name keys both the thumbnail
        // copy and the large copy in storage.
        String image = (String) TestSupport.read("PROD/users/u1/image");
        assertTrue(image.endsWith(".jpg"));
        assertTrue(stored("PROD/user_profile_pic_thumb/u1/" + image));
        assertTrue(stored("PROD/user_profile_pic_large/u1/" + image));
    }

    @Test
    public void phoneNumberIsCopied() {
        UserProfile profile = openProfile();
        // A tap on the number copies it to the clipboard and shows a toast.
        profile.findViewById(R.id.mobile_phone_tv).performClick();

        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+447700900001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Mobile number +447700900001 copied to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumCreatedFromTheProfileOpensItsPage() {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_new_album_layout).performClick();
        // The started intent is fed into a real CreateNewAlbum, so the creation runs the way it
        // would on a device.
        CreateNewAlbum create = Robolectric.buildActivity(CreateNewAlbum.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.newAlbum_txtInputTitle)).setText("Trip");
        create.findViewById(R.id.newAlbum_btnCreateAlbum).performClick();
        TestSupport.idle();

        // The album id is a generated key, so it is found as the only child.
        String key = onlyKey("PROD/album_cover/user/u1/albums");
        assertEquals("Trip", TestSupport.read("PROD/album_cover/user/u1/albums/" + key));
        assertEquals(1, new AlbumSessionDao(create).getAlbumCount());
        PhotosCollection page = Robolectric.buildActivity(PhotosCollection.class, shadowOf(create).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Trip", text(page, R.id.listPhoto_txtTitleAlbumOut));
        // The new album page opens empty, and its placeholder text says so.
        assertEquals("There is no photo to show", text(page, R.id.loading_album_text));
    }

    @Test
    public void blankAlbumTitleShowsItsAlert() {
        CreateNewAlbum create = Robolectric.buildActivity(CreateNewAlbum.class).setup().get();
        ((EditText) create.findViewById(R.id.newAlbum_txtInputTitle)).setText("  ");
        create.findViewById(R.id.newAlbum_btnCreateAlbum).performClick();
        TestSupport.idle();

        assertEquals("Please fill the album name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is written to the album tree.
        assertNull(TestSupport.read("PROD/album_cover/user/u1/albums"));
    }

    @Test
    public void seventhAlbumShowsTheLimitAlert() {
        // A stored count of 7 is above the 6-album limit, so the tap is refused with an alert.
        new AlbumSessionDao(TestSupport.context()).insertAlbumCount(7);
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_new_album_layout).performClick();
        TestSupport.idle();

        assertEquals("You can have at most 6 albums.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No album creation screen is started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void albumPageShowsItsPhotosAndOpensOne() {
        // Two photos in album a1; serverPhoto writes each into all three database trees and both
        // storage copies.
        serverPhoto("u1", "a1", "Trip", "k1");
        serverPhoto("u1", "a1", "Trip", "k2");
        PhotosCollection page = openAlbumFromProfile();

        assertEquals("Trip", text(page, R.id.listPhoto_txtTitleAlbumOut));
        GridView grid = (GridView) page.findViewById(R.id.listPhoto_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 holds k2, not k1: the grid lists the second seeded key first.
        grid.performItemClick(null, 0, 0);
        Intent photo = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoComment.class.getName(), photo.getComponent().getClassName());
        // fbUrlSmall carries the database path without the PROD root or the album/ prefix, while
        // fbStorageUrlBig carries the storage path.
        assertEquals("album_photo_small/user/u1/albums/a1/Trip/photos/k2", photo.getStringExtra("fbUrlSmall"));
        assertEquals("album/album_photo_big/user/u1/albums/a1/Trip/photos/k2", photo.getStringExtra("fbStorageUrlBig"));
    }

    @Test
    public void addedAlbumPhotoIsStoredWithItsCover() throws Exception {
        // The cover record must exist so that album a1 is at position 0 of the profile grid.
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u1/albums/a1").setValue("Trip");
        PhotosCollection page = openAlbumFromProfile();
        page.findViewById(R.id.add_profile_photo).performClick();
        pick(page, png());

        // one name, stamped once, in the three trees, the feed and storage; the batch index ends it
        String name = onlyKey(ALBUM + "/photos");
        assertTrue(name.endsWith("_0"));
        assertEquals(name, onlyKey("PROD/album_photo_big/user/u1/albums/a1/Trip/photos"));
        // Unlike profile photos, album photos are also written into the album_cover tree.
        assertEquals(name, onlyKey("PROD/album_cover/user/u1/albums/a1/Trip/photos"));
        Map feed = (Map) TestSupport.read("PROD/newly_uploaded/user/u1/photos/" + onlyKey("PROD/newly_uploaded/user/u1/photos"));
        assertEquals("a1", feed.get("album_id"));
        assertEquals(name, feed.get("photo_id"));
        assertTrue(stored("PROD/album/album_photo_small/user/u1/albums/a1/Trip/photos/" + name));
        assertTrue(stored("PROD/album/album_cover/user/u1/albums/a1/Trip/photos/" + name));
        // The page's grid shows the new photo.
        assertEquals(1, ((GridView) page.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
    }

    @Test
    public void albumPageShowsEachPhotoAndAlbumOnceAfterChangesAndLetsGoWhenClosed() {
        serverPhoto("u1", "a1", "Trip", "k1");
        serverPhoto("u1", "a2", "Home", "k2");
        // The session is set directly, without the profile, so the controller can later drive this
        // page through its lifecycle.
        AlbumSession.setCurrentAlbumId("a1");
        AlbumSession.setCurrentAlbumName("Trip");
        ActivityController<PhotosCollection> controller = Robolectric.buildActivity(PhotosCollection.class).setup();
        TestSupport.idle();
        GridView grid = (GridView) controller.get().findViewById(R.id.listPhoto_gridView);
        ViewGroup strip = (ViewGroup) controller.get().findViewById(R.id.listPhoto_thumbAlbum1);

        // After k3 arrives the grid holds k1 and k3, and the strip still holds albums a1 and a2.
        // The new photo is added without repeating what was already loaded.
        serverPhoto("u1", "a1", "Trip", "k3");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, strip.getChildCount());

        // After destroy, one more photo must leave both views unchanged, which shows the listeners
        // were removed.
        controller.pause().stop().destroy();
        serverPhoto("u1", "a1", "Trip", "k4");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void twentyAlbumPhotosShowTheLimitAlert() {
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u1/albums/a1").setValue("Trip");
        // The photo limit is counted per album, so the count is stored under a1.
        new AlbumSessionDao(TestSupport.context()).insertPhotoCount("a1", 20);
        PhotosCollection page = openAlbumFromProfile();
        page.findViewById(R.id.add_profile_photo).performClick();
        TestSupport.idle();

        assertEquals("You can have at most 20 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void albumIsDeletedAfterConfirmation() {
        serverPhoto("u1", "a1", "Trip", "k1");
        // An album count of 1 lets the test see it fall to 0 after the delete.
        new AlbumSessionDao(TestSupport.context()).insertAlbumCount(1);
        PhotosCollection page = openAlbumFromProfile();
        page.findViewById(R.id.listPhoto_btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete this album?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Deletion clears the cover record, both photo trees and both storage copies.
        assertNull(TestSupport.read("PROD/album_cover/user/u1/albums/a1"));
        assertNull(TestSupport.read(ALBUM));
        assertNull(TestSupport.read("PROD/album_photo_big/user/u1/albums/a1/Trip"));
        assertFalse(stored("PROD/album/album_photo_small/user/u1/albums/a1/Trip/photos/k1"));
        assertFalse(stored("PROD/album/album_photo_big/user/u1/albums/a1/Trip/photos/k1"));
        assertEquals(0, new AlbumSessionDao(page).getAlbumCount());
        // After deleting, the page returns to the profile.
        assertEquals(UserProfile.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAlbumIsOpenedFromTheStrip() {
        serverPhoto("u1", "a1", "Trip", "k1");
        serverPhoto("u1", "a2", "Home", "k2");
        PhotosCollection page = openAlbumFromProfile();
        View strip = page.findViewById(R.id.listPhoto_thumbAlbum);
        // The album strip starts hidden, and the drop-down button shows it.
        assertEquals(View.GONE, strip.getVisibility());
        page.findViewById(R.id.listPhoto_btnDropDown).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());

        ViewGroup thumbs = (ViewGroup) page.findViewById(R.id.listPhoto_thumbAlbum1);
        assertEquals(2, thumbs.getChildCount());
        // Child 1 is album a2. Tapping it starts a new page and finishes the current one.
        thumbs.getChildAt(1).performClick();
        PhotosCollection home = Robolectric.buildActivity(PhotosCollection.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertTrue(page.isFinishing());
        assertEquals("Home", text(home, R.id.listPhoto_txtTitleAlbumOut));
        assertEquals(1, ((GridView) home.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
    }

    @Test
    public void coverFoldsAndGridZoomsBetweenOneAndFiveColumns() {
        serverPhoto("u1", "a1", "Trip", "k1");
        PhotosCollection page = openAlbumFromProfile();
        View large = page.findViewById(R.id.listPhoto_expandOutAlbumCover);
        View small = page.findViewById(R.id.listPhoto_expandInAlbumCover);
        // The expand buttons swap between the large cover and the small cover.
        page.findViewById(R.id.listPhoto_btnExpandIn).performClick();
        assertEquals(View.GONE, large.getVisibility());
        assertEquals(View.VISIBLE, small.getVisibility());
        page.findViewById(R.id.listPhoto_btnExpandOut).performClick();
        assertEquals(View.VISIBLE, large.getVisibility());
        assertEquals(View.GONE, small.getVisibility());

        GridView grid = (GridView) page.findViewById(R.id.listPhoto_gridView);
        // Three zoom-in taps bring the grid to 5 columns, and five zoom-out taps bring it to 1.
        click(page, R.id.listPhoto_btnZoomInPhoto, 3);
        assertEquals(5, grid.getNumColumns());
        click(page, R.id.listPhoto_btnZoomOutPhoto, 5);
        assertEquals(1, grid.getNumColumns());
    }

    @Test
    public void ownerDeletesAPhotoAfterConfirmation() {
        serverPhoto("u1", "a1", "Trip", "k1");
        // A local count of 1 lets the test see it fall to 0 after the delete.
        new AlbumSessionDao(TestSupport.context()).insertPhotoCount("a1", 1);
        PhotoComment viewer = openPhoto(openAlbumFromProfile());
        // The owner's viewer hides the comment button.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btnComment).getVisibility());
        viewer.findViewById(R.id.showPhoto_btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete this photo?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(TestSupport.read(ALBUM + "/photos/k1"));
        assertNull(TestSupport.read("PROD/album_photo_big/user/u1/albums/a1/Trip/photos/k1"));
        assertFalse(stored("PROD/album/album_photo_small/user/u1/albums/a1/Trip/photos/k1"));
        assertFalse(stored("PROD/album/album_photo_big/user/u1/albums/a1/Trip/photos/k1"));
        assertEquals(0, new AlbumSessionDao(viewer).getPhotoCount("a1"));
        // After deleting, the viewer closes itself.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anotherUsersCommentGoesIntoTheChatWithTheOwner() {
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        serverPhoto("u2", "a1", "Trip", "k1");
        // As the Photos tab's viewer leaves it on its album tap: someone else's album.
        AlbumSession.setOwner(false);
        AlbumSession.setCurrentAlbumId("a1");
        AlbumSession.setCurrentAlbumName("Trip");
        // The conversation ViewSession's destination names the album owner, who receives the
        // comment.
        com.brivano.android.mvc.conversation.view.ViewSession.setDestination("u2");
        PhotosCollection page = Robolectric.buildActivity(PhotosCollection.class).setup().get();
        TestSupport.idle();
        // A viewer who is not the owner gets no add button, and below, no delete button.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.add_profile_photo).getVisibility());
        PhotoComment viewer = openPhoto(page);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.showPhoto_btnDelete).getVisibility());

        Intent chat = comment(viewer, "Nice view");
        assertEquals("Nice view", chat.getStringExtra("photoComment"));
        Robolectric.buildActivity(PagerActivity.class, chat).setup();
        TestSupport.idle();

        // The comment lands in the chat between u2 and u1 as message type "5". It carries the
        // owner id and the small and big storage paths joined by the separator string.
        Map message = onlyMessage("PROD/chat/u2/u1/messages");
        assertEquals("Nice view", message.get("message"));
        assertEquals("5", message.get("messageType"));
        assertEquals("u2", message.get("albumOwnerId"));
        assertEquals("album/album_photo_small/user/u2/albums/a1/Trip/photos/k1_PURIBSSEP_album/album_photo_big/user/u2/albums/a1/Trip/photos/k1",
                message.get("pictureUris"));
    }

    @Test
    public void photosTabViewerShowsThePhotoAndLeadsToTheOwnersChatAndAlbum() {
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        serverPhoto("u2", "a1", "Trip", "k1");
        // Built from the intent and session bean that photosTabTap prepares; the bean matches the
        // photo seeded just above.
        PhotoCommentView viewer = Robolectric.buildActivity(PhotoCommentView.class, photosTabTap()).setup().get();
        TestSupport.idle();
        assertEquals("Bob", text(viewer, R.id.userOwner));
        assertEquals("Trip", text(viewer, R.id.album_name));
        assertNotNull(((ImageView) viewer.findViewById(R.id.showPhoto_imgPhoto)).getDrawable());

        viewer.findViewById(R.id.userOwner).performClick();
        Intent chat = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping the owner opens the chat at pager index 0, with the owner as destination.
        assertEquals(0, chat.getIntExtra("pagerIndex", -1));
        assertEquals("u2", chat.getStringExtra("destination"));

        viewer.findViewById(R.id.album_name).performClick();
        PhotosCollection album = Robolectric.buildActivity(PhotosCollection.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals(1, ((GridView) album.findViewById(R.id.listPhoto_gridView)).getAdapter().getCount());
        // The owner's album opened from here has no delete button for u1.
        assertEquals(View.INVISIBLE, album.findViewById(R.id.listPhoto_btnDelete).getVisibility());
    }

    @Test
    public void photosTabCommentGoesIntoTheChatWithTheOwner() {
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        // No server photo is seeded. The message takes its album name and owner from what
        // photosTabTap sets.
        PhotoCommentView viewer = Robolectric.buildActivity(PhotoCommentView.class, photosTabTap()).setup().get();
        Robolectric.buildActivity(PagerActivity.class, comment(viewer, "Lovely")).setup();
        TestSupport.idle();

        Map message = onlyMessage("PROD/chat/u2/u1/messages");
        assertEquals("Lovely", message.get("message"));
        assertEquals("Trip", message.get("albumName"));
        assertEquals("Bob", message.get("albumOwnerFullname"));
        // Commenting leaves the session bean pointing at the photo that was commented on.
        assertEquals("album/album_photo_small/user/u2/albums/a1/Trip/photos/k1", AlbumSession.getCurrentPhotoBean().getFbPathSmall());
    }

    @Test
    public void commentInTheChatOpensThePhotoAndItsAlbum() {
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        // Only the big copy is stored; the viewer below must still end up with an image.
        FirebaseStorage.getInstance().getReference("PROD/album/album_photo_big/user/u1/albums/0/Profile Photos/photos/k1").putBytes(pngBytes());
        Message m = new Message("u2", "u1", "Nice", "5");
        m.setPictureUris("album/album_photo_small/user/u1/albums/0/Profile Photos/photos/k1_PURIBSSEP_album/album_photo_big/user/u1/albums/0/Profile Photos/photos/k1");
        m.setAlbumId("0");
        m.setAlbumName("Profile Photos");
        m.setAlbumOwnerId("u1");
        m.setAlbumOwnerFullname("Ann");
        // A type-5 comment from u2 on u1's profile photo, pushed into PROD/chat/u1/u2 and then
        // delivered by the idle.
        FirebaseDatabase.getInstance().getReference("PROD/chat/u1/u2/messages").push().setValue(m.toHashMap());
        TestSupport.idle();
        Intent open = new Intent().putExtra("sender", "u1").putExtra("destination", "u2").putExtra("pagerIndex", 1);
        PagerActivity chat = Robolectric.buildActivity(PagerActivity.class, open).setup().get();
        TestSupport.idle();

        chat.findViewById(R.id.selected_photo_comment).performClick();
        PhotoCommentFromChatView viewer = Robolectric.buildActivity(PhotoCommentFromChatView.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Profile Photos", text(viewer, R.id.album_name));
        assertNotNull(((ImageView) viewer.findViewById(R.id.showPhoto_imgPhoto)).getDrawable());
        viewer.findViewById(R.id.album_name).performClick();
        // Album id 0 is the profile album, so tapping its name leads to UserProfile instead of an
        // album page.
        assertEquals(UserProfile.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiViewerSwitchesPhotosAndLeadsToOwnerAndComment() {
        TestSupport.serverUser("u2", "Bob", "+447700900002");
        PhotoBean home = bean("u3", "Cid", "a2", "Home", "k2");
        // Two beans in the newly uploaded list. The viewer starts on the first, the one set as the
        // current bean.
        NewlyUploadSession.setPhotoBeanList(Arrays.asList(bean("u2", "Bob", "a1", "Trip", "k1"), home));
        AlbumSession.setCurrentPhotoBean(NewlyUploadSession.getPhotoBeanList().get(0));
        Intent open = new Intent(TestSupport.context(), PhotoCommentMultiView.class)
                .putExtra("pictureUris", "s_PURIBSSEP_" + home.getFbStoragePathBig()).putExtra("albumId", "a1")
                .putExtra("albumName", "Trip").putExtra("uid", "u2").putExtra("fullname", "Bob");
        PhotoCommentMultiView viewer = Robolectric.buildActivity(PhotoCommentMultiView.class, open).setup().get();
        TestSupport.idle();
        ViewGroup strip = (ViewGroup) viewer.findViewById(R.id.selected_photos_container);
        // Child 0 of the strip is the Home photo. Tapping it switches the shown album, the session
        // bean and the comment target to u3.
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(0).findViewById(R.id.new_image).performClick();
        assertEquals("Home", text(viewer, R.id.album_name));
        assertEquals(home, AlbumSession.getCurrentPhotoBean());

        // the comment goes to the owner of the photo shown
        Intent chat = comment(viewer, "Wow");
        assertEquals("Wow", chat.getStringExtra("photoComment"));
        assertEquals("u3", chat.getStringExtra("destination"));
        viewer.findViewById(R.id.userOwner).performClick();
        // The owner link also follows the photo now shown, and it stores that owner's name in the
        // conversation ViewSession.
        assertEquals("u3", shadowOf(viewer).getNextStartedActivity().getStringExtra("destination"));
        assertEquals("Cid", com.brivano.android.mvc.conversation.view.ViewSession.getDestinationUserName());
    }

    @Test
    public void galleryTablesAreMadeAgainOnUpgrade() {
        DataBaseHandler gallery = new DataBaseHandler(TestSupport.context());
        // Upgrading from version 1 to 2 recreates the gallery tables, so both counts read 0.
        gallery.onUpgrade(gallery.getWritableDatabase(), 1, 2);
        assertEquals(0, gallery.getAlbumCount());
        assertEquals(0, gallery.getPhotosCount());
    }

    // --- helpers ---

    private UserProfile openProfile() {
        // Idles first so that records seeded by the test are delivered before the activity loads
        // them.
        TestSupport.idle();
        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        TestSupport.idle();
        return profile;
    }

    private PhotosCollection openAlbumFromProfile() {
        UserProfile profile = openProfile();
        ((GridView) profile.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        PhotosCollection page = Robolectric.buildActivity(PhotosCollection.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return page;
    }

    private static PhotoComment openPhoto(PhotosCollection page) {
        ((GridView) page.findViewById(R.id.listPhoto_gridView)).performItemClick(null, 0, 0);
        PhotoComment viewer = Robolectric.buildActivity(PhotoComment.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return viewer;
    }

    /** Writes a comment in the viewer's dialog; returns the chat it opens. */
    static Intent comment(Activity viewer, String words) {
        // The dialog is read as the latest shown. The chat intent is taken from the application
        // because the viewer has already finished.
        viewer.findViewById(R.id.btnComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.showPhoto_editTextComment)).setText(words);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(viewer.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(Activity a, int id, int times) {
        // Taps run back to back, then one idle lets the results settle.
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
        TestSupport.idle();
    }

    /** One photo of an album on the server: its three records and its two stored images. */
    static void serverPhoto(String owner, String albumId, String albumName, String key) {
        // The key path shared by the three database trees and the two storage copies.
        String photo = "/user/" + owner + "/albums/" + albumId + "/" + albumName + "/photos/" + key;
        for (String tree : new String[]{"album_cover", "album_photo_small", "album_photo_big"}) {
            // A server_timestamp child alone makes the photo record exist in each tree.
            FirebaseDatabase.getInstance().getReference("PROD/" + tree + photo + "/server_timestamp").setValue(1L);
        }
        // Both storage copies get the same small PNG, so viewers have bytes to load.
        FirebaseStorage.getInstance().getReference("PROD/album/album_photo_small" + photo).putBytes(pngBytes());
        FirebaseStorage.getInstance().getReference("PROD/album/album_photo_big" + photo).putBytes(pngBytes());
        TestSupport.idle();
    }

    static Map onlyMessage(String path) {
        return (Map) TestSupport.read(path + "/" + onlyKey(path));
    }

    /** What a tap in the Photos tab (PhotoListMainFragment) starts: Bob's photo k1 of his album Trip. */
    private static Intent photosTabTap() {
        PhotoBean photo = bean("u2", "Bob", "a1", "Trip", "k1");
        AlbumSession.setCurrentPhotoBean(photo);
        return new Intent(TestSupport.context(), PhotoCommentView.class).putExtra("profileImage", "")
                .putExtra("pictureUris", photo.getFbStoragePathSmall() + "_PURIBSSEP_" + photo.getFbStoragePathBig())
                .putExtra("albumId", "a1").putExtra("albumName", "Trip").putExtra("uid", "u2").putExtra("fullname", "Bob");
    }

    private static PhotoBean bean(String owner, String ownerName, String albumId, String albumName, String key) {
        PhotoBean photo = new PhotoBean();
        // Same path shape as serverPhoto, so a bean matches a seeded photo.
        String path = "/user/" + owner + "/albums/" + albumId + "/" + albumName + "/photos/" + key;
        photo.setFbStoragePathSmall("album/album_photo_small" + path);
        photo.setFbStoragePathBig("album/album_photo_big" + path);
        photo.setPhotoId(key);
        photo.setOwnerId(owner);
        photo.setOwnerName(ownerName);
        photo.setAlbumId(albumId);
        photo.setAlbumName(albumName);
        return photo;
    }

    public static byte[] pngBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A 60x40 RGB image, black because nothing is drawn on it, encoded as PNG in memory.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", bytes);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answerDialog(String answer) {
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private File png() throws Exception {
        // Each call makes a new file in the per-test folder, so repeated picks do not overwrite
        // each other.
        File f = tmp.newFile();
        Files.write(f.toPath(), pngBytes());
        return f;
    }

    /** Answers the image picker as it answers: the chosen file's path as a Uri. */
    public static void pick(Activity a, File png) {
        // Fails unless the last activity started for a result is the multi-image picker.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The bare absolute path is parsed as the Uri, with no file scheme.
        Parcelable[] uris = {Uri.parse(png.getAbsolutePath())};
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PICKED, uris));
        // Five idle passes give the chained uploads and database writes time to finish.
        for (int i = 0; i < 5; i++) {
            TestSupport.idle();
        }
    }


    public static String onlyKey(String path) {
        Map children = (Map) TestSupport.read(path);
        // The test fails unless exactly one child exists.
        assertEquals(1, children.size());
        return (String) children.keySet().iterator().next();
    }

    public static boolean stored(String path) {
        // The task is checked at once, so this is true only when the read has already finished
        // successfully.
        return FirebaseStorage.getInstance().getReference(path).getBytes(Long.MAX_VALUE).isSuccessful();
    }
}
