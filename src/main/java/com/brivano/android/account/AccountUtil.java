/*
 * Builds account objects, writes them through AccountDao, and refreshes the static account in
 * AccountSession so later reads see the change.
 */
package com.brivano.android.account;

import android.content.Context;

import com.brivano.android.model.Account;

public class AccountUtil {

    /**
     * Inserts a new row and leaves earlier ones in place; the session then holds this in-memory
     * object, not a fresh read.
     */
    public static void saveAccount(String uid,String phonenumber, String email, String fullname, String image,String countryCode,String countryName,Context context)
    {

        Account account=new Account();

        account.setAccountId(uid);
        account.setEmail(email);
        account.setPhoneNumber(phonenumber);
        account.setFullName(fullname);
        account.setImage(image);
        account.setCountryCode(countryCode);
        account.setCountryName(countryName);

        AccountDao accountDao= new AccountDao(context);

        accountDao.insertAccount(account);

        AccountSession.setAccount(account);

    }




    public static void updateAccount(String uid,String fullname, String image,Context context)
    {



        AccountDao accountDao= new AccountDao(context);



        accountDao.updateAccountFullnameImage(uid,fullname,image);

        // Rereads after the update so the cached account also carries the stored email, phone and
        // country.
        AccountSession.setAccount(accountDao.getAccount());

    }


}
