// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.sms, not served): reads
// the bodies of the SMS received since a time (ms) from the SMS provider.
package com.sinch.verification.internal.sms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

class SmsHistoryReader {
    private final ContentResolver resolver;
    private final Uri uri;

    SmsHistoryReader(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    List<String> readCodeFromHistory(long since) {
        List<String> bodies = new ArrayList<>();
        Cursor c = resolver.query(uri, new String[]{"body"}, "date >= ?", new String[]{String.valueOf(since)}, "date DESC");
        if (c != null) {
            while (c.moveToNext()) {
                bodies.add(c.getString(0));
            }
            c.close();
        }
        return bodies;
    }
}
