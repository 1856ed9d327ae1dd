// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.sms, not served): checks
// the SMS history whenever it changes.
package com.sinch.verification.internal.sms;

import android.database.ContentObserver;
import android.os.Handler;

class SmsHistoryObserver extends ContentObserver {
    private final SmsInterceptor interceptor;

    SmsHistoryObserver(SmsInterceptor interceptor, Handler handler) {
        super(handler);
        this.interceptor = interceptor;
    }

    @Override
    public void onChange(boolean selfChange) {
        interceptor.checkSmsHistory();
    }
}
