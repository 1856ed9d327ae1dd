// Stand-in for the phone's contacts (the ContactsContract provider, authority "com.android.contacts",
// part of the device). Package android_device: it stands for the device, not an outside library,
// and stays out of android.*, which belongs to the framework. An in-memory address book for runs and
// tests on the host, registered with
//   Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
// and filled with
//   resolver.insert(ContactsContract.Contacts.CONTENT_URI, values)  // DISPLAY_NAME, Phone.NUMBER
// which adds one contact with that phone row and notifies observers of Contacts.CONTENT_URI and
// Phone.CONTENT_URI. Queries: Contacts.CONTENT_URI (_id, display_name, has_phone_number) and
// CommonDataKinds.Phone.CONTENT_URI (_id, contact_id, display_name, data1 = number), with selections
// of "column = ?" terms joined by AND and an optional "column [ASC|DESC]" sort order.
package android_device.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, PHONES = 2;
    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
    private static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> phones = new ArrayList<>();

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        // Only the two collection URIs are matched, so a single-row URI such as a contact with its
        // id appended throws IllegalArgumentException here, while the device provider answers it.
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean isContacts = table(uri) == CONTACTS;
        String[] columns = projection != null ? projection : isContacts ? CONTACT_COLUMNS : PHONE_COLUMNS;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : isContacts ? contacts : phones) {
            if (matches(row, selection, selectionArgs)) rows.add(row);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            final String column = sortOrder.trim().split("\\s+")[0];
            // Rows are compared as case-insensitive text, so numeric columns such as _id sort as
            // strings (10 before 9), unlike the SQL ORDER BY of the device provider.
            Collections.sort(rows, (a, b) -> String.valueOf(a.get(column)).compareToIgnoreCase(String.valueOf(b.get(column))));
            if (sortOrder.toUpperCase().contains("DESC")) Collections.reverse(rows);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri) != CONTACTS) throw new UnsupportedOperationException("insert contacts only: " + uri);
        long id;
        synchronized (this) {
            id = contacts.size() + 1;
            String name = values.getAsString(Contacts.DISPLAY_NAME);
            String number = values.getAsString(Phone.NUMBER);
            Map<String, Object> contact = new HashMap<>();
            contact.put(Contacts._ID, id);
            contact.put(Contacts.DISPLAY_NAME, name);
            contact.put(Contacts.HAS_PHONE_NUMBER, number != null ? 1 : 0);
            contacts.add(contact);
            if (number != null) {
                Map<String, Object> phone = new HashMap<>();
                phone.put(Phone._ID, phones.size() + 1L);
                phone.put(Phone.CONTACT_ID, id);
                phone.put(Phone.DISPLAY_NAME, name);
                phone.put(Phone.NUMBER, number);
                phones.add(phone);
            }
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
    }

    private int table(Uri uri) {
        int table = matcher.match(uri);
        if (table == UriMatcher.NO_MATCH) throw new IllegalArgumentException("unknown contacts uri: " + uri);
        return table;
    }

    /** selection: "column = ?" terms joined by AND, one argument each. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i].replaceAll("[\\s()]", "");
            // Any selection other than "column = ?" terms is rejected here; the device provider
            // hands selections to SQLite.
            if (!term.endsWith("=?")) throw new IllegalArgumentException("unsupported selection: " + selection);
            String column = term.substring(0, term.length() - 2);
            if (!String.valueOf(row.get(column)).equals(args[i])) return false;
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return table(uri) == CONTACTS ? Contacts.CONTENT_TYPE : Phone.CONTENT_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // delete and update always throw in this stub; the device provider supports both.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }
}
