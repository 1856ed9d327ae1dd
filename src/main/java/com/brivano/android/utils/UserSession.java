/*
 * Persists the signed-in user in the private "user-session" SharedPreferences file.
 * createLoginSession writes the login flag and profile fields, createAccountInfo writes the phone
 * and jabber credentials, getUserFromSession reads the profile fields back into a User, and
 * isLoggedIn reads the flag. Both writers use the same file but different keys, so neither
 * overwrites the other's values. getUserFromSession does not read back the phone or jabber keys.
 */
package com.brivano.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    /**
     * commit writes synchronously and returns whether it succeeded. A getter that returns null
     * removes that key, because putString with null acts as remove.
     */
    public static boolean createLoginSession(User user, Context ctx){
        SharedPreferences savedSession = ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user ID in pref
        editor.putString(USER_ID, user.getUserID());

        // Storing email in pref
        editor.putString(EMAIL, user.getEmail());

        // Storing password in pref
        editor.putString(PASSWORD, user.getPassword());

        // Storing lunar ID in pref
        editor.putString(LUNAR_ID, user.getLunarID());

        // firstname, lastname, fullname
        editor.putString(FIRSTNAME, user.getFirstName());
        editor.putString(LASTNAME, user.getLastName());
        editor.putString(FULLNAME, user.getFullName());
        editor.putString(CHANNEL_ID, user.getChannelID());
        editor.putString(CHANNEL_SPOT_ID, user.getChannelSpotID());

        // commit changes
        return editor.commit();
    }

    /**
     * Writes only the three account keys, so the login flag and profile fields stay as they were.
     */
    public static boolean createAccountInfo(User user, Context ctx){
        SharedPreferences savedSession = ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();

        // phone, jabber-id, jabber-password
        editor.putString(MOBILE_PHONE, user.getMobilePhone());
        editor.putString(JABBER_ID, user.getJabberId());
        editor.putString(JABBER_PASSWORD, user.getJabberPassword());

        // commit changes
        return editor.commit();
    }

    /**
     * Keys that were never written come back as null, so a User read before login has all fields
     * null.
     */
    public static User getUserFromSession(Context ctx){
        User user = new User();
        SharedPreferences savedSession = ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        user.setUserID(savedSession.getString(USER_ID, null));
        user.setEmail(savedSession.getString(EMAIL, null));
        user.setPassword(savedSession.getString(PASSWORD, null));

        user.setLunarID(savedSession.getString(LUNAR_ID, null));

        user.setFirstName(savedSession.getString(FIRSTNAME, null));
        user.setLastName(savedSession.getString(LASTNAME, null));
        user.setFullName(savedSession.getString(FULLNAME, null));

        user.setChannelID(savedSession.getString(CHANNEL_ID, null));
        user.setChannelSpotID(savedSession.getString(CHANNEL_SPOT_ID, null));

        return user;
    }

    /**
     * Returns false until a createLoginSession commit has stored the flag, because the lookup
     * defaults to false.
     */
    public static boolean isLoggedIn(Context ctx){
        SharedPreferences savedSession = ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.getBoolean(IS_LOGIN, false);
    }

    /**
     * Name of the preferences file that every method here opens.
     */
    private static final String KEY = "user-session";

    /**
     * Changing any of these key strings leaves values saved under the old key unread on installed
     * devices.
     */
    private static final String LUNAR_ID = "lunar_id";
    private static final String USER_ID = "user_id";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String MOBILE_PHONE = "mobile_phone";
    private static final String JABBER_ID = "jabber_id";
    private static final String JABBER_PASSWORD = "jabber_password";

    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String FULLNAME = "fullname";
    private static final String CHANNEL_ID = "channel_id";
    private static final String CHANNEL_SPOT_ID = "channel_spot_id";
}
