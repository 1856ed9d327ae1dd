/*
 * Stores the user's own account in a local SQLite table named ACCOUNT and reads it back as an
 * Account or a User. SQLiteOpenHelper calls onCreate the first time the database opens, and
 * onUpgrade when the stored version is below DATABASE_VERSION. Each public method opens the
 * writable database, runs one statement or query, and closes it before it returns. Inserts never
 * replace rows, and both readers walk every row and keep the last one.
 */
package com.brivano.android.account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivano.android.model.Account;
import com.brivano.android.mvc.user.data_model.User;

public class AccountDao extends SQLiteOpenHelper {
    /**
     * Raising this number makes the helper call onUpgrade on databases created at a lower version.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "accountManager";
    private static final String TABLE_ACCOUNT = "ACCOUNT";
    private static final String ID = "ID";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String EMAIL = "EMAIL";
    private static final String FULL_NAME = "FULL_NAME";
    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    private static final String COUNTRY_NAME = "COUNTRY_NAME";

    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String IMAGE = "IMAGE";
    private static final String STATUS="STATUS";
    private static final String KEY_CREATED_AT = "KEY_CREATED_AT";

    private String TAG = "leksi";

    /**
     * Fresh installs get every column here, including STATUS and both country columns, so the
     * ALTERs in onUpgrade only matter for older files. ID has no key or unique constraint, so
     * repeated inserts add more rows.
     */
    private static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ACCOUNT + "( "+ ID +" TEXT,"+PHONE_NUMBER + " TEXT,"+ EMAIL + " TEXT,"+ FULL_NAME + " TEXT ,"+IMAGE+" TEXT ,"+ STATUS+" TEXT ," + COUNTRY_CODE + " TEXT ,"+ COUNTRY_NAME+
            " TEXT ," + KEY_CREATED_AT + " DATETIME default sysdate )";



    public AccountDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_ACCOUNT);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A database stored at version 1 lacks STATUS, so this adds it as a nullable text column
        // for the rows already there.
        if (oldVersion < 2) {

            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT+ " ADD COLUMN "+STATUS +" TEXT ");

        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + COUNTRY_CODE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + COUNTRY_NAME + " TEXT ");

        }

    }

    /**
     * Reruns the CREATE IF NOT EXISTS statement, so calling it when the table already exists does
     * nothing.
     */
    public void createTables()
    {

        SQLiteDatabase db= this.getWritableDatabase();
        db.execSQL(CREATE_TABLE_ACCOUNT);

        db.close();

    }

    /**
     * Uses a plain DROP TABLE without IF EXISTS, so it throws if the table is already gone, and
     * createTables must run before the other methods work again.
     */
    public void dropTables()
    {

        SQLiteDatabase db= this.getWritableDatabase();
        db.execSQL("DROP TABLE " + TABLE_ACCOUNT);

        db.close();

    }


// Insert account
    public void insertAccount(Account account)
    {

        SQLiteDatabase db= this.getWritableDatabase();
        // values are bound as they are, so an unset field stays a database null
        db.execSQL("INSERT INTO "+TABLE_ACCOUNT+" (ID,PHONE_NUMBER,EMAIL,FULL_NAME,IMAGE,COUNTRY_CODE,COUNTRY_NAME ) VALUES(?,?,?,?,?,?,?  )",
                new Object[]{account.getAccountId(),account.getPhoneNumber(),account.getEmail(),account.getFullName(),account.getImage(),account.getCountryCode(),account.getCountryName()});

        db.close();

    }


    /**
     * Changes only the name and image of rows whose ID matches; an unknown ID updates nothing and
     * raises no error.
     */
    public void updateAccountFullnameImage(String accountId, String fullname,String image)
    {

        SQLiteDatabase db= this.getWritableDatabase();
        db.execSQL("UPDATE "+TABLE_ACCOUNT+" SET FULL_NAME=? , IMAGE=? WHERE ID=?  ",
                new Object[]{fullname,image,accountId});

        db.close();

    }

    /**
     * Deletes every row but keeps the table, unlike dropTables.
     */
    public void truncateAccount()
    {

        SQLiteDatabase db= this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_ACCOUNT);

        db.close();

    }

    /**
     * Returns a new Account even when the table is empty, and then no setter is called on it. With
     * several rows, each row overwrites the same object, so the last row read wins.
     */
    public Account getAccount()
    {

        SQLiteDatabase db= this.getWritableDatabase();
        Account account= new Account();
        Cursor c= db.rawQuery("SELECT ID,PHONE_NUMBER,EMAIL,FULL_NAME,IMAGE,COUNTRY_CODE,COUNTRY_NAME  FROM "+ TABLE_ACCOUNT,null);

        while(c.moveToNext()){

            account.setAccountId(c.getString(0));
            account.setPhoneNumber(c.getString(1));
            account.setEmail(c.getString(2));
            account.setFullName(c.getString(3));
            account.setImage(c.getString(4));
            account.setCountryCode(c.getString(5));
            account.setCountryName(c.getString(6));

        }

        c.close();
        db.close();
        return account;

    }

    /**
     * Unlike getAccount, this returns null when the table is empty and also reads STATUS. With
     * several rows, it returns the User built from the last row read.
     */
    public User getAccountUser()
    {

        SQLiteDatabase db= this.getWritableDatabase();

        User user=null;
        Cursor c= db.rawQuery("SELECT ID,PHONE_NUMBER,EMAIL,FULL_NAME,IMAGE,STATUS,COUNTRY_CODE,COUNTRY_NAME  FROM "+ TABLE_ACCOUNT,null);

        while(c.moveToNext()){

            String uid = c.getString(0);
            String phoneNumber= c.getString(1);
            String email= c.getString(2);
            String fullname = c.getString(3);
            String image = c.getString(4);
            String status= c.getString(5);
            String countryCode= c.getString(6);
            String countryName= c.getString(7);

            user= new User(uid,fullname,image,email,phoneNumber,status,countryCode,countryName);

        }

        c.close();
        db.close();
        return user;

    }




}
