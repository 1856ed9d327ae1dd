/*
 * Runs the contact-sync screen under Robolectric against a test contacts provider and checks where
 * it leads. Each setup wipes the install, signs in one user and registers one other user on the
 * server. Each test then fills the address book, opens the sync screen and asserts the next screen
 * and the stored synced contacts. With the invokeMain extra the sync screen opens the main screen,
 * and without it the contact list. Several tests use a first sync run (syncedBefore) to seed the
 * stored list before checking the list, the chat launch or the picker's call listener.
 */
package com.brivano.android.ui.contact;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.main.MainActivity;
import com.brivano.android.ui.SplashScreenActivity;
import com.brivano.android.ui.groupchat.MUCAdd;

import android_device.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the first contact sync after registering, the contact list and the relaunch after a call.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Before
    public void setUp() {
        // The reset comes first so state from an earlier test cannot leak in, and the provider is
        // registered on a clean install.
        TestSupport.freshInstall();
        // Registers the test provider under the contacts authority, so the inserts in phoneContact
        // land in it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The signed-in user and one other server user; only the other user should ever reach the
        // synced list.
        TestSupport.signedIn("me", "Me", "447700900000");
        TestSupport.serverUser("ann", "Ann", "447700900001");
    }

    @Test
    public void firstSyncStoresTheAppUsersAndOpensTheMainScreen() {
        // Numbers are entered in other formats than the server's: Ann's +44 7700 900001 must still
        // match the server number 447700900001, and the entry for the signed-in user must be left
        // out.
        phoneContact("Ann", "+44 7700 900001");
        phoneContact("Me", "07700 900000");
        PhoneContactSynchronizeActivity sync = openSync(true);
        // Without the permission, the screen must first ask for READ_CONTACTS; the shadow records
        // the request without showing anything.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(sync).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant does not call the activity back, so the result is delivered by hand
        // afterwards with request code 0 and a GRANTED result; granting first keeps later
        // permission checks in line with that result.
        grantContacts();
        sync.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the sync's posted work run before the status text and the started activity are
        // checked.
        TestSupport.idle();

        assertEquals("2/100", ((TextView) sync.findViewById(R.id.textViewStatus)).getText().toString());
        assertOpensMain(sync);
        // Two entries went in and one is kept: the signed-in user's own entry is dropped and only
        // Ann is stored.
        assertEquals(Collections.singletonList("Ann"), names(PhoneContactUtil.getAllPhoneContactArraySynched(sync)));
    }

    @Test
    public void emptyAddressBookStillOpensTheMainScreen() {
        // Granted before opening, so no request is made and the sync runs at once over an empty
        // address book.
        grantContacts();
        assertOpensMain(openSync(true));
        assertTrue(PhoneContactUtil.getAllPhoneContactArraySynched(TestSupport.context()).isEmpty());
    }

    @Test
    public void refusedPermissionStillOpensTheMainScreen() {
        // Nothing is granted here, so the screen makes a request; a DENIED result must not leave
        // the user on the sync screen.
        PhoneContactSynchronizeActivity sync = openSync(true);
        sync.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertOpensMain(sync);
    }

    @Test
    public void afterAnEarlierRefusalTheReasonShowsThenThePermissionIsAskedAgain() {
        // Makes the system report an earlier refusal, which should make the screen explain itself
        // in a dialog before asking.
        shadowOf(TestSupport.context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        PhoneContactSynchronizeActivity sync = openSync(true);
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("please confirm Contacts access", shadowOf(reason).getMessage().toString());

        // Closing the explanation is what leads to the request; idle lets any work posted by the
        // dismiss run.
        reason.dismiss();
        TestSupport.idle();

        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(sync).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void unregisteredNumberStaysOutOfTheSyncedContacts() {
        grantContacts();
        // This number belongs to no server user (only 447700900001 and the own 447700900000
        // exist), so nothing is stored.
        phoneContact("Bob", "+44 7700 900002");
        assertOpensMain(openSync(true));
        assertTrue(PhoneContactUtil.getAllPhoneContactArraySynched(TestSupport.context()).isEmpty());
    }

    @Test
    public void syncedBeforeTheSignInStillOpensTheMainScreen() {
        // syncedBefore already took its run's main-screen intent, so the assertion below sees only
        // the second run's intent.
        syncedBefore();
        assertOpensMain(openSync(true));
    }

    @Test
    public void contactListShowsTheSyncedContactsAndTapOpensTheChat() {
        syncedBefore();
        // Without invokeMain the screen goes to the contact list instead of the main screen.
        PhoneContactSynchronizeActivity sync = openSync(false);
        Intent list = shadowOf(sync).getNextStartedActivity();
        assertEquals(PhoneContactListActivity.class.getName(), list.getComponent().getClassName());
        // Built from the exact intent the sync screen sent, so any extras it carries reach the
        // list.
        PhoneContactListActivity screen = Robolectric.buildActivity(PhoneContactListActivity.class, list).setup().visible().get();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.phone_contact_list_id);
        TestSupport.idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("Ann", ((TextView) rows.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.contact_row_id).performClick();

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("me", chat.getStringExtra("sender"));
        assertEquals("ann", chat.getStringExtra("destination"));
        // getIntExtra falls back to 0 here, so a 1 proves the extra was set.
        assertEquals(1, chat.getIntExtra("pagerIndex", 0));
        // Besides the intent extras, the tap records the chosen name in the conversation view
        // session.
        assertEquals("Ann", ViewSession.getDestinationUserName());
    }

    @Test
    public void endOfACallRelaunchesTheApp() {
        syncedBefore();
        MUCAdd picker = Robolectric.buildActivity(MUCAdd.class).setup().visible().get();
        assertEquals(1, ((ListView) picker.findViewById(R.id.phone_contact_list_id)).getChildCount());
        TelephonyManager telephony = (TelephonyManager) picker.getSystemService(Context.TELEPHONY_SERVICE);

        // Going off hook starts nothing; only the return to idle after a call must relaunch the
        // app through the splash screen.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(shadowOf(picker).getNextStartedActivity());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        assertEquals(SplashScreenActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Puts a name and a number in one row of the contacts table, relying on the provider from
     * setUp to accept both columns together.
     */
    private void phoneContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        TestSupport.context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Ann in the address book, synced by an earlier run of the sync screen. */
    private void syncedBefore() {
        // Runs a whole first sync with the main-screen flag and takes its started intent, leaving
        // Ann stored as a synced contact.
        grantContacts();
        phoneContact("Ann", "+44 7700 900001");
        assertOpensMain(openSync(true));
    }

    /**
     * The extra is added only when true, so the false case tests a missing extra rather than a
     * false value.
     */
    private PhoneContactSynchronizeActivity openSync(boolean invokeMain) {
        Intent intent = new Intent(TestSupport.context(), PhoneContactSynchronizeActivity.class);
        if (invokeMain) {
            intent.putExtra("invokeMain", true);
        }
        PhoneContactSynchronizeActivity sync = Robolectric.buildActivity(PhoneContactSynchronizeActivity.class, intent).setup().get();
        TestSupport.idle();
        return sync;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one start; the
     * sync screen must also be finishing.
     */
    private static void assertOpensMain(Activity sync) {
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sync.isFinishing());
    }

    /**
     * Keeps the list order, so comparing with a one-element list also checks that there is exactly
     * one contact.
     */
    private static List<String> names(List<PhoneContactModel> contacts) {
        List<String> names = new ArrayList<>();
        for (PhoneContactModel contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }
}
