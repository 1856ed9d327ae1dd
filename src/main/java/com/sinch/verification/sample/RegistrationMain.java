/*
 * Collects the user's country and phone number for registration, then hands them to a verification
 * screen. On creation it shows a one-time consent dialog and reads the SIM's country ISO code. It
 * loads countries from an asset file into a name list and two maps, sorts the names into a spinner
 * and preselects the SIM's country. Each country selection writes that country's calling code and
 * name into static fields, and openActivity copies those fields into the intent extras. The SMS
 * button checks that the phone field is not empty, starts the verification activity chosen by the
 * deployment type, and finishes this one.
 */
package com.sinch.verification.sample;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivano.android.R;
import com.brivano.android.model.Country;
import com.brivano.android.utils.Deployment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegistrationMain extends Activity {

    public static final String INTENT_METHOD = "method";
    public static final String INTENT_PHONENUMBER = "phonenumber";
    public static String INTENT_COUNTRY_CODE_NUMBER = "country_code_number";
    public static String INTENT_COUNTRY_NAME = "country_name";
    /**
     * Set by the spinner listener on each selection and read by openActivity. Being static, the
     * value is shared by every instance and outlives this activity.
     */
    public static String COUNTRY_CODE_NUMBER = "";
    public static String COUNTRY_NAME = "";
    public static final String SMS = "sms";
    public static final String FLASHCALL = "flashcall";
    Country selectedCountry;
    TextView codeNumber;
    Spinner countryNamesSpinner;
    String TAG = "parlora";
    /**
     * Country descriptions, sorted in onCreate. The list backs the spinner adapter, so its order
     * is the spinner's position order.
     */
    List countriesNameList = new ArrayList();
    /**
     * Maps description to Country. A repeated description in the file replaces the earlier
     * Country, while the list keeps both names.
     */
    Map countriesMap = new LinkedHashMap();
    /**
     * Maps the file's ISO code column to the description, so the SIM country can be turned into a
     * spinner entry.
     */
    Map countryIdsMap = new LinkedHashMap();
    /**
     * Stays empty if the telephony lookup fails. An empty or unknown code finds no description,
     * and the spinner falls back to position 0.
     */
    String simCountry = "";
    /**
     * Preferences file holding the "accepted" flag checked by onCreate and set by the Agree
     * button.
     */
    String PREFS_NAME = "PREF_DISCLAIMER";
    private final int REQUEST_CALLING_PERMISSIONS = 123;
    /**
     * Preferences file whose "alreadyshow" flag is set to false when the user disagrees.
     */
    String SPLASH_PREFS_NAME = "SplashScreenShow";
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_main);

        // Until Agree stores accepted=true, every launch shows dialog id 0, which showDialog
        // builds through onCreateDialog below.
        boolean accepted = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("accepted", false);
        if (!accepted) {
            showDialog(0);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);

        // Any exception here is swallowed, leaving simCountry empty; the screen still loads, with
        // the first country selected.
        try
        {
            TelephonyManager telMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(telMgr != null)
            {
                // Upper-cased because countryIdsMap lookups are exact and case-sensitive against
                // the file's ISO column.
                simCountry = telMgr.getSimCountryIso().toUpperCase();
            }
        }
        catch (Exception e) { }



        codeNumber = (TextView) findViewById(R.id.codeNumber);
        countryNamesSpinner =(Spinner) findViewById(R.id.countryname_spinner);
        // Must run before the sort and before the adapter is built, since both use the list it
        // fills.
        loadCountries();

        // Sorts by String.compareTo, which compares code units: every uppercase initial sorts
        // before any lowercase one.
        Collections.sort(countriesNameList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, countriesNameList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countryNamesSpinner.setAdapter(spinnerArrayAdapter);

        // Example: SIM code "FR" gives its description, and getIndex finds that name's position. A
        // code missing from the map gives null, and getIndex returns 0.
        String countryDesc = (String) countryIdsMap.get(simCountry);
        countryNamesSpinner.setSelection(getIndex(countryNamesSpinner, countryDesc));

        countryNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String key = (String) parentView.getItemAtPosition(position);
                // The spinner item is a description string, which matches a countriesMap key
                // because both come from the same file column.
                Country country = (Country) countriesMap.get(key);
                selectedCountry = country;
                // openActivity sends these static values, so the most recent selection is the one
                // passed on.
                COUNTRY_CODE_NUMBER = String.valueOf(country.getCodeNumber());
                COUNTRY_NAME = country.getDescription();
                codeNumber.setText( String.valueOf(country.getCodeNumber()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(final Editable s) {
                String value = phoneNumber.getText().toString();
                // Strip a leading zero from the entered number
                if (s != null && s.length() > 0)
                    if ( s.toString().substring( 0, 1 ).equalsIgnoreCase( "0" ) )
                    {
                        // Drops exactly one leading character per change: a pasted "0049" becomes
                        // "049".
                        String result = s.toString().substring( 1, s.length() );
                        // Detaching the watcher keeps this setText from re-entering
                        // afterTextChanged for the same edit.
                        phoneNumber.removeTextChangedListener( this );
                        phoneNumber.setText( result );
                        phoneNumber.addTextChangedListener( this );
                    }
            }
        });
    }

    /**
     * Acts only when CALL_PHONE is not granted. If no rationale is due, it first shows an
     * OK/Cancel message whose OK button makes the request; otherwise it requests at once. Both
     * paths use request code 123.
     */
    private void CheckPermissions() {
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                showMessageOKCancel("You need to allow access to calling permissions",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RegistrationMain.this,
                                    new String[] {Manifest.permission.CALL_PHONE},
                                    REQUEST_CALLING_PERMISSIONS);

                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.CALL_PHONE},
                    REQUEST_CALLING_PERMISSIONS);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Builds the non-cancelable consent dialog for showDialog and ignores id. Agree persists
     * accepted=true so later launches skip the dialog. Disagree clears the splash flag and
     * finishes the activity without saving acceptance, so the dialog appears again on the next
     * launch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( "Parlora does not collect names, emails, addresses or other contact information from its users\u2019 mobile address book or contact lists other than mobile phone numbers\u2014the Parlora mobile application will associate whatever name the Parlora user has assigned to the mobile telephone number in his/her mobile address book or contact list " )
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("accepted", true);
                        editor.commit();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences settings = getSharedPreferences(SPLASH_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("alreadyshow", false);
                        editor.commit();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        // The buttons are recolored only after show, because AlertDialog.getButton returns null
        // before the dialog is created.
        alert.show();

        if(alert != null) {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }

        return alert;
    }

    /**
     * Linear, case-insensitive search for the first spinner item equal to myString. It returns 0
     * when nothing matches or myString is null, which makes the first country the default.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Chooses the next screen from Deployment.getType(). "DEPLOY_PROD" in any letter case goes to
     * the missed-call screen; any other value goes to the code-entry screen. Both receive the same
     * four extras, with the calling code and country name taken from the static fields.
     */
    private void openActivity(String countryNumber, String phoneNumber, String method ) {
        if (Deployment.getType().equalsIgnoreCase("DEPLOY_PROD")) {
            Intent i = new Intent(this,RegistrationMissedCallVerification.class);
            i.putExtra(INTENT_PHONENUMBER, phoneNumber);
            i.putExtra(INTENT_COUNTRY_CODE_NUMBER, COUNTRY_CODE_NUMBER);
            i.putExtra(INTENT_COUNTRY_NAME, COUNTRY_NAME);
            i.putExtra(INTENT_METHOD, method);
            startActivity(i);
        } else{
            Intent i = new Intent(this,RegistrationVerificationActivity.class);
            i.putExtra(INTENT_PHONENUMBER, phoneNumber);
            i.putExtra(INTENT_COUNTRY_CODE_NUMBER, COUNTRY_CODE_NUMBER);
            i.putExtra(INTENT_COUNTRY_NAME, COUNTRY_NAME);
            i.putExtra(INTENT_METHOD, method);
            startActivity(i);
        }

    }

    /**
     * Rejects only an empty field. Whitespace-only text passes here, and onButtonClicked trims it
     * afterwards.
     */
    private boolean checkInput() {
        boolean result = true;
        TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);

        if (phoneNumber.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please input a phone number.", Toast.LENGTH_LONG)
                    .show();
            result = false;
        }
        return result;
    }

    /**
     * Handle button clicks.
     * @param button
     *            The button that has been clicked.
     */
    public void onButtonClicked(View button) {
        // Only the SMS button starts verification; any other view does nothing after the input
        // check. Finishing removes this screen from the back stack, so returning here requires
        // starting it again, as the missed-call screen does.
        if (checkInput()) {
            TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);

            if (button == findViewById(R.id.smsVerificationButton)) {
                final String methodName = SMS;
                openActivity(codeNumber.getText().toString().trim(),phoneNumber.getText().toString().trim(),methodName);
                finish();
            }
        }
    }

    /**
     * Not calling super is what keeps the activity from closing.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Reads countries.txt from assets and fills the three collections. Example: the line
     * "33;FR;France" gives a Country with code 33, adds "France" to the list, and maps France to
     * that Country and FR to France. A line with fewer than three fields, or a non-numeric code,
     * throws; the empty catch then stops loading and keeps the lines read so far.
     */
    public void loadCountries() {

        BufferedReader reader;
        try {
            final InputStream file = getResources().getAssets().open("countries.txt");
            reader =
                    new BufferedReader(new InputStreamReader(file));

            // Each line: calling code;ISO code;country name
            String line = "";
            while ((line = reader.readLine()) != null) {
                String tokens[] = line.split(";");
                String codeNumber = tokens[0];
                String codeString = tokens[1];
                String description = tokens[2];
                Country país = new Country();
                país.setCodeNumber(Integer.parseInt(codeNumber));
                país.setCodeString(codeString);
                país.setDescription(description);

                countriesNameList.add(description);
                countriesMap.put(description, país);
                countryIdsMap.put(codeString, description);

            }

        } catch (Exception e) {
        }

    }
}
