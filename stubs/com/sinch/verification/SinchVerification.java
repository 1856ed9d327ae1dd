// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served). Without the
// service, a verification is kept in this process: initiate() issues a 4-digit code (logged, as
// the SMS or flash call would deliver it) and verify(code) compares against it. Listener calls
// run on the main looper.
package com.sinch.verification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;

public class SinchVerification {
    public static Config.Builder config() {
        return new Config.Builder();
    }

    /**
     * The config is ignored here: the SDK uses its application key to reach the verification
     * service, which this stub never contacts.
     */
    public static Verification createSmsVerification(Config config, String number, VerificationListener listener) {
        return new LocalVerification("sms", number, listener);
    }

    public static Verification createFlashCallVerification(Config config, String number, VerificationListener listener) {
        return new LocalVerification("flashcall", number, listener);
    }

    private static class LocalVerification implements Verification {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final String method;
        private final String number;
        private final VerificationListener listener;
        private String code;

        LocalVerification(String method, String number, VerificationListener listener) {
            this.method = method;
            this.number = number;
            this.listener = listener;
        }

        @Override
        public void initiate() {
            if (number == null || number.replaceAll("\\D", "").isEmpty()) {
                post(new InvalidInputException("Number cannot be empty"), true);
                return;
            }
            code = String.format("%04d", new Random().nextInt(10000));
            Log.i("SinchVerification", method + " code for " + number + ": " + code);
            post(null, true);
        }

        @Override
        public void verify(String entered) {
            if (code == null) {
                post(new VerificationException("Verification not initiated"), false);
            } else {
                post(code.equals(entered) ? null : new IncorrectCodeException(), false);
            }
        }

        private void post(final Exception error, final boolean initiation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initiation && error == null) listener.onInitiated();
                    else if (initiation) listener.onInitiationFailed(error);
                    else if (error == null) listener.onVerified();
                    else listener.onVerificationFailed(error);
                }
            });
        }
    }
}
