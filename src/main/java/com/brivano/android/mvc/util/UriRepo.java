/*
 * Process-wide static holders for a raw Hashtable and a raw Vector. The setters replace the shared
 * instance, so references taken earlier from the getters keep pointing at the old collection.
 */
package com.brivano.android.mvc.util;

import java.util.Hashtable;
import java.util.Vector;

public class UriRepo {

    private static Hashtable uriHash = new Hashtable();
    private static Vector uriVec = new Vector();

    public static Hashtable getUriHash() {
        return uriHash;
    }

    public static void setUriHash(Hashtable uriHash) {
        UriRepo.uriHash = uriHash;
    }

    public static Vector getUriVec() {
        return uriVec;
    }

    public static void setUriVec(Vector uriVec) {
        UriRepo.uriVec = uriVec;
    }
}
