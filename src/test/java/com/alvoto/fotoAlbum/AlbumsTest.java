package com.alvoto.fotoAlbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvoto.db.AlbumSessionDao;
import com.alvoto.profile.UserProfile;
import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import nl.changer.polypicker.ImagePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the own profile, albums and their photo viewers. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private static final String PICKED = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";
    private static final String PROFILE = "PROD/album_photo_small/user/u1/albums/0/Profile Photos/photos";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.signedIn("u1", "Ann", "+447700900001");
        AlbumSession.setOwner(true);
        AlbumSession.setUploadProfilePhoto(false);
        AlbumSession.setCoverFBStorageURL(null);
    }

    @Test
    public void profileShowsAccountAlbumsAndPhotosAndOpensAPhoto() {
        FirebaseDatabase.getInstance().getReference("PROD/users/u1/status").setValue("Busy");
        FirebaseDatabase.getInstance().getReference("PROD/album_cover/user/u1/albums/a1").setValue("Trip");
        FirebaseDatabase.getInstance().getReference(PROFILE + "/k1/server_timestamp").setValue(1L);
        UserProfile profile = openProfile();

        assertEquals("Ann", text(profile, R.id.profile_name));
        assertEquals("Busy", text(profile, R.id.user_status_tv));
        assertEquals("+447700900001", text(profile, R.id.mobile_phone_tv));
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 0);
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoComment.class.getName(), photo.getComponent().getClassName());
        assertEquals("Profile Photos", photo.getStringExtra("albumName"));
        assertEquals("album/album_photo_big/user/u1/albums/0/Profile Photos/photos/k1", photo.getStringExtra("fbStorageUrlBig"));
    }

    @Test
    public void addedProfilePhotoIsStoredSmallAndBigAndFed() throws Exception {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_profile_photo).performClick();
        pick(profile);

        String key = onlyKey(PROFILE);
        assertTrue(onlyKey("PROD/album_photo_big/user/u1/albums/0/Profile Photos/photos").equals(key));
        Map feed = (Map) read("PROD/newly_uploaded/user/u1/photos/" + onlyKey("PROD/newly_uploaded/user/u1/photos"));
        assertEquals("0", feed.get("album_id"));
        String name = (String) feed.get("photo_id");
        assertTrue(stored("PROD/album/album_photo_small/user/u1/albums/0/Profile Photos/photos/" + name));
        assertTrue(stored("PROD/album/album_photo_big/user/u1/albums/0/Profile Photos/photos/" + name));
        assertEquals(1, new AlbumSessionDao(profile).getPhotoCount("0"));
        assertEquals(1, ((GridView) profile.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void twentyProfilePhotosShowTheLimitAlert() {
        new AlbumSessionDao(TestSupport.context()).insertPhotoCount("0", 20);
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_profile_photo).performClick();
        TestSupport.idle();

        assertEquals("You can have at most 20 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void editedNameAndStatusAreWrittenToTheUserRecord() {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.profile_name).performClick();
        answerDialog("Annie");
        profile.findViewById(R.id.statusLayout).performClick();
        answerDialog("Away");

        assertEquals("Annie", read("PROD/users/u1/name"));
        assertEquals("Away", read("PROD/users/u1/status"));
        assertEquals("Annie", text(profile, R.id.profile_name));
    }

    @Test
    public void changedPictureIsUploadedAndNamedInTheUserRecord() throws Exception {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.user_profile_picture).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        TestSupport.idle();

        String image = (String) read("PROD/users/u1/image");
        assertTrue(image.endsWith(".jpg"));
        assertTrue(stored("PROD/user_profile_pic_thumb/u1/" + image));
    }

    @Test
    public void phoneNumberIsCopied() {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.mobile_phone_tv).performClick();

        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+447700900001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Mobile number +447700900001 copied to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumCreatedFromTheProfileOpensItsPage() {
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_new_album_layout).performClick();
        CreateNewAlbum create = Robolectric.buildActivity(CreateNewAlbum.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.newAlbum_txtInputTitle)).setText("Trip");
        create.findViewById(R.id.newAlbum_btnCreateAlbum).performClick();
        TestSupport.idle();

        String key = onlyKey("PROD/album_cover/user/u1/albums");
        assertEquals("Trip", read("PROD/album_cover/user/u1/albums/" + key));
        assertEquals(1, new AlbumSessionDao(create).getAlbumCount());
        PhotosCollection page = Robolectric.buildActivity(PhotosCollection.class, shadowOf(create).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals("Trip", text(page, R.id.listPhoto_txtTitleAlbumOut));
        assertEquals("There is no photo to show", text(page, R.id.loading_album_text));
    }

    @Test
    public void blankAlbumTitleShowsItsAlert() {
        CreateNewAlbum create = Robolectric.buildActivity(CreateNewAlbum.class).setup().get();
        ((EditText) create.findViewById(R.id.newAlbum_txtInputTitle)).setText("  ");
        create.findViewById(R.id.newAlbum_btnCreateAlbum).performClick();
        TestSupport.idle();

        assertEquals("Please fill the album name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(read("PROD/album_cover/user/u1/albums"));
    }

    @Test
    public void seventhAlbumShowsTheLimitAlert() {
        new AlbumSessionDao(TestSupport.context()).insertAlbumCount(7);
        UserProfile profile = openProfile();
        profile.findViewById(R.id.add_new_album_layout).performClick();
        TestSupport.idle();

        assertEquals("You can have at most 6 albums.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    // --- helpers ---

    private UserProfile openProfile() {
        TestSupport.idle();
        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        TestSupport.idle();
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answerDialog(String answer) {
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private File png() throws Exception {
        File f = tmp.newFile();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Answers the image picker as it answers: the chosen file's path as a Uri. */
    private void pick(Activity a) throws Exception {
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        Parcelable[] uris = {Uri.parse(png().getAbsolutePath())};
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PICKED, uris));
        for (int i = 0; i < 5; i++) {
            TestSupport.idle();
        }
    }

    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        return value[0];
    }

    static String onlyKey(String path) {
        Map children = (Map) read(path);
        assertEquals(1, children.size());
        return (String) children.keySet().iterator().next();
    }

    static boolean stored(String path) {
        return FirebaseStorage.getInstance().getReference(path).getBytes(Long.MAX_VALUE).isSuccessful();
    }
}
