/*
 * Base class for phone-number verification flows, which validates its inputs, sends a start
 * request with device metadata, and then submits codes to the backend. initiate() posts the
 * metadata built by createInitParameters() and hands a successful reply to the subclass hook
 * onVerificationInit. verify() sends the code with parameters from the subclass's
 * createVerifyParameters, and onVerificationResult reads the reply's status. mVerified is shared
 * state: it starts false and is set true only on a SUCCESSFUL reply, and after that further
 * initiation and automatic verification are blocked. Every listener notification is posted through
 * mCallbackHandler rather than called directly.
 */
package com.sinch.verification.internal;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sinch.verification.IncorrectCodeException;
import com.sinch.verification.InvalidInputException;
import com.sinch.verification.ServiceErrorException;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationException;
import com.sinch.verification.VerificationListener;
import com.sinch.verification.internal.apiservice.ApiReplyHandler;
import com.sinch.verification.internal.apiservice.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerificationMethod implements Verification, VerificationCodeListener {
    private static final String TAG = "VerificationMethod";

    protected Context mContext;
    protected VerificationListener mListener;
    protected String mNumber;
    protected String mCustom;
    protected ApiService mApiService;
    protected CallbackHandler mCallbackHandler;

    /**
     * Read by initiate, verify and onVerificationCodeError so that nothing new is sent, and no
     * failure is reported, once the number is verified.
     */
    protected boolean mVerified = false;
    
    /**
     * The fields are assigned before the checks run. A null number or listener throws here, but an
     * empty number is accepted and only reported later, through the listener, by initiate or
     * verify.
     */
    public VerificationMethod(Context context, String number, String custom, ApiService apiService, CallbackHandler cbHandler, VerificationListener listener) throws IllegalArgumentException {
        mContext = context;
        mListener = listener;
        mNumber = number;
        mCustom = custom;
        mApiService = apiService;
        mCallbackHandler = cbHandler;
        
        if (mNumber == null) {
            throw new IllegalArgumentException("Number string cannot be null.");
        }
        if (mListener == null) {
            throw new IllegalArgumentException("Verification listener cannot be null.");
        }
    }
    
    @Override
    public void initiate() {
        // Input problems are reported asynchronously as an initiation failure, not thrown, so
        // callers always get their result through the listener.
        if (mNumber.isEmpty()) {
            callbackInitiationFailed(new InvalidInputException("Number cannot be empty"));
            return;
        }

        if (mVerified) {
            callbackInitiationFailed(new VerificationException("Already verified"));
            return;
        }

        // A successful reply goes to the subclass hook onVerificationInit; any error, including a
        // service error, is reported as an initiation failure.
        mApiService.post("/verification/v1/verifications",
                createInitParameters(),
                new ApiReplyHandler() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        onVerificationInit(reply);
                    }
        
                    @Override
                    public void onError(Exception e) {
                        callbackInitiationFailed(e);
                    }
                });
    }

    @Override
    public void verify(String code) {
        verify(code, "manual");
    }

    /**
     * The checks run in a fixed order: empty number, then a null or empty code, then the
     * already-verified cases. Only the source value "manual" gets special treatment.
     */
    protected void verify(String code, final String source) {
        if (mNumber.isEmpty()) {
            callbackVerificationFailed(new InvalidInputException("Number cannot be empty."));
            return;
        }
        
        if (code == null || code.isEmpty()) {
            callbackVerificationFailed(new InvalidInputException("Verification code cannot be null or empty."));
            return;
        }

        // For example, if verify("1234") is called after a successful verification, onVerified is
        // reported again and no request is sent.
        if (mVerified && source.equals("manual")) {
            // If verified, but called manually.
            callbackVerified();
            return;
        }

        // Any source other than "manual" after success returns with no callback at all.
        if (shouldSilenceCallback(source)) {
            // A verify call that doesn't come from manual input does nothing
            // as verification is already finished.
            return;
        }

        // The number is appended to the path unchanged.
        mApiService.put("/verification/v1/verifications/number/" + mNumber,
                createVerifyParameters(code, source),
                new ApiReplyHandler() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        // This is checked again because mVerified can become true while this
                        // request is in flight, for example when another verify call succeeds
                        // first.
                        if (!shouldSilenceCallback(source)) {
                            onVerificationResult(reply);
                        }
                    }
        
                    @Override
                    public void onError(Exception e) {
                        if (!shouldSilenceCallback(source)) {
                            // An HTTP 400 from the service is reported as an
                            // IncorrectCodeException, and every other error is passed through as
                            // it is.
                            if (e instanceof ServiceErrorException && 400 == ((ServiceErrorException) e).getStatusCode()) {
                                callbackVerificationFailed(new IncorrectCodeException());
                            }
                            else {
                                callbackVerificationFailed(e);
                            }
                        }
                    }
                });
    }

    /**
     * This returns true only when both conditions hold; for the source "manual" it is always
     * false.
     */
    private boolean shouldSilenceCallback(String source) {
        return !source.equals("manual") && mVerified;
    }

    /**
     * This builds {"metadata": {deviceId, os, platform, sdk, device, sim?, operator?}}, and "sim"
     * and "operator" are left out when their helpers return null. A JSONException is rethrown
     * unchecked, so it escapes from initiate().
     */
    protected JSONObject createInitParameters() {
        JSONObject initParameters = new JSONObject();
        JSONObject metadata = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject sim;
        JSONObject operator;

        try {
            metadata.put("deviceId", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            metadata.put("os", android.os.Build.VERSION.RELEASE);
            metadata.put("platform", "Android");
            metadata.put("sdk", "1.0.3");

            // The empty-string check falls back to Build.MODEL only when Build.DEVICE is exactly
            // "".
            device.put("model", !"".equals(android.os.Build.DEVICE) ? android.os.Build.DEVICE : android.os.Build.MODEL);
            device.put("manufacturer", android.os.Build.MANUFACTURER);
            metadata.put("device", device);

            sim = getSimInfo();
            if (sim != null) {
                metadata.put("sim", sim);
            }

            operator = getOperatorInfo();
            if (operator != null) {
                metadata.put("operator", operator);
            }

            initParameters.put("metadata", metadata);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return initParameters;
    }

    @Override
    public void onVerificationCode(String code, String field) {
        // This forwards with the source "manual", so codes arriving from an interceptor take the
        // same path as user-entered codes, including a repeated onVerified after success.
        verify(code);
    }

    @Override
    public void onVerificationCodeError(Exception e) {
        // Interception errors are dropped once the number is verified, so a late timeout cannot
        // undo a success the listener has already seen.
        if (!mVerified) {
            callbackVerificationFailed(e);
        }
    }

    protected abstract void onVerificationInit(JSONObject reply);

    protected abstract JSONObject createVerifyParameters(String code, String source);

    /**
     * The status is compared case-insensitively. Any other status, or a missing "status" field
     * (getString throws JSONException), is reported as a ServiceErrorException.
     */
    protected void onVerificationResult(JSONObject reply) {
        try {
            if (reply.getString("status").equalsIgnoreCase("SUCCESSFUL")) {
                mVerified = true;
                callbackVerified();
            }
            else {
                String errorMessage = "incorrect success reply";
                callbackVerificationFailed(new ServiceErrorException("Sinch backend service error: " + errorMessage + "."));
            }
        }
        catch (JSONException e) {
            callbackVerificationFailed(new ServiceErrorException("Sinch backend service error: cannot parse success reply from server."));
        }
    }

    protected void callbackInitiationFailed(final Exception e) {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onInitiationFailed(e);
            }
        });
    }

    protected void callbackVerificationFailed(final Exception e) {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onVerificationFailed(e);
            }
        });
    }

    protected void callbackVerified() {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onVerified();
            }
        });
    }

    protected void callbackInitiated() {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onInitiated();
            }
        });
    }

    /**
     * All four callback helpers go through here, so the listener runs wherever mCallbackHandler
     * dispatches its posts.
     */
    private void runOnCallbackHandler(Runnable callback) {
        mCallbackHandler.post(callback);
    }

    private JSONObject getSimInfo() throws JSONException {
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject sim = new JSONObject();
        String simOperator;
        String simCountryIso;
        int mcc;
        int mnc;
        
        // When the SIM is not ready or has no operator code, this returns null so the metadata
        // simply omits "sim".
        if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return null;
        }
        simOperator = telMgr.getSimOperator();
        if (simOperator == null || simOperator.isEmpty()) {
            return null;
        }
        // The first three digits are the MCC and the rest are the MNC. For example, "310260" gives
        // 310 and 260. The int round trip drops leading zeros, so "24001" is sent as mnc "1".
        mcc = Integer.parseInt(simOperator.substring(0, 3));
        mnc = Integer.parseInt(simOperator.substring(3));
        sim.put("mcc", String.valueOf(mcc));
        sim.put("mnc", String.valueOf(mnc));
        
        simCountryIso = telMgr.getSimCountryIso();
        sim.put("countryId", simCountryIso);

        return sim;
    }
     
    private JSONObject getOperatorInfo() throws JSONException {
        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject operator = new JSONObject();
        String networkOperator;
        String name;
        String networkCountryIso;
        int mcc;
        int mnc;

        // Unlike getSimInfo, there is no SIM-state check here; only an empty or null network
        // operator makes this return null.
        networkOperator = telMgr.getNetworkOperator();
        if (networkOperator == null || networkOperator.isEmpty()) {
            return null;
        }
        mcc = Integer.parseInt(networkOperator.substring(0, 3));
        mnc = Integer.parseInt(networkOperator.substring(3));
        operator.put("mcc", String.valueOf(mcc));
        operator.put("mnc", String.valueOf(mnc));
        
        name = telMgr.getNetworkOperatorName();
        operator.put("name", name);

        networkCountryIso = telMgr.getNetworkCountryIso();
        operator.put("countryId", networkCountryIso);

        return operator;
    }
}
