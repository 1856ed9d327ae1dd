/*
 * Reads a phone number and jabber credentials from a JSON response into a User and saves them
 * through UserSession.createAccountInfo.
 */
package com.brivano.android.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJSONResponse {
    String TAG = "lunar";

    /**
     * getString throws JSONException if any of the three keys is missing, and that happens before
     * anything is saved.
     */
    public void saveUserSession(JSONObject json, Context ctx) throws JSONException {
        String mobile_phone = json.getString("mobile_phone");
        String jabber_id = json.getString("jabber_id");
        String jabber_password = json.getString("jabber_password");

        User user = new User();

        user.setMobilePhone(mobile_phone);
        user.setJabberId(jabber_id);
        user.setJabberPassword(jabber_password);

        UserSession.createAccountInfo(user, ctx);
    }
}
