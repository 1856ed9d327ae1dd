/*
 * Relaunches the app's own launch activity when a phone call ends. It does this by watching
 * call-state changes and remembering whether the phone went off-hook.
 */
package com.brivano.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class PhoneCallListener extends PhoneStateListener {

    String TAG = "LOGGING PHONE CALL";
    private Context baseContext;
    /**
     * The only state. It is set on OFFHOOK and cleared after the relaunch, so each call triggers
     * one relaunch, and an IDLE with no call before it does nothing.
     */
    private boolean phoneCalling = false;

    public PhoneCallListener(Context baseContext) {
        this.baseContext = baseContext;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (TelephonyManager.CALL_STATE_RINGING == state) {
            // phone ringing
            Log.i(TAG, "RINGING, number: " + incomingNumber);
        }

        if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
            // active
            Log.i(TAG, "OFFHOOK");
            phoneCalling=true;
        }

        if (TelephonyManager.CALL_STATE_IDLE == state) {
            // runs initially and when a call has ended; the flag set on
            // CALL_STATE_OFFHOOK tells the two apart
            Log.i(TAG, "IDLE");

            if (phoneCalling) {

                Log.i(TAG, "restart app");

                // restart app
                Intent i = baseContext.getPackageManager()
                        .getLaunchIntentForPackage(
                                baseContext.getPackageName());
                // CLEAR_TOP removes any activities above an existing instance of the launch
                // activity rather than stacking a new copy over them.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                baseContext.startActivity(i);

                phoneCalling = false;
            }

        }
    }
}
