// Stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP is a placeholder that the in-memory
// store replaces with System.currentTimeMillis() when the value is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
