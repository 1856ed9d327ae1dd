/*
 * Keeps the current account and a phone number in static fields that the whole process shares.
 */
package com.brivano.android.account;

import android.content.Context;

import com.brivano.android.model.Account;

public class AccountSession {
    private static Account account;
private static String phoneNumber;
    /**
     * Rereads the account from the database on every call and caches it, replacing any value
     * passed to setAccount.
     */
    public static Account getAccount(Context context)
    {

        AccountDao accountDao= new AccountDao(context);

        account= accountDao.getAccount();
        return account;
    }


    public static void setAccount(Account account)
    {

       AccountSession.account=account;

    }
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setPhoneNumber(String phoneNumber) {
        AccountSession.phoneNumber = phoneNumber;
    }

}
