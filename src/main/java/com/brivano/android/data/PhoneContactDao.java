/*
 * Keeps a local copy of phone contacts in two SQLite tables with the same columns, PHONE_CONTACT
 * and TABLE_PHONE_CONTACT_SYNCHED, and reads them back as PhoneContactModel objects. Separate
 * insert methods write to each table. Lookups, the count and the number list read only
 * PHONE_CONTACT, and getAllPhoneContactArraySynched is the only reader of the synched table. Most
 * methods open the writable database for the call and close it before returning. The synched
 * reader asks AccountSession for the user's own number so it can leave that number out.
 */
package com.brivano.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivano.android.account.AccountSession;
import com.brivano.android.ui.contact.PhoneContactModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PhoneContactDao extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = PhoneContactDao.class.getName();
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "contactsManager";

    // Table Names
    private static final String TABLE_PHONE_CONTACT_SYNCHED = "TABLE_PHONE_CONTACT_SYNCHED";
    private static final String TABLE_PHONE_CONTACT = "PHONE_CONTACT";

    private static final String ID = "ID";
    private static final String CONTACT_NAME = "CONTACT_NAME";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String KEY_CREATED_AT = "KEY_CREATED_AT";

    private static final String UID = "UID";
    private static final String STATUS_UPDATE = "STATUS_UPDATE";
    private static final String IMAGE = "IMAGE";
    private String TAG = "leksi";


    /**
     * PHONE_NUMBER is UNIQUE, so inserting the same number again fails with a constraint error
     * instead of adding a row; no other column has a constraint.
     */
    private static final String CREATE_TABLE_PHONE_CONTACT_SYNCHED = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PHONE_CONTACT_SYNCHED + "( " + CONTACT_NAME + " TEXT," + PHONE_NUMBER + " TEXT UNIQUE," + UID + " TEXT," + IMAGE + " TEXT," + STATUS_UPDATE + " TEXT,"
            + KEY_CREATED_AT + " DATETIME default sysdate )";


    private static final String CREATE_TABLE_PHONE_CONTACT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PHONE_CONTACT + "( " + CONTACT_NAME + " TEXT," + PHONE_NUMBER + " TEXT UNIQUE," + UID + " TEXT," + IMAGE + " TEXT," + STATUS_UPDATE + " TEXT,"
            + KEY_CREATED_AT + " DATETIME default sysdate )";

    public PhoneContactDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * The helper calls this only when the database file is first created, and both statements use
     * IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_PHONE_CONTACT_SYNCHED);
        db.execSQL(CREATE_TABLE_PHONE_CONTACT);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE_CONTACT);
        // Together with the drop above, an upgrade discards all stored contacts in both tables
        // before onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE_CONTACT_SYNCHED);

        // Create tables again
        onCreate(db);

    }

    /**
     * Creates both tables if they are missing and leaves existing tables and their rows as they
     * are.
     */
    public void createTables() {


        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_TABLE_PHONE_CONTACT_SYNCHED);
        db.execSQL(CREATE_TABLE_PHONE_CONTACT);
        db.close();


    }


    /**
     * String.valueOf turns a null field into the text "null", so a model with no phone number is
     * stored as "null" and only one such row fits. A duplicate number raises an SQLiteException
     * subclass, which is caught and printed, so the caller is not told the row was skipped.
     */
    public void insertPhoneContact(PhoneContactModel phoneContactModel) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // values are bound in their text form
            db.execSQL("INSERT INTO " + TABLE_PHONE_CONTACT + " (" + CONTACT_NAME + "," + PHONE_NUMBER + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + ") VALUES(?,?,?,?,? )",
                    new Object[]{String.valueOf(phoneContactModel.getName()), String.valueOf(phoneContactModel.getPhonenumber()), String.valueOf(phoneContactModel.getUid()), String.valueOf(phoneContactModel.getImage()), String.valueOf(phoneContactModel.getStatusupdate())});

            db.close();
        } catch (SQLiteException sx) {
            sx.printStackTrace();
        }

    }

    /**
     * Same binding and error handling as insertPhoneContact, but this writes to the synched table,
     * whose uniqueness is separate, so one number may sit in both tables.
     */
    public void insertPhoneContactSynched(PhoneContactModel phoneContactModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("INSERT INTO " + TABLE_PHONE_CONTACT_SYNCHED + " (" + CONTACT_NAME + "," + PHONE_NUMBER + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + ") VALUES(?,?,?,?,? )",
                    new Object[]{String.valueOf(phoneContactModel.getName()), String.valueOf(phoneContactModel.getPhonenumber()), String.valueOf(phoneContactModel.getUid()), String.valueOf(phoneContactModel.getImage()), String.valueOf(phoneContactModel.getStatusupdate())});


            db.close();


        } catch (SQLiteException sx) {
            sx.printStackTrace();
        }

    }


    /**
     * Only the model's phone number selects the row; since numbers are unique, at most one row is
     * removed, and a number not present removes none.
     */
    public void deletePhoneContact(PhoneContactModel phoneContactModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PHONE_CONTACT + " WHERE " + PHONE_NUMBER + "=? ", new Object[]{phoneContactModel.getPhonenumber()});

        db.close();


    }

    /**
     * Empties PHONE_CONTACT only; the synched table keeps its rows.
     */
    public void truncatePhoneContact() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PHONE_CONTACT + "  ");

        db.close();

    }

    public void truncatePhoneContactSynched() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PHONE_CONTACT_SYNCHED + "  ");

        db.close();

    }

    /**
     * Always returns a model, and when no row matches no setter runs, so even the phone number
     * stays unset. String.valueOf makes a null argument match a row stored with the text "null".
     */
    public PhoneContactModel getPhoneContactByPhoneNumber(String phoneNumber) {

        SQLiteDatabase db = this.getWritableDatabase();
        PhoneContactModel phoneContactModel = new PhoneContactModel();
        Cursor c = db.rawQuery("SELECT " + CONTACT_NAME + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + " FROM " + TABLE_PHONE_CONTACT + " WHERE " + PHONE_NUMBER + "= ?", new String[]{String.valueOf(phoneNumber)});

        if (c.moveToFirst()) {

            phoneContactModel.setName(c.getString(0));
            phoneContactModel.setUid(c.getString(1));
            phoneContactModel.setImage(c.getString(2));
            phoneContactModel.setStatusupdate(c.getString(3));
            phoneContactModel.setPhonenumber(phoneNumber);
        }

        c.close();
        db.close();
        return phoneContactModel;

    }

    /**
     * Names are not unique, so when several rows share a name the first row the cursor returns is
     * used, and with no ORDER BY that depends on SQLite's row order.
     */
    public PhoneContactModel getPhoneContactByContactName(String contactName) {

        SQLiteDatabase db = this.getWritableDatabase();
        PhoneContactModel phoneContactModel = new PhoneContactModel();
        Cursor c = db.rawQuery("SELECT " + CONTACT_NAME + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + "," + PHONE_NUMBER + " FROM " + TABLE_PHONE_CONTACT + " WHERE " + CONTACT_NAME + "= ?", new String[]{String.valueOf(contactName)});

        if (c.moveToFirst()) {

            phoneContactModel.setName(c.getString(0));
            phoneContactModel.setUid(c.getString(1));
            phoneContactModel.setImage(c.getString(2));
            phoneContactModel.setStatusupdate(c.getString(3));
            phoneContactModel.setPhonenumber(c.getString(4));
        }

        c.close();
        db.close();
        return phoneContactModel;

    }

    /**
     * Checks PHONE_CONTACT only, so a number that is stored just in the synched table reports
     * false.
     */
    public Boolean isExistPhoneNumber(String phoneNumber) {

        Boolean isExist = false;


        SQLiteDatabase db = this.getWritableDatabase();
        PhoneContactModel phoneContactModel = new PhoneContactModel();
        Cursor c = db.rawQuery("SELECT " + PHONE_NUMBER + "  FROM " + TABLE_PHONE_CONTACT + " WHERE " + PHONE_NUMBER + "= ?", new String[]{String.valueOf(phoneNumber)});

        if (c.moveToFirst()) {


            isExist = true;

        } else {
            c.close();
            db.close();
            isExist = false;
        }

        return isExist;

    }


    /**
     * COUNT(*) always yields exactly one row, so the loop runs once, and an empty table gives 0.
     */
    public int getCountPhoneNumber() {

        int count = 0;


        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT COUNT(*) " + " FROM " + TABLE_PHONE_CONTACT, null);

        while (c.moveToNext()) {

            count = c.getInt(0);


        }
        c.close();
        db.close();

        return count;

    }


    public Hashtable getAllPhoneContact() {


        SQLiteDatabase db = this.getWritableDatabase();
        Hashtable contactList = new Hashtable();

        Cursor c = db.rawQuery("SELECT " + CONTACT_NAME + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + "," + PHONE_NUMBER + " FROM " + TABLE_PHONE_CONTACT, null);


        c.close();
        db.close();

        return contactList;

    }

    /**
     * Builds one new model per row, in cursor order; an empty table gives an empty list, not null.
     */
    public List<PhoneContactModel> getAllPhoneContactArray() {


        SQLiteDatabase db = this.getWritableDatabase();
        List<PhoneContactModel> list = new ArrayList<PhoneContactModel>();

        Cursor c = db.rawQuery("SELECT " + CONTACT_NAME + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + "," + PHONE_NUMBER + " FROM " + TABLE_PHONE_CONTACT, null);

        while (c.moveToNext()) {

            PhoneContactModel phoneContactModel = new PhoneContactModel();

            phoneContactModel.setName(c.getString(0));
            phoneContactModel.setUid(c.getString(1));
            phoneContactModel.setImage(c.getString(2));
            phoneContactModel.setStatusupdate(c.getString(3));
            phoneContactModel.setPhonenumber(c.getString(4));


            list.add(phoneContactModel);


        }
        c.close();
        db.close();

        return list;

    }


    /**
     * Loads the account from the database through AccountSession on every call, then reads every
     * row of the synched table.
     */
    public List<PhoneContactModel> getAllPhoneContactArraySynched(Context context) {

        SQLiteDatabase db = this.getWritableDatabase();


        String ownPhoneNumber = AccountSession.getAccount(context).getPhoneNumber();
        List<PhoneContactModel> list = new ArrayList<PhoneContactModel>();

        Cursor c = db.rawQuery("SELECT " + CONTACT_NAME + "," + UID + "," + IMAGE + "," + STATUS_UPDATE + "," + PHONE_NUMBER + " FROM " + TABLE_PHONE_CONTACT_SYNCHED, null);

        while (c.moveToNext()) {

            PhoneContactModel phoneContactModel = new PhoneContactModel();

            phoneContactModel.setName(c.getString(0));
            phoneContactModel.setUid(c.getString(1));
            phoneContactModel.setImage(c.getString(2));
            phoneContactModel.setStatusupdate(c.getString(3));
            phoneContactModel.setPhonenumber(c.getString(4));


            // The case-insensitive check drops only exact matches: with own number "+100", a row
            // stored as "+100" is dropped but "100" is kept. A null stored number makes
            // equalsIgnoreCase return false, so that row is kept.
            if (!(ownPhoneNumber.equalsIgnoreCase(c.getString(4)))) {
                list.add(phoneContactModel);

            }


        }
        c.close();
        db.close();

        return list;

    }

    /**
     * Returns the raw number strings from PHONE_CONTACT, each one distinct because of the UNIQUE
     * column.
     */
    public ArrayList getAllPhoneNumber() {

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList phoneNumberList = new ArrayList();

        Cursor c = db.rawQuery("SELECT " + PHONE_NUMBER + " FROM " + TABLE_PHONE_CONTACT, null);

        while (c.moveToNext()) {

            String phoneNumber = c.getString(0);

            phoneNumberList.add(phoneNumber);


        }
        c.close();
        db.close();

        return phoneNumberList;

    }


}
