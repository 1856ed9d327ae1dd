// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.sms, not served): hands
// the body of each received SMS to the interceptor.
package com.sinch.verification.internal.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

class SmsBroadcastReceiver extends BroadcastReceiver {
    private final SmsInterceptor interceptor;

    SmsBroadcastReceiver(SmsInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        interceptor.onSmsMessage(body.toString(), "intercept");
    }
}
