/*
 * Tests the background service the splash starts for a signed-in user. Messages written to the
 * in-memory server through the app's own database classes must turn into one inbox-style
 * notification with id 2, and a tap must route back through the splash to the right chat. setUp
 * builds the service from the exact intent the splash issued. Every helper idles afterwards, so
 * server listeners, background tasks and posted callbacks have settled before anything is
 * asserted.
 */
package com.brivano.android.mvc.background_startup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.TestSupport;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.background_startup.service.AndroidServiceStartOnBoot;
import com.brivano.android.mvc.background_startup.service.ContactService;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.FirebaseConversationDatabase;
import com.brivano.android.mvc.conversation.notification.NotificationActionService;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.group_chat.database.FirebaseGroupChatDatabase;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.mvc.rx.FirebaseObservableListeners;
import com.brivano.android.ui.SplashScreenActivity;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.contact.PhoneContactUtil;
import com.google.firebase.database.FirebaseDatabase;

import android_device.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: the background service that the app's start launches, its message notifications and the
 * contacts watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationTest {

    /**
     * Held so a test can destroy the service or read the services it started in turn.
     */
    private Service background;

    @Before
    public void setUp() {
        // freshInstall must come first because it resets the server and services. Ann exists only
        // on the server, with no local account.
        TestSupport.freshInstall();
        TestSupport.signedIn("me", "Me", "447700900000");
        TestSupport.serverUser("ann", "Ann", "447700900001");
        // False means no chat screen is in front, so incoming messages notify. One test sets it
        // true to show suppression.
        FontActivitySession.setActivityToFront(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // getNextStartedService removes the intent from the shadow's queue, so it can be read only
        // once.
        Intent started = shadowOf(splash).getNextStartedService();
        assertEquals(AndroidServiceStartOnBoot.class.getName(), started.getComponent().getClassName());
        // create then startCommand with flags 0 and startId 1 follows the system's order. Idling
        // lets the service attach its listeners before any test writes.
        background = Robolectric.buildService(AndroidServiceStartOnBoot.class, started).create().startCommand(0, 1).get();
        TestSupport.idle();
    }

    @Test
    public void oneToOneAndGroupMessagesPostTheInboxNotificationAndAGroupMessageTapOpensTheGroup() {
        // The group is joined before any message so the service is already watching it.
        joinGroup("g1", "Trip");

        annWrites("Hello");
        // Each line is the sender's name from the server user record, a colon, then the text.
        assertEquals(Arrays.asList("Ann: Hello"), inboxLines());

        annWritesInGroup("g1", "Hi all");

        // Newest first: the group line, tagged with the group_name from the group record, sits
        // above the earlier one-to-one line.
        assertEquals(Arrays.asList("Ann @ Trip: Hi all", "Ann: Hello"), inboxLines());
        // The summary counts the lines, so two messages give "2 new messages".
        assertEquals("2 new messages", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A stale guid shows that the tap replaces it with the group from the notification.
        ViewSession.setGuid("an earlier group");
        Intent chat = tap();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", ViewSession.getGuid());
        assertEquals(1, chat.getIntExtra("pagerIndex", 0));
        GroupChatActivity groupChat = Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get();
        TestSupport.idle();
        // The title shows group_name "Trip", which confirms the tap pointed the screen at g1.
        assertEquals("Trip", ((TextView) groupChat.findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void aConversationWithSomeoneWithoutAUserRecordLeavesTheOthersNotifying() {
        // "abe" has no PROD/users record. The assertion shows that conversation adds no line and
        // does not stop Ann's message from notifying.
        writes("abe", "Hi");
        annWrites("Hello");
        assertEquals(Arrays.asList("Ann: Hello"), inboxLines());
    }

    @Test
    public void noNotificationOnceTheBackgroundServiceIsDestroyed() {
        joinGroup("g1", "Trip");
        joinGroup("g2", "Work");
        // Called directly, so only the service's onDestroy runs, with no controller lifecycle
        // around it.
        background.onDestroy();

        annWrites("Hello");
        annWritesInGroup("g1", "Hi all");
        // Null means the manager holds no notification with id 2.
        assertNull(notification());
    }

    @Test
    public void noNotificationWhileAChatScreenIsInFront() {
        FontActivitySession.setActivityToFront(true);
        annWrites("Hello");
        assertNull(notification());
    }

    @Test
    public void tappingTheNotificationOpensTheConversationNamingTheSenderAndItsActionClearsIt() throws Exception {
        annWrites("Hello");

        // Clearing the stored name means the "Ann" shown below must be set again by opening the
        // chat, not left over from earlier.
        com.brivano.android.mvc.conversation.view.ViewSession.setDestinationUserName(null);
        Intent chat = tap();
        assertEquals(PagerActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("me", chat.getStringExtra("sender"));
        assertEquals("ann", chat.getStringExtra("destination"));
        assertEquals(1, chat.getIntExtra("pagerIndex", 0));
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class, chat).setup();
        TestSupport.idle();
        RecyclerView list = (RecyclerView) pager.get().findViewById(R.id.messageRecyclerView);
        // RecyclerView creates no rows until it is measured and laid out, so without this
        // getChildAt(0) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.chat_company_reply_author)).getText().toString());
        // The pager is taken down before the later write, which is expected to notify again.
        pager.pause().stop().destroy();

        // The first action's PendingIntent keeps its intent, which targets
        // NotificationActionService.
        Intent action = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationActionService.class.getName(), action.getComponent().getClassName());
        Robolectric.buildService(NotificationActionService.class, action).create().startCommand(0, 1);
        assertNull(shadowOf(notificationManager()).getNotification(2));
        annWrites("Again");
        // Only "Again" appears, so cancelling through the action also drops the earlier "Hello"
        // line from the inbox.
        assertEquals(Arrays.asList("Ann: Again"), inboxLines());
    }

    @Test
    public void aContactAddedOnThePhoneWhoUsesTheAppJoinsTheSyncedContacts() {
        // ContactService was started by the background service itself, so the intent is read from
        // that service's shadow.
        Intent started = shadowOf(background).getNextStartedService();
        assertEquals(ContactService.class.getName(), started.getComponent().getClassName());
        // The test provider is registered under the real contacts authority, so resolver calls
        // from the app reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.buildService(ContactService.class, started).create().startCommand(0, 1);

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        // The number is in national form with a space, while Ann's server number carries the
        // country code. One synced contact with uid ann shows the two were matched.
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "07700 900001");
        TestSupport.context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        TestSupport.idle();

        List<PhoneContactModel> synced = PhoneContactUtil.getAllPhoneContactArraySynched(TestSupport.context());
        assertEquals(1, synced.size());
        assertEquals("ann", synced.get(0).getUid());
    }

    /** Taps the notification; returns the screen the launcher opens. */
    private static Intent tap() {
        // Launching the splash with the content intent replays what the system does on a tap.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        SplashScreenActivity launcher = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        TestSupport.idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Ann's app sends a 1:1 message to this user. */
    private static void annWrites(String text) {
        writes("ann", text);
    }

    private static void writes(String sender, String text) {
        new FirebaseConversationDatabase(FirebaseDatabase.getInstance(), new FirebaseObservableListeners())
                .sendMessage("me", new Message(sender, "me", text, Constants.MESSAGE_TYPE_TEXT));
        TestSupport.idle();
    }

    /** A group on the server that this user is a member of. */
    private static void joinGroup(String guid, String name) {
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", name);
        group.put("guid", guid);
        // The group record is keyed by guid, and the membership gets a generated push key under
        // this user's user_groups.
        FirebaseDatabase.getInstance().getReference("PROD/group_chat").child(guid).setValue(group);
        Map<String, Object> membership = new HashMap<>();
        membership.put("guid", guid);
        FirebaseDatabase.getInstance().getReference("PROD/users/me/user_groups").push().setValue(membership);
        TestSupport.idle();
    }

    private static void annWritesInGroup(String guid, String text) {
        // sendMessage takes no group id, so the target group comes from ViewSession and must be
        // set first.
        ViewSession.setGuid(guid);
        com.brivano.android.mvc.group_chat.data_model.Message groupMessage =
                new com.brivano.android.mvc.group_chat.data_model.Message("ann", text, Constants.MESSAGE_TYPE_TEXT);
        groupMessage.setUserFullname("Ann");
        new FirebaseGroupChatDatabase(FirebaseDatabase.getInstance(), new FirebaseObservableListeners()).sendMessage(groupMessage);
        TestSupport.idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        return shadowOf(notificationManager()).getNotification(2);
    }

    private static List<String> inboxLines() {
        // Lines come from the inbox style's extras. They are converted to String because
        // CharSequence equality depends on the concrete type.
        CharSequence[] lines = notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            texts[i] = lines[i].toString();
        }
        return Arrays.asList(texts);
    }
}
