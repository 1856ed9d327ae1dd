package com.brivano.android.ui.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.brivano.android.account.AccountSession;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.model.Account;

import java.util.List;

/**
 * Reads the phone's address book into PHONE_CONTACT and hands out the synced contacts. Numbers
 * are stored the way the server keys them ("PROD/mobile_numbers/<number>_brivano"): country code
 * followed by the national number, without '+', spaces or the leading zero.
 */
public class PhoneContactUtil {

    /**
     * The synced contacts (users of the app found in the address book), without the own number.
     */
    public static List<PhoneContactModel> getAllPhoneContactArraySynched(Context context) {
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        return phoneContactDao.getAllPhoneContactArraySynched(context);
    }

    /**
     * Writes every phone number of every address-book contact into PHONE_CONTACT, normalised.
     * A number already stored is skipped by the table's UNIQUE column.
     */
    public static void populateContacts(Context context) {
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        String zoneCode = getZoneCode(context);
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur == null) {
            return;
        }
        while (cur.moveToNext()) {
            String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phoneCursor == null) {
                continue;
            }
            while (phoneCursor.moveToNext()) {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String phoneNumber = normalizeNumber(number, zoneCode);
                if (phoneNumber.length() == 0) {
                    continue;
                }
                PhoneContactModel phoneContactModel = new PhoneContactModel();
                phoneContactModel.setName(name);
                phoneContactModel.setPhonenumber(phoneNumber);
                phoneContactDao.insertPhoneContact(phoneContactModel);
            }
            phoneCursor.close();
        }
        cur.close();
    }

    /**
     * Reloads the address book, then refills the given list with the synced contacts and
     * refreshes the adapter on the activity's UI thread.
     */
    public static void fetchContacts(Context context, final List<PhoneContactModel> list,
                                     final PhoneContactListAdapter adapter, ListView listView, Activity activity) {
        populateContacts(context);
        final List<PhoneContactModel> synched = getAllPhoneContactArraySynched(context);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                list.addAll(synched);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Drops the leading zeros: the trunk prefix of a national number ("0151..." gives "151...")
     * or the international prefix ("0049..." gives "49...").
     */
    public static String removeZeroPrefix(String number) {
        int i = 0;
        while (i < number.length() && number.charAt(i) == '0') {
            i++;
        }
        return number.substring(i);
    }

    /**
     * "+49 151 1234567" and "0049 151 1234567" give "491511234567"; a national "0151 1234567"
     * gets the own country code: "49" + "1511234567".
     */
    static String normalizeNumber(String number, String zoneCode) {
        if (number == null) {
            return "";
        }
        String trimmed = number.trim();
        boolean international = trimmed.startsWith("+") || trimmed.startsWith("00");
        String digits = removeZeroPrefix(trimmed.replaceAll("[^0-9]", ""));
        if (international || digits.length() == 0) {
            return digits;
        }
        return zoneCode + digits;
    }

    /**
     * The own country code as registered, digits only; empty when no account is stored.
     */
    private static String getZoneCode(Context context) {
        Account account = AccountSession.getAccount(context);
        String zoneCode = account != null ? account.getCountryCode() : null;
        return zoneCode == null ? "" : zoneCode.replaceAll("[^0-9]", "");
    }
}
