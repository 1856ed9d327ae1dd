/*
 * A CoordinatorLayout view that verifies a phone number through Sinch, by SMS or flash call, and
 * then logs the user in. On inflation it reads the country code, number, country name and method
 * from the host Activity's Intent, joins code and number, and derives a password as the SHA-1 hex
 * of the device id or the Android ID. Depending on Deployment.getType(), it either treats the
 * number as already verified or starts a Sinch verification whose listener updates the progress
 * UI. Once verified, RegistrationTask runs in the background, stores identity values in
 * ViewSession and AccountSession, and calls LoginService.loginWithEmailAndPass.
 */
package com.sinch.verification.sample;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.mvc.login.service.LoginService;
import com.brivano.android.mvc.registration.view.RegistrationDisplayer;
import com.brivano.android.ui.contact.ContactSync;
import com.brivano.android.utils.Deployment;
import com.sinch.verification.Config;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import java.security.MessageDigest;

public class RegistrationVerification extends CoordinatorLayout implements RegistrationDisplayer, ContactSync {



    private final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
    /**
     * Set at the end of onSMSVerified; attach reads it to start registration when verification
     * finished before a listener was attached.
     */
    private boolean isSmsVerified;






    private static final String TAG = "messenger";
    /**
     * Must be an Activity, because onFinishInflate casts it to read the launching Intent.
     */
    Context context;
    RegistrationActionListener actionListener;
    private Button button_register;
    private String phoneNumber;
    private String codeNumber;
    /**
     * Computed once during inflation and used both as the login password and as jabber_password.
     */
    private String mPassword;
    private Button button_muc;
    private String countryName;
    private String method;
    Button enter_mobile_number;
    ProgressDialog progress;

    public RegistrationVerification(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must be inflated into this view before any findViewById call below.
        inflate(getContext(),R.layout.registration_verification,this);
        mPassword = getPwd();



        Intent intent = ((Activity)context).getIntent();
        if (intent != null) {
            // The key "phonenumber" matches
            // RegistrationPINVerificationActivity.INTENT_PHONENUMBER, so that screen's Intent
            // carries the number here.
            String number = intent.getStringExtra("phonenumber");
            codeNumber = intent.getStringExtra(RegistrationMain.INTENT_COUNTRY_CODE_NUMBER);
            countryName = intent
                    .getStringExtra(RegistrationMain.INTENT_COUNTRY_NAME);
            // Code and number are joined with no separator; for example "44" and "7700900000" give
            // "447700900000", and a missing extra shows up as "null" in the result.
            phoneNumber = codeNumber + number;
            method = intent.getStringExtra("method");
        }



        // This local ProgressBar hides the progress field of the same name inside the method.
        ProgressBar progress = (ProgressBar)findViewById(R.id.progressIndicator);
        progress.setVisibility(View.VISIBLE);

        button_register = (Button)findViewById(R.id.button_register);

        enter_mobile_number = (Button) findViewById(R.id.enter_mobile_number);
        enter_mobile_number.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        button_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRegisterClicked();
            }
        });


         // In production the missed-call (or PIN) screen verified the number before opening this one;
         // otherwise RegistrationMain opens this screen directly, so the number is verified here.
         if (Deployment.getType().equalsIgnoreCase( "DEPLOY_PROD"))
         {
        	 onSMSVerified();
         }
         else
         {
        	 Log.e(TAG," [RegistrationVerification] ) oncreate() invoking createVerification(");
        	 // Results arrive later through MyVerificationListener, which either calls
        	 // onSMSVerified or shows the failure text.
        	 createVerification(codeNumber, phoneNumber, method);
         }
    }

    /**
     * Overwrites the fields with the arguments, which are the same values onFinishInflate read.
     */
    void createVerification(String codeNumber, final String phoneNumber,
                            String method) {
        this.codeNumber = codeNumber;
        this.phoneNumber = phoneNumber;

        Config config = SinchVerification.config().applicationKey(APPLICATION_KEY)
                .context(this.context).build();
        VerificationListener listener = new MyVerificationListener();

        Verification verification;
        // Any method other than "sms", ignoring case, uses flash-call verification.
        if(method.equalsIgnoreCase("sms"))
        {
            // Only the SMS path adds the "+" prefix; the flash-call path passes the bare digits.
            String sPhoneNumber = "+"+phoneNumber;
            verification = SinchVerification.createSmsVerification(config, sPhoneNumber, listener);
        }
        else
        {
            //call
            ( (TextView) findViewById(R.id.textView) ).setText(R.string.flashcalling);
            verification = SinchVerification.createFlashCallVerification(config, phoneNumber, listener);
        }

        // Starts the verification; success or failure is reported only through the listener.
        verification.initiate();
    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void onfbverifycompleted() {

    }

    @Override
    public void onContactJoined() {
    }

    /**
     * Both branches call onButtonRegisterClicked, so the deployment type does not change behaviour
     * here; the flag is set only after the task has been launched.
     */
    public void onSMSVerified(){
        hideProgress(R.string.verified,true);
        if(Deployment.getType().equalsIgnoreCase( "DEPLOY_DEV")) {
            onButtonRegisterClicked();
        }
        else
        {
            onButtonRegisterClicked();
        }
        isSmsVerified = true;

    }



    /**
     * The constructor arguments are only stored; doInBackground builds its credentials from the
     * outer fields.
     */
    void onButtonRegisterClicked() {
        RegistrationTask registrationTask = new RegistrationTask("", mPassword, phoneNumber, mPassword);
        // On Honeycomb and later, the task uses the thread pool rather than the default serial
        // executor, so it does not wait behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            registrationTask.execute(new String[0]);
        }
    }

    /**
     * Returns the telephony device id, or the Android ID when that is null or empty; the result
     * can still be null.
     */
    public String getIMEI()
    {
        String deviceUniqueIdentifier = null;

        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(
                Context.TELEPHONY_SERVICE);

        if (null != tm) {
            deviceUniqueIdentifier = tm.getDeviceId();
        }

        // Fall back to the Android ID when no device id is available
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = android.provider.Settings.Secure.getString(
                    this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID
            );
        }

        return deviceUniqueIdentifier;
    }

    public String getPwd()
    {
        // A null id makes getSha1Hex return null, because the NullPointerException from getBytes
        // is caught there.
        return getSha1Hex(getIMEI());
    }

    public static String getSha1Hex(String clearString)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes)
            {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // leading zeros survive; byte 0x0a gives 266, then "10a", then "0a", and byte -1
                // gives 511, then "1ff", then "ff". Twenty digest bytes give 40 characters.
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
            // Any failure, including null input, returns null after printing the stack trace.
            return null;
        }
    }


    /**
     * Always hides the spinner and shows the given string resource; the checkmark appears only
     * when done is true.
     */
    void hideProgress(int id, boolean done){
        if(done)
            ( (ImageView) findViewById(R.id.checkmarkImage)).setVisibility(VISIBLE);
        ((ProgressBar) findViewById(R.id.progressIndicator)).setVisibility(View.INVISIBLE);
        TextView progressText = ( (TextView) findViewById(R.id.progressText));
        TextView textView = ( (TextView) findViewById(R.id.textView));
        textView.setText(id);
    }

    private class MobileNumberVerificationTask extends AsyncTask<String, Void, Object[]> {
        String mobile_phone;

        public MobileNumberVerificationTask( String mobile_phone) {
            this.mobile_phone = mobile_phone;
        }

        @Override
        protected Object[] doInBackground(String... urls) {
            return null;
        }

        @Override
        protected void onPostExecute(Object[] o) {

        }

    }

    /**
     * Runs the login off the UI thread after verification.
     */
    private class RegistrationTask extends AsyncTask<String, Void, String> {
        String jabber_password;
        String mobile_phone;
        String password;
        String user;
        String webJabberId;

        public RegistrationTask(String user, String password, String mobile_phone, String jabber_password) {
            this.user = user;
            this.password = password;
            this.mobile_phone = mobile_phone;
            this.jabber_password = jabber_password;
        }

        @Override
        protected String doInBackground(String... params) {

            // The login user is the full number with a fixed domain, and the device id is the
            // number with a suffix.
            String user = phoneNumber+"@messenger.example";
            String password = mPassword;

            String deviceJid = phoneNumber+"_messenger";

            // These session setters run on the background thread before the login call.
            ViewSession.setSelf(deviceJid);
            ViewSession.setPhoneNumber(phoneNumber);
            ViewSession.setPassword(password);
            ViewSession.setCountryCode(codeNumber);
            ViewSession.setCountryName(countryName);
            AccountSession.setPhoneNumber(phoneNumber);

            LoginService lService = Dependencies.INSTANCE.getLoginService();
            lService.loginWithEmailAndPass(user, password, context);

            // The result is always null, and onPostExecute does nothing with it.
            return null;

        }


        protected void onPostExecute(final String result) {


        }




    }

    /**
     * If verification has already completed, this starts another RegistrationTask in addition to
     * the one onSMSVerified launched.
     */
    @Override
    public void attach(RegistrationActionListener actionListener) {

        this.actionListener = actionListener;

        if (isSmsVerified)
            registerUser();
    }

    @Override
    public void detach(RegistrationActionListener actionListener) {

    }

    /**
     * Same launch logic as onButtonRegisterClicked, including the executor choice.
     */
    public void registerUser() {
        RegistrationTask registrationTask = new RegistrationTask("", mPassword, phoneNumber, mPassword);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            registrationTask.execute(new String[0]);
        }

    }


    @Override
    public void showRegistrationAlertDialog(int msg) {

    }

    @Override
    public void showErrorFromResourcesString(int string) {


    }

    class MyVerificationListener implements VerificationListener {


        @Override
        public void onInitiated() {
            Log.d(TAG, "Initialized!");
            // just log success, just wait for callback

        }

        @Override
        public void onInitiationFailed(Exception e) {
            Log.e(TAG, "Verification initialization failed: " + e.getMessage());
            // Shows the failure text without the checkmark.
            hideProgress(R.string.failed, false);

        }

        @Override
        public void onVerified() {

            Log.d(TAG, "Verified!");

            // Follows the same path as the production branch of onFinishInflate.
            onSMSVerified();



        }

        @Override
        public void onVerificationFailed(Exception e) {
            hideProgress(R.string.failed, false);

            // The enter-mobile-number button appears only after a failed verification.
            enter_mobile_number.setVisibility(VISIBLE);

        }

    }



}
