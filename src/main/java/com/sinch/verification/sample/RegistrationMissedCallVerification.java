/*
 * Performs missed-call phone verification through the CheckMobi SDK and moves to the code-entry
 * screen on success. onCreate configures the shared CheckMobiService singleton and registers one
 * local broadcast receiver for call start, call end and a verification action. It also asks for
 * call, storage and camera permissions and reads the number, country code, country name and method
 * from the intent. Validation starts at once if CALL_PHONE is already granted, or else after the
 * permission result. The server reply supplies a validation id and a pin hash and arms a 55-second
 * timeout. The receiver hashes the last three digits of each incoming caller number and compares
 * the result with that pin hash: a match opens RegistrationVerificationActivity, a mismatch asks
 * the server to hang up.
 */
package com.sinch.verification.sample;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.checkmobi.sdk.AsyncResponse;
import com.checkmobi.sdk.CheckMobiService;
import com.checkmobi.sdk.ValidationType;
import com.brivano.android.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistrationMissedCallVerification extends Activity {

    /**
     * Same key strings as RegistrationMain uses, so the extras written there are read here.
     */
    public static final String INTENT_METHOD = "method";
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String INTENT_COUNTRY_CODE_NUMBER = "country_code_number";
    public static final String INTENT_COUNTRY_NAME = "country_name";
    String TAG = "parlora";
    private final int REQUEST_CALLING_PERMISSIONS = 123;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 234;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private String dialingNumber;
    /**
     * Number of the outgoing call, recorded at call start and compared with the number in the
     * call-end broadcast.
     */
    private String callId;
    /**
     * Id returned by the validation request. It is used to ask the server to hang up and to query
     * the validation status.
     */
    private String validationKey;
    /**
     * The reply's pin_hash. An incoming caller number passes when the hash of its last three
     * digits equals this value.
     */
    private String callerid_hash;
    private ValidationType validation_type;
    private TextView verifyingNumber;
    private TextView retryNumber;
    private TextView phoneMessage;
    /**
     * Non-null only while the timeout is armed; StopReverseCliTimer cancels it and clears it.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from the
     * timer thread run where views may be changed.
     */
    private final Handler handler = new Handler();
    private boolean pinStep = false;
    private Context mContext;
    ProgressDialog progress;

    String phoneNumber, codeNumber, countryName, method;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_missed_called_verification);
        mContext = getApplicationContext();

        Chronometer simpleChronometer = (Chronometer) findViewById(R.id.simpleChronometer);
        simpleChronometer.start();

        phoneMessage = (TextView) findViewById(R.id.phoneMessage);
        verifyingNumber = (TextView) findViewById(R.id.verifyingNumber);
        retryNumber = (TextView) findViewById(R.id.retryNumber);
        retryNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistrationMain();
            }
        });

        // All three actions go to one receiver, so the single unregisterReceiver in onDestroy
        // removes it for every filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter( "CallReceiver.MSG_CALL_START"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter( "CallReceiver.MSG_CALL_END"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter( "REGISTRATION_VERIFICATION_INTENT"));

        // The singleton is configured before CheckPermissions, which may send a request right
        // away.
        CheckMobiService.getInstance().SetBaseUrl("https://api.checkmobi.com");
        CheckMobiService.getInstance().SetSecretKey("YOUR_CHECKMOBI_SECRET_KEY");
        CheckMobiService.getInstance().SetUseServerHangup(true);
        // CheckPermissions may start validation before the extras are read below, so it reads the
        // intent extras itself.
        CheckPermissions();
        CheckStoragePermission();//Storage Permission
        CheckCameraPermission();//Camera Permission
        Intent i = getIntent();
        // countryName is read only here. The displayed number gets a leading "+" but no country
        // code.
        if(i != null){
            phoneNumber = i.getStringExtra(INTENT_PHONENUMBER);
            codeNumber = i.getStringExtra(INTENT_COUNTRY_CODE_NUMBER);
            countryName = i.getStringExtra(INTENT_COUNTRY_NAME);
            method = i.getStringExtra(INTENT_METHOD);
            verifyingNumber.setText("+"+phoneNumber);
        }
    }



    /**
     * If CALL_PHONE is missing, both branches request it the same way with code 123, and
     * onRequestPermissionsResult then starts validation. If CALL_PHONE is already granted,
     * validation starts at once on the code and number joined as strings: "44" and "7700900123"
     * give "447700900123".
     */
    private void CheckPermissions() {
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(RegistrationMissedCallVerification.this,
                        new String[] {Manifest.permission.CALL_PHONE},
                        REQUEST_CALLING_PERMISSIONS);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CALL_PHONE},
                        REQUEST_CALLING_PERMISSIONS);

            }
        }else{

             Intent i =getIntent();
            if(i != null){
                phoneNumber = i.getStringExtra(INTENT_PHONENUMBER);
                codeNumber = i.getStringExtra(INTENT_COUNTRY_CODE_NUMBER);
                method = i.getStringExtra(INTENT_METHOD);

                //Requesting phone number validation
                requestPhoneNumberValidation(codeNumber+phoneNumber);
        }
        }

    }

    /**
     * On API 23 and above, requests READ_EXTERNAL_STORAGE with code 234, but only when it is not
     * granted and no rationale is due.
     */
    public void CheckStoragePermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){

            }else{
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * Same pattern as the storage check, for CAMERA with request code 100.
     */
    public void CheckCameraPermission() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * For code 123, starts validation without inspecting grantResults. The codes 234 and 100 fall
     * through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALLING_PERMISSIONS:
                requestPhoneNumberValidation(codeNumber+phoneNumber);
            break;

        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Requests a REVERSE_CLI validation for the full number. The callback returns early on a null
     * result. Otherwise it passes the reply's id and pin_hash to PerformReverseCliValidation,
     * which stores them and arms the timeout. String.valueOf turns a missing key into the text
     * "null".
     */
    public void requestPhoneNumberValidation(String number) {
        DismissKeyboard();
        ShowLoadingMessage(true);

        validation_type = ValidationType.REVERSE_CLI;

        //request a reverse CLI validation for the number
        CheckMobiService.getInstance().RequestValidation(validation_type, number, new AsyncResponse() {
            @Override
            public void OnRequestCompleted(int status, Map<String, Object> result, String error) {
                System.out.println("Status= " + status + " result= " + (result != null ? result.toString() : "null") + " error=" + error);
                if (result == null) {
                    return;
                }
                String id = String.valueOf(result.get("id"));
                String type = String.valueOf(result.get("type"));

                Map<String, Object> validation_info = (Map<String, Object>)result.get("validation_info");

                String callerid_hash = String.valueOf(result.get("pin_hash"));
                PerformReverseCliValidation(id, callerid_hash);

            }
        });
    }

    /**
     * Finishes this screen, then starts the code-entry screen in a new task, passing along the
     * values this screen received.
     */
    private void openActivity(String countryNumber, String countryName, String phoneNumber , String method) {
        finish();
        Intent i = new Intent(this,RegistrationVerificationActivity.class);
        i.putExtra(INTENT_PHONENUMBER, phoneNumber);
        i.putExtra(INTENT_COUNTRY_CODE_NUMBER, countryNumber);
        i.putExtra(INTENT_COUNTRY_NAME, countryName);
        i.putExtra(INTENT_METHOD, method);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        Log.v(TAG, " [RegistrationMissedCallVerification] x openActivity() RegistrationVerificationActivity FLAG_ACTIVITY_NEW_TASK  ");
    }

    /**
     * Returns to the country and number screen, which had finished itself when it started this
     * one.
     */
    private void openRegistrationMain() {
        Intent i = new Intent(this,RegistrationMain.class);
        startActivity(i);
        finish();
    }

    /**
     * Stores the key and hash where the receiver reads them, then schedules a one-shot task for
     * 55,000 ms (55 seconds) later. If no matching call cancels the timer first, the task shows
     * phoneMessage with the retry option.
     */
    private void PerformReverseCliValidation(String validationKey, String callerid_hash){
        this.validationKey = validationKey;
        this.callerid_hash = callerid_hash;

        timer = new Timer();
        timerTask = new TimerTask(){
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the view changes are posted to
                // the main thread through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //stop timer
                        StopReverseCliTimer();
                        //validation timed out: show the retry message
                        ShowLoadingMessage(false);
                        phoneMessage.setVisibility(View.VISIBLE);
                    }
                });
            }

        };

        timer.schedule(timerTask, 55000);


    }


    private void HangupCall()
    {
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // This action opens the code-entry screen directly, with no caller-ID check.
            if (intent.getAction().equalsIgnoreCase( "REGISTRATION_VERIFICATION_INTENT")) {
                openActivity(codeNumber, countryName, phoneNumber, method);
            }else {
                if (intent.getAction().equals("CallReceiver.MSG_CALL_START")) {
                    if (!intent.getBooleanExtra("incoming", false))  //outgoing
                    {
                        // The outgoing number is kept only once, only after a validation key
                        // exists, and only while dialingNumber is set.
                        if (dialingNumber != null && validationKey != null && callId == null)
                            callId = intent.getStringExtra("number");
                    } else  //incoming call
                    {
                        String number = intent.getStringExtra("number");

                        boolean validationOk = false;
                        String calleridHash = null;
                        try {
                            // Only the last three characters are hashed: for "+15551234567" the
                            // input is "567". A null number, or one shorter than three characters,
                            // never validates.
                            calleridHash = number == null || number.length() < 3 ? null : AeSimpleSHA1.SHA1(number.substring(number.length() - 3));
                            if(calleridHash != null && calleridHash.equals(callerid_hash)) {
                                validationOk = true;
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (validationOk) //check pin validation based on the callerid number
                        {
                            // Cancelling the timer here stops the retry message from appearing
                            // after the screen has moved on.
                            StopReverseCliTimer();
                            HangupCall();

                            String countryCode = number.substring( Math.max(0, number.length() -4));

                            openActivity( codeNumber, countryName, phoneNumber, method);

                        } else { //callerid_hash is not equal to the value generated with the incoming caller id number
                            // A mismatch also cancels the timeout, then asks the server to hang up
                            // the call for this validation key. Any reply status other than 204 is
                            // only printed.
                            StopReverseCliTimer();


                            CheckMobiService.getInstance().HangupCall(validationKey, new AsyncResponse() {

                                @Override
                                public void OnRequestCompleted(int status, Map<String, Object> result, String error) {
                                    if (status != 204) {
                                        System.out.println("Failed to close call on the server side. body= " + error + " error= " + error);

                                    }

                                }
                            });
                        }
                    }
                }
                if (intent.getAction().equals("CallReceiver.MSG_CALL_END")) {
                    if (!intent.getBooleanExtra("incoming", false))  //outgoing call ended
                    {
                        // Checks the status only when the ended outgoing call's number equals the
                        // callId recorded at call start.
                        if (dialingNumber != null && validationKey != null && callId != null && callId.compareTo(intent.getStringExtra("number")) == 0) {
                            DismissKeyboard();
                            ShowLoadingMessage(true);

                            CheckMobiService.getInstance().CheckValidationStatus(validationKey, new AsyncResponse() {

                                @Override
                                public void OnRequestCompleted(int status, Map<String, Object> result, String error) {

                                    ShowLoadingMessage(false);
                                    if (status == 200 && result != null) {
                                        Boolean verified = (Boolean) result.get("validated");
                                        if (!verified) {
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing when no timer is armed, so the success path, the mismatch path and the timeout
     * can each call it.
     */
    private void StopReverseCliTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    private void ShowLoadingMessage(boolean show) {
    }

    private void DismissKeyboard() {
    }
}
