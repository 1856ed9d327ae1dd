/*
 * Runs the SMS PIN step of phone-number registration through the CheckMobi SDK. onCreate
 * configures the shared CheckMobiService instance, reads the number, country code and method from
 * the launching Intent, and at once requests an SMS validation; the reply stores the validation id
 * in validationKey. When the user submits a four-digit PIN, a progress dialog opens and the PIN is
 * checked against that id. On success the same three extras go on to
 * RegistrationVerificationActivity; otherwise pinMessage is shown. The retry link returns to
 * RegistrationMain and finishes this activity.
 */
package com.sinch.verification.sample;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.checkmobi.sdk.AsyncResponse;
import com.checkmobi.sdk.CheckMobiService;
import com.checkmobi.sdk.ValidationType;
import com.brivano.android.R;

import java.util.Map;

public class RegistrationPINVerificationActivity extends Activity {


    /**
     * Set to SMS before each CheckMobi call, so both the request and the PIN check use the same
     * channel.
     */
    private ValidationType validation_type;
    /**
     * Id from the RequestValidation reply; it stays null until that asynchronous reply arrives.
     */
    private String validationKey;
    /**
     * These keys are used both to read this activity's Intent and to build the one for
     * RegistrationVerificationActivity, so callers must use the same strings.
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static final String COUNTRY_CODE_NUMBER = "country_code_number";
    public static final String INTENT_METHOD = "method";
    private TextView verifyingNumber;
    private TextView retryNumber;
    private TextView pinMessage;
    String phoneNumber;
    String codeNumber;
    String method;
    private boolean pinStep = false;
    /**
     * Created in the button handler and cancelled in every branch of the VerifyPin callback.
     */
    ProgressDialog progress;
    String TAG = "messenger";

    /**
     * Request code passed to requestPermissions so the result can be matched to this request.
     */
    private final int REQUEST_CALLING_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_pin_verification);

        Chronometer simpleChronometer = (Chronometer) findViewById(R.id.simpleChronometer);
        simpleChronometer.start(); // start a chronometer
        Button buttonVerification = (Button) findViewById(R.id.pinVerificationButton);
        pinMessage = (TextView) findViewById(R.id.pinMessage);
        verifyingNumber = (TextView) findViewById(R.id.verifyingNumber);
        retryNumber = (TextView) findViewById(R.id.retryNumber);
        retryNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             openRegistrationMain();
            }
        });
        // Final so that the anonymous click listener below can read it.
        final PinEntryEditText pinEntry = (PinEntryEditText) findViewById(R.id.txt_pin_entry);

        buttonVerification.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only exactly four characters start a check; shorter or longer entries
                        // are ignored without feedback.
                        if (pinEntry.getText().toString().length() == 4) {
                            // The click already runs on the UI thread, so runOnUiThread executes
                            // the Runnable immediately, and progress is assigned before
                            // requestPinValidation can call back and cancel it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress = ProgressDialog.show(RegistrationPINVerificationActivity.this, "Verification",
                                            "Verifying PIN, please wait ...", true);
                                }
                            });
                            requestPinValidation(pinEntry.getText().toString());
                        }

                    }
                }
        );
        // These settings live on the singleton and must be in place before the validation request
        // below is sent.
        CheckMobiService.getInstance().SetBaseUrl("https://api.checkmobi.com");
        CheckMobiService.getInstance().SetSecretKey("YOUR_CHECKMOBI_SECRET_KEY");
        CheckMobiService.getInstance().SetUseServerHangup(true);

        Intent intent = getIntent();
        // If an extra is missing, its field stays null; the label below then reads "+null" through
        // string concatenation.
        if (intent != null) {
            phoneNumber = intent.getStringExtra(INTENT_PHONENUMBER);
            codeNumber = intent.getStringExtra(COUNTRY_CODE_NUMBER);
            method = intent.getStringExtra(INTENT_METHOD);

            // The SMS is requested as soon as the screen opens, with no user action.
            requestPhoneNumberValidation(phoneNumber);


        }

        verifyingNumber.setText("+"+phoneNumber);

    }

    /**
     * Asks for CALL_PHONE only when it is not granted; when no rationale is to be shown, the
     * request is made only after the user presses OK in a dialog, otherwise it is made directly.
     */
    private void CheckPermissions() {
        int has_call_permission = ContextCompat.checkSelfPermission(RegistrationPINVerificationActivity.this, Manifest.permission.CALL_PHONE);
        if (has_call_permission != PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                showMessageOKCancel("You need to allow access to calling permissions",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RegistrationPINVerificationActivity.this,
                                        new String[] {Manifest.permission.CALL_PHONE},
                                        REQUEST_CALLING_PERMISSIONS);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CALL_PHONE},
                        REQUEST_CALLING_PERMISSIONS);
            }

        }
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(RegistrationPINVerificationActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Sends the entered PIN with validationKey; the callback reveals pinMessage on a failed check
     * and otherwise moves to the next screen.
     */
    public void requestPinValidation(String pin) {
        validation_type = ValidationType.SMS;
        CheckMobiService.getInstance().VerifyPin(validation_type, validationKey, pin, new AsyncResponse() {
            @Override
            public void OnRequestCompleted(int responseStatus, final Map<String, Object> result, String error) {
                // ShowLoadingMessage has an empty body; the dialog is actually closed by
                // progress.cancel() in each branch below.
                ShowLoadingMessage(false);
                if (responseStatus == 200 && result != null) {

                    Boolean validated = (Boolean) result.get("validated");
                    if (!validated) {
                        pinMessage.setVisibility(View.VISIBLE);
                        progress.cancel();
                    } else {
                        progress.cancel();
                        // The original extras are forwarded unchanged, and this activity is not
                        // finished, so Back returns to it.
                        openActivity(codeNumber,phoneNumber, method);
                    }
                } else {
                    // A non-200 status or a null result is shown exactly like a wrong PIN.
                    pinMessage.setVisibility(View.VISIBLE);
                    progress.cancel();
                }
            }
        });
    }

    public void requestPhoneNumberValidation(String phoneNumber) {
        DismissKeyboard();
        ShowLoadingMessage(true);
        validation_type = ValidationType.SMS;
        CheckMobiService.getInstance().RequestValidation(validation_type, phoneNumber, new AsyncResponse() {
            @Override
            public void OnRequestCompleted(int responseStatus, Map<String, Object> result, String error) {
                // Printed to standard output, including the error text, for every reply.
                System.out.println("Status= " + responseStatus + " result= " + (result != null ? result.toString() : "null") + " error=" + error);

                if (responseStatus == 200 && result != null) {

                    // String.valueOf turns a missing "id" into the four-letter text "null" rather
                    // than a null reference.
                    validationKey = String.valueOf(result.get("id"));

                }

            }
        });
    }

    private void DismissKeyboard()
    {
    }

    private void ShowLoadingMessage(boolean b) {
    }


    /**
     * Builds the Intent for RegistrationVerificationActivity with the same extra keys this
     * activity reads.
     */
    private void openActivity(String codeNumber, String phoneNumber, String method) {
        Intent verification = new Intent(this, RegistrationVerificationActivity.class);
        verification.putExtra(INTENT_PHONENUMBER, phoneNumber);
        verification.putExtra(COUNTRY_CODE_NUMBER, codeNumber);
        verification.putExtra(INTENT_METHOD, method);
        startActivity(verification);

    }

    private void openRegistrationMain() {
        Intent verification = new Intent(this, RegistrationMain.class);
        startActivity(verification);
        // Finishing removes this screen, so Back from RegistrationMain does not return to the PIN
        // step.
        finish();


    }
}
