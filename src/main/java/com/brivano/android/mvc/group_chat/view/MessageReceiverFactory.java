/*
 * Holds one process-wide Vector of receiver uids and two Hashtables for receiver events and
 * queries as static state. The getters return the live containers, so changes by one caller are
 * seen by every other caller, and the setters replace a container outright.
 */
package com.brivano.android.mvc.group_chat.view;

import java.util.Hashtable;
import java.util.Vector;

public class MessageReceiverFactory {

    private static Vector receiverUidVt = new Vector();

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

    private static Hashtable receiverEventHt = new Hashtable();
    private static Hashtable receiverQueryHt = new Hashtable();


}
