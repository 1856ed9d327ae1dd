/*
 * Watches the system contacts table through a ContentObserver that the constructor registers. On
 * each change notification it reads the phone numbers of the last row of a full contacts query.
 * Each number has its plus signs and spaces stripped and is passed twice to
 * UserContactFetcher.syncSingleContact: once bare and once prefixed with the account's country
 * code. The application context is kept so the observer holds no activity. register only wraps the
 * constructor, and unregister must be called on that same instance to stop notifications.
 */
package com.brivano.android.mvc.background_startup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.brivano.android.account.AccountSession;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.model.Account;
import com.brivano.android.ui.contact.PhoneContactUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsObserver extends ContentObserver {
    private static final String TAG = "leksi";
    private Context ctx;
    public interface ContactsChangeListener {
        void onContactsChange();
    }
    private List<ContactsChangeListener> listeners = new ArrayList<>();



    final int PERMISSION_REQUEST_CONTACT = 0;
    public void askForContactPermission() {

    }
    public ContactsObserver(final Context ctx) {
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one, and onChange is dispatched there.
        super(new Handler());
        this.ctx = ctx.getApplicationContext();
        // notifyForDescendants is false, so only changes reported for the contacts URI itself, not
        // for its sub-URIs, reach onChange.
        ctx.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, this);

    }

    @Override
    public void onChange(boolean selfChange) {
        Log.v(TAG," Contacs change x");


        try {
            // Count of phone numbers already stored locally through PhoneContactDao, compared
            // below with the row count of the system contacts query.
            int contactCount = getCountContactFromDb(ctx);


            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            String _ID = ContactsContract.Contacts._ID;
            String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

            Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
            String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

            ContentResolver contentResolver = ctx.getContentResolver();

            // A null projection, selection and sort order return every column of every contact in
            // the provider's default order.
            Cursor cur = contentResolver.query(CONTENT_URI, null, null, null, null);
            int curCount = 0;
            if (cur != null && cur.getCount() > 0) {
              curCount = cur.getCount();
            }
            if(curCount>=contactCount || curCount<contactCount){
                // Only the last contact of the list is synced
                cur.moveToLast();

                String contact_id = cur.getString(cur.getColumnIndex(_ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is read as a string and parsed, so a non-numeric value throws
                // and ends this change's sync in the catch below.
                int hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    // Selects the phone rows whose contact id equals the last contact's _ID,
                    // passed as a bound argument.
                    Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);

                    String num, oldKeyNumber = "";
                    while (phoneCursor.moveToNext()) {
                        num = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                        num = PhoneContactUtil.removeZeroPrefix(num);
                        // The account is read again for each number; with no account the zone code
                        // stays empty, so both sync calls below send the same number.
                        Account account = AccountSession.getAccount(ctx);
                        String zoneCode = "";
                        if (account != null) {
                            zoneCode = account.getCountryCode();
                        }


                        // Example: if num is "+1 555 0100" here, cleanNum becomes "15550100",
                        // which is synced as is and then with the zone code in front.
                        String cleanNum = num.replace("+", "");
                        cleanNum = cleanNum.replace(" ", "");
                        UserContactFetcher.syncSingleContact(cleanNum, ctx);
                        UserContactFetcher.syncSingleContact(zoneCode +cleanNum, ctx);
                        if (!num.equalsIgnoreCase(oldKeyNumber)) {



                        }
                        // Remembers this number so the next iteration can compare against it.
                        oldKeyNumber = num;
                    }
                    phoneCursor.close();
                }
                cur.close();
            }

        }catch (Exception e){

        }

    }

    /**
     * Creates a new PhoneContactDao on each call and returns its phone-number count.
     */
    public int getCountContactFromDb(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);

        return phoneContactDao.getCountPhoneNumber();
    }

    @Override
    public boolean deliverSelfNotifications() {
        // False means changes caused through this observer's own handler are not delivered back to
        // it.
        return false;
    }

    public static ContactsObserver register(Context ctx) {

        return new ContactsObserver(ctx);
    }

    public void unregister() {
        // Unregisters through the stored application context's resolver.
        ctx.getContentResolver().unregisterContentObserver(this);
    }
    public void addContactsChangeListener(ContactsChangeListener listener) {
        listeners.add(listener);
    }

}
