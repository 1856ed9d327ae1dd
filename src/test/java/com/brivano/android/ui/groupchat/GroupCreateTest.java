/*
 * Checks group creation from the synced-contact picker, and inviting into a group that is already
 * open, against a database written through FirebaseDatabase and read back with TestSupport.read.
 * Setup signs in Ann, registers Bob and Cat on the server and stores them as synced contacts. It
 * also sets the group view session to g0/"Old group" so a test can tell when a screen replaces it.
 * Row taps go through tapSelect, which forces a layout pass first so the ListView has row views.
 * Menu actions are clicked through the activity shadow and followed by idle before writes and
 * started activities are checked.
 */
package com.brivano.android.ui.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: creating a group from the synced contacts (MUCAdd) and inviting contacts to the open
 * group (GroupInviteActivity). Ann is this device; Bob and Cat are synced contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        TestSupport.signedIn("me", "Ann", "441111");
        TestSupport.serverUser("u2", "Bob", "442222");
        TestSupport.serverUser("u3", "Cat", "443333");
        syncedContact("u2", "Bob", "442222");
        syncedContact("u3", "Cat", "443333");
        // A stale group in the session: creating must replace it, and the invite tests overwrite
        // it with g1.
        ViewSession.setGuid("g0");
        ViewSession.setGroupName("Old group");
    }

    @Test
    public void creatingAGroupStoresItForEveryMemberAndOpensItsChat() {
        MUCAdd add = Robolectric.buildActivity(MUCAdd.class).setup().get();
        TestSupport.idle();
        // Bob and Cat are selected, then the second Cat tap unselects Cat, so one photo stays in
        // the strip and Cat does not become a member.
        tapSelect(add, "Bob");
        tapSelect(add, "Cat");
        tapSelect(add, "Cat");
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.selected_photos_container)).getChildCount());
        ((EditText) add.findViewById(R.id.muc_room)).setText("Hikers");

        // Creating is a menu action; idle lets the database writes and the start of the group chat
        // finish.
        shadowOf(add).clickMenuItem(R.id.action_add_muc);
        TestSupport.idle();

        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
        // The guid is read back from the session, so the checks below also prove it was replaced
        // by the new group's guid.
        String guid = ViewSession.getGuid();
        Map<?, ?> group = (Map<?, ?>) TestSupport.read("PROD/group_chat/" + guid);
        assertEquals("Hikers", group.get("group_name"));
        assertEquals(guid, group.get("guid"));
        assertTrue(group.containsKey("created_time") && group.containsKey("image"));
        // Two members, the creator me and Bob's u2, because Cat was unselected above.
        assertEquals(2, ((Map<?, ?>) group.get("group_member")).size());
        assertTrue(((Map<?, ?>) group.get("group_member")).values().containsAll(java.util.Arrays.asList("me", "u2")));
        // The creator is named in the message by the signed-in user's display name, Ann.
        assertTrue(String.valueOf(group.get("messages")).contains("Ann creates group Hikers"));
        // String.valueOf prints a map's entries as key=value, so finding guid=<new guid> shows the
        // group was listed under that user's user_groups.
        assertTrue(String.valueOf(TestSupport.read("PROD/users/u2/user_groups")).contains("guid=" + guid));
        assertTrue(String.valueOf(TestSupport.read("PROD/users/me/user_groups")).contains("guid=" + guid));
        assertEquals("Hikers", ViewSession.getGroupName());
    }

    @Test
    public void creatingWithoutANameOrWithoutAContactAlerts() {
        MUCAdd add = Robolectric.buildActivity(MUCAdd.class).setup().get();
        TestSupport.idle();

        // With neither a name nor a contact the name alert comes first, so the name is checked
        // before the selection.
        shadowOf(add).clickMenuItem(R.id.action_add_muc);
        assertEquals("Please fill the group name", alert());

        ((EditText) add.findViewById(R.id.muc_room)).setText("Hikers");
        shadowOf(add).clickMenuItem(R.id.action_add_muc);
        assertEquals("Please select contact to add in the group", alert());
        // Neither failed attempt may write anything under group_chat.
        assertEquals(null, TestSupport.read("PROD/group_chat"));
    }

    @Test
    public void invitingAddsThePickedContactToTheOpenGroup() {
        // Bob is already a member, so the invite list should offer only Cat.
        openGroupWithMembers("me", "u2");
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Hikers", ((TextView) invite.findViewById(R.id.groupName)).getText().toString());
        // rowNames joins the names of the visible rows, so this checks that members are left out
        // of the list.
        assertFalse(rowNames(invite).contains("Bob"));

        tapSelect(invite, "Cat");
        shadowOf(invite).clickMenuItem(R.id.action_invite_user);
        TestSupport.idle();

        assertEquals(GroupChatActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        // u3 showing up in the printed member map means Cat was added to the existing g1 group.
        assertTrue(String.valueOf(TestSupport.read("PROD/group_chat/g1/group_member")).contains("u3"));
        assertTrue(String.valueOf(TestSupport.read("PROD/group_chat/g1/messages")).contains("Ann invites Cat to this group"));
        assertTrue(String.valueOf(TestSupport.read("PROD/users/u3/user_groups")).contains("guid=g1"));
    }

    @Test
    public void whenEveryContactIsAMemberNoContactToAddShowsAndInvitingAlerts() {
        openGroupWithMembers("me", "u2", "u3");
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class).setup().get();
        TestSupport.idle();
        // Every synced contact is already in g1, so the list is empty and this placeholder is
        // shown.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.no_contact_to_add).getVisibility());

        shadowOf(invite).clickMenuItem(R.id.action_invite_user);

        assertEquals("Please select contact to be invited in the group", alert());
    }

    // --- helpers

    private static void syncedContact(String uid, String name, String phoneNumber) {
        // Writes straight to the synced-contact store that the sync screen fills, without a sync;
        // the uid ties the row to the server user with the same id.
        PhoneContactModel contact = new PhoneContactModel();
        contact.setUid(uid);
        contact.setName(name);
        contact.setPhonenumber(phoneNumber);
        contact.setImage("");
        new PhoneContactDao(TestSupport.context()).insertPhoneContactSynched(contact);
    }

    /** The group g1 "Hikers" with these members, open as the group screen leaves it. */
    private static void openGroupWithMembers(String... uids) {
        // Keys are m_<uid> and values are the uids; the checks in this class look only at the
        // member values.
        Map<String, Object> members = new HashMap<>();
        for (String uid : uids) {
            members.put("m_" + uid, uid);
        }
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Hikers");
        group.put("guid", "g1");
        group.put("group_member", members);
        // The write is idled so it has landed before the invite screen reads the group.
        FirebaseDatabase.getInstance().getReference("PROD/group_chat/g1").setValue(group);
        TestSupport.idle();
        // The invite screen takes the open group from this session, as the group screen would
        // leave it.
        ViewSession.setGuid("g1");
        ViewSession.setGroupName("Hikers");
    }

    /**
     * Clicks the select control of every row whose name matches, so duplicate names are all
     * toggled, and a name with no row is silently ignored.
     */
    private static void tapSelect(Activity activity, String name) {
        ListView rows = layout(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nameTextView)).getText().toString())) {
                row.findViewById(R.id.selectContact).performClick();
            }
        }
    }

    private static String rowNames(Activity activity) {
        ListView rows = layout(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.nameTextView)).getText()).append(' ');
        }
        return names.toString();
    }

    private static ListView layout(Activity activity) {
        // Measures and lays out the whole window at 480x800 so the ListView creates and binds row
        // views; each call repeats the pass, so after a data change the rows are rebuilt from the
        // adapter.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return (ListView) activity.findViewById(R.id.phone_contact_list_id);
    }

    private static String alert() {
        // Reads the most recent dialog, so each check must follow the action that shows it; with
        // no dialog shown this fails with a null pointer.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aSelectedContactDrawnAgainStaysSelectedSoATapUnselectsIt() {
        MUCAdd add = Robolectric.buildActivity(MUCAdd.class).setup().get();
        TestSupport.idle();
        tapSelect(add, "Bob");

        ((BaseAdapter) layout(add).getAdapter()).notifyDataSetChanged();
        tapSelect(add, "Bob");

        assertEquals(0, ((ViewGroup) add.findViewById(R.id.selected_photos_container)).getChildCount());
    }

    @Test
    public void thePickerRelaunchesTheAppOnceAfterACallAndNoMoreOnceClosed() {
        ActivityController<MUCAdd> controller = Robolectric.buildActivity(MUCAdd.class).setup().visible();
        MUCAdd add = controller.get();
        // The two layout passes bind the rows twice; one call end must still start only one
        // activity, shown by the second getNextStartedActivity returning null.
        layout(add);
        layout(add);
        TelephonyManager telephony = (TelephonyManager) add.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(shadowOf(add).getNextStartedActivity());
        assertNull(shadowOf(add).getNextStartedActivity());

        // After destroy, a further call end must start nothing, so the call listener has to stop
        // with the activity.
        controller.pause().stop().destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
