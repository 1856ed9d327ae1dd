/*
 * Keeps contact-list state in static fields, so any screen can read or replace it without passing
 * references. Every member is a plain static getter or setter with no other logic. The state is
 * process-wide and is shared by every caller.
 */
package com.brivano.android.ui.contact;

import android.widget.ListView;

import java.util.Hashtable;
import java.util.List;

public class ContactListSession {
    /**
     * Defaults to false until a caller sets it.
     */
    private static boolean open_status = false;
    private static ListView contactListView;
    /**
     * ContactFilter in PhoneContactListAdapter reads this list on every filter pass, so it must be
     * set before filtering runs.
     */
    private static List<PhoneContactModel> mContactList;
    private static int contactCount;
    private static int syncCounter;
    /**
     * A raw Hashtable, so key and value types are fixed only by whoever calls the setter.
     */
    private static Hashtable phoneNumberHt;

    private static PhoneContactListAdapter contactListAdapter;

    public static PhoneContactListAdapter getContactListAdapter() {
        return contactListAdapter;
    }

    public static void setContactListAdapter(PhoneContactListAdapter contactListAdapter) {
        ContactListSession.contactListAdapter = contactListAdapter;
    }

    public static boolean isOpen_status() {
        return open_status;
    }

    public static void setOpen_status(boolean open_status) {
        ContactListSession.open_status = open_status;
    }

    public static ListView getContactListView() {
        return contactListView;
    }

    public static void setContactListView(ListView contactListView) {
        ContactListSession.contactListView = contactListView;
    }

    public static List<PhoneContactModel> getmContactList() {
        return mContactList;
    }

    public static void setmContactList(List<PhoneContactModel> mContactList) {
        ContactListSession.mContactList = mContactList;
    }

    public static int getContactCount() {
        return contactCount;
    }

    public static void setContactCount(int contactCount) {
        ContactListSession.contactCount = contactCount;
    }

    public static int getSyncCounter() {
        return syncCounter;
    }

    public static void setSyncCounter(int syncCounter) {
        ContactListSession.syncCounter = syncCounter;
    }

    public static Hashtable getPhoneNumberHt() {
        return phoneNumberHt;
    }

    public static void setPhoneNumberHt(Hashtable phoneNumberHt) {
        ContactListSession.phoneNumberHt = phoneNumberHt;
    }
}
