/*
 * Watches for an incoming verification SMS and extracts the code from it within a time limit.
 * start() checks the receive and read SMS permissions, registers a broadcast receiver and/or a
 * content observer on the SMS provider according to what is granted, and schedules a timeout on
 * mCancelHandler. Messages arrive through onSmsMessage, either from the receiver or from
 * checkSmsHistory scanning stored messages, and the template matcher pulls out the code. The first
 * match is reported to the listener and stops interception; a timeout, or having neither
 * permission, reports an error instead. mStarted ties start, stop, the timeout and the history
 * scan together.
 */
package com.sinch.verification.internal.sms;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.sinch.verification.CodeInterceptionException;
import com.sinch.verification.internal.Interceptor;
import com.sinch.verification.internal.VerificationCodeListener;

import java.util.List;

/**
 * Intercepts and parses verification code
 */
/*package*/ class SmsInterceptor implements Interceptor {
    private static final String TAG = "SmsInterceptor";
    private static final String ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * This is true from start() until stop(). It prevents double registration and makes the
     * timeout and the history scan do nothing after stopping.
     */
    private boolean mStarted = false;
    /**
     * Together with mReadingLog, this records what start() actually registered, so that stop()
     * undoes exactly that.
     */
    private boolean mIntercepting;
    private boolean mReadingLog;
    private VerificationCodeListener mListener;
    private int mTimeout;
    /**
     * This is captured in the constructor, not in start(), and is passed to the history reader on
     * every scan.
     */
    private long mStartTime;
    private SmsTemplateMatcher mTemplateMatcher;
    private Handler mCancelHandler;
    private BroadcastReceiver mSmsReceiver;
    private final ContentResolver mContentResolver;
    private final Uri mSmsUri = Uri.parse("content://sms/");
    private final SmsHistoryObserver mSmsHistoryObserver;
    private Context mContext;
    private SmsHistoryReader mSmsHistoryReader;

    SmsInterceptor(Context context, VerificationCodeListener listener, SmsTemplateMatcher matcher, int timeout) {
        mContext = context;
        mListener = listener;
        mTimeout = timeout;
        mStartTime = System.currentTimeMillis();
        mTemplateMatcher = matcher;
        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a looper thread. The observer is given the same handler.
        mCancelHandler = new Handler();
        mSmsReceiver = new SmsBroadcastReceiver(this);

        mContentResolver = mContext.getContentResolver();
        mSmsHistoryReader = new SmsHistoryReader(mContentResolver, mSmsUri);
        mSmsHistoryObserver = new SmsHistoryObserver(this, mCancelHandler);
    }

    private boolean canIntercept() {
        return hasPermission(Manifest.permission.RECEIVE_SMS);
    }

    private boolean canReadLog() {
        return hasPermission(Manifest.permission.READ_SMS);
    }

    private boolean hasPermission(String permission) {
        return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void start() {
        if (!mStarted) {
            // This is set before the permission check, so if both permissions are missing it stays
            // true with nothing registered. A later start() then does nothing until stop() resets
            // it.
            mStarted = true;
            
            mIntercepting = canIntercept();
            mReadingLog = canReadLog();
            if (!mIntercepting && !mReadingLog) {
                onError("Cannot intercept verification code due to missing permissions.");
                return;
            }
            
            if (mIntercepting) {
                mContext.registerReceiver(mSmsReceiver, new IntentFilter(ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED));
            }

            if (mReadingLog) {
                mContentResolver.registerContentObserver(mSmsUri, true, mSmsHistoryObserver);
            }

            // This fires once after mTimeout milliseconds. stop() removes it, so a successful
            // match cancels the timeout, and the mStarted check covers the case where it runs
            // anyway.
            mCancelHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStarted) {
                        stop();
                        onError("Did not receive sms.");
                    }
                }
            }, mTimeout);
        }
    }

    @Override
    public void stop() {
        if (mStarted) {
            // This clears every pending callback and message on mCancelHandler, including the
            // timeout.
            mCancelHandler.removeCallbacksAndMessages(null);

            // Only what start() registered is unregistered, because unregisterReceiver throws
            // IllegalArgumentException for a receiver that was never registered.
            if (mReadingLog) {
                mContentResolver.unregisterContentObserver(mSmsHistoryObserver);
            }

            if (mIntercepting) {
                mContext.unregisterReceiver(mSmsReceiver);
            }

            mStarted = false;
        }
    }

    /**
     * A null result means the message holds no code; it is ignored and interception continues. On
     * a match, the listener is called before stop(). The field names the source, for example "log"
     * for history.
     */
    void onSmsMessage(String messageBody, String field) {
        String code = mTemplateMatcher.codeFromMessage(messageBody);
        if (code != null) {
            mListener.onVerificationCode(code, field);
            stop();
        }
    }

    void checkSmsHistory() {
        if (mStarted) {
            List<String> bodies = mSmsHistoryReader.readCodeFromHistory(mStartTime);
            for (String body : bodies) {
                // The scan breaks as soon as a match stops interception, so each history scan
                // reports at most one code.
                onSmsMessage(body, "log");
                if (!mStarted) {
                    break;
                }
            }
        }
    }

    /**
     * Failures reach the listener as a CodeInterceptionException carrying the given reason.
     */
    private void onError(String reason) {
        mListener.onVerificationCodeError(new CodeInterceptionException(reason));
    }
}
