/*
 * Holds three static collections, a Vector and two Hashtables, shared by the whole process. The
 * getters return the live objects, so every caller reads and changes the same instances, and a
 * setter replaces one for all later callers. Vector and Hashtable synchronize each single call,
 * but not a sequence of calls.
 */
package com.brivano.android.mvc.conversation.view;

import java.util.Hashtable;
import java.util.Vector;

public class MessageReceiverFactory {

    private static Vector receiverUidVt = new Vector();
    private static Hashtable receiverEventHt = new Hashtable();
    private static Hashtable receiverQueryHt = new Hashtable();

    public static Vector getReceiverUidVt() {
        return receiverUidVt;
    }

    public static void setReceiverUidVt(Vector receiverUidVt) {
        MessageReceiverFactory.receiverUidVt = receiverUidVt;
    }

    public static Hashtable getReceiverEventHt() {
        return receiverEventHt;
    }

    public static void setReceiverEventHt(Hashtable receiverEventHt) {
        MessageReceiverFactory.receiverEventHt = receiverEventHt;
    }

    public static Hashtable getReceiverQueryHt() {
        return receiverQueryHt;
    }

    public static void setReceiverQueryHt(Hashtable receiverQueryHt) {
        MessageReceiverFactory.receiverQueryHt = receiverQueryHt;
    }
}
