// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal, not served): runs
// listener callbacks on the main looper.
package com.sinch.verification.internal;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable callback) {
        handler.post(callback);
    }
}
