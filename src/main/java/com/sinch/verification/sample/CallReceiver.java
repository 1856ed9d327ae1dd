package com.sinch.verification.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

/**
 * Turns the phone's call state into the "CallReceiver.MSG_CALL_START" / "CallReceiver.MSG_CALL_END"
 * broadcasts, with the "incoming" and "number" extras, that the missed-call verification waits for.
 * They are sent within the app only, so no other app can send them to that screen.
 */
public class CallReceiver extends BroadcastReceiver {

    private static boolean incoming;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            incoming = false;
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            send(context, "CallReceiver.MSG_CALL_START");
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            send(context, "CallReceiver.MSG_CALL_START");
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && number != null) {
            send(context, "CallReceiver.MSG_CALL_END");
            number = null;
        }
    }

    private static void send(Context context, String action) {
        Intent msg = new Intent(action);
        msg.putExtra("incoming", incoming);
        msg.putExtra("number", number);
        LocalBroadcastManager.getInstance(context).sendBroadcast(msg);
    }
}
