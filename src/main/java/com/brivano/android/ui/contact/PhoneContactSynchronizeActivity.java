/*
 * Runs the first-launch contact sync as a chain of callbacks rather than one call. onCreate checks
 * the local count; on zero, the AsyncTask does the table work off the main thread. Its
 * onPostExecute continues on the main thread with the permission check, and a grant there, or an
 * immediate pass, leads to syncContact. The activity serves as the ContactSync handed to each
 * server lookup, and onfbverifycompleted is the one place that finishes the screen. progressStatus
 * is shared by updateProgress and the setProgress thread, and both push it to the views through
 * handler.
 */
package com.brivano.android.ui.contact;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.background_startup.service.UserContactFetcher;
import com.brivano.android.mvc.main.MainActivity;

import java.util.List;

/**
 * When the local contact table is empty, this screen creates the tables and clears both contact
 * tables. It then asks for READ_CONTACTS, loads the phone contacts and sends one server query per
 * number. When contacts already exist, it opens PhoneContactListActivity straight away, or
 * MainActivity when invokeMain is set.
 */
public class PhoneContactSynchronizeActivity extends Activity implements ContactSync {

    TextView tvWait;
    private ProgressBar progressBar;
    /**
     * Counts up from 0; it is written off the main thread by setProgress and read inside the
     * posted runnables.
     */
    private int progressStatus = 0;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables touch the
     * views there.
     */
    private Handler handler = new Handler();
    private TextView textViewStatus;
    /**
     * Request code that is matched again in onRequestPermissionsResult.
     */
    final int PERMISSION_REQUEST_CONTACT = 0;
    boolean invokeMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sync);
        Dependencies.INSTANCE.init(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays false when the extra is absent, since getBoolean defaults to false.
            invokeMain = extras.getBoolean("invokeMain");
        }

        tvWait = (TextView) findViewById(R.id.tvWait);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);

        // Zero means a first run, so the sync starts. Otherwise it skips ahead: with invokeMain it
        // goes through onfbverifycompleted, which opens MainActivity and finishes. Without
        // invokeMain it opens the contact list and leaves this screen running.
        int countContactFromDb = getCountContactFromDb(this);

        if (countContactFromDb == 0) {
            // The same object is passed both as the context and as the ContactSync.
            SyncContactTask syncContactTask = new SyncContactTask(this,this);
            syncContactTask.execute();
        } else if (invokeMain) {
            onfbverifycompleted();
        } else {
            invokePhoneContactList();
        }


    }

    public void toMainActivity(){
        Intent main = new Intent(PhoneContactSynchronizeActivity.this, MainActivity.class);
        startActivity(main);
    }

    public  void invokePhoneContactList(){
        Intent contactList = new Intent(PhoneContactSynchronizeActivity.this, PhoneContactListActivity.class);
        startActivity(contactList);
    }

    /**
     * Back does nothing here, so the screen ends only through finish in onfbverifycompleted.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onfbverifycompleted() {
        // MainActivity is started only when invokeMain is set; finish runs in every case,
        // including on permission denial and when no contacts were found.
        if(invokeMain) {
            toMainActivity();
        }
        finish();
    }

    private class SyncContactTask extends AsyncTask<String, Void, String> {

        Context context;
        ContactSync contactSync;

        public SyncContactTask(Context context, ContactSync contactSync) {
            this.context = context;
            this.contactSync = contactSync;
        }

        @Override
        protected String doInBackground(String... urls) {

            // Tables are created before either truncate, so both deletes find them; the task
            // returns null, which onPostExecute ignores.
            createTables(this.context);
            truncatePhoneContact(this.context);
            truncatePhoneContactSynched(this.context);

            return null;
        }

        @Override
        protected void onPostExecute(String exportPath) {
            // On the main thread: the rationale dialog may be built here.
            askForContactPermission();

        }
    }

    /**
     * Each helper below opens its own PhoneContactDao with the given context and keeps no state
     * between calls.
     */
    public int getCountContactFromDb(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        return phoneContactDao.getCountPhoneNumber();
    }

    public void truncatePhoneContact(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        phoneContactDao.truncatePhoneContact();
    }

    public void truncatePhoneContactSynched(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        phoneContactDao.truncatePhoneContactSynched();
    }

    public void createTables(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        phoneContactDao.createTables();
    }

    public List<PhoneContactModel> getAllPhoneContactArray(Context context){
        PhoneContactDao phoneContactDao = new PhoneContactDao(context);

        return phoneContactDao.getAllPhoneContactArray();
    }

    public void syncContactToServer(List<PhoneContactModel> phoneContactModelList, ContactSync contactSync, Context context){
        // The shared counter restarts at 0 before any lookup goes out. One fetch is sent per model
        // in list order, each given contactSync, so three stored numbers mean three lookups.
        ContactListSession.setSyncCounter(0);
        for (PhoneContactModel phoneContactModel : phoneContactModelList) {
            String phoneNumber = phoneContactModel.getPhonenumber();
            UserContactFetcher.fetchServerContactSingleValue(phoneNumber, contactSync, context);

        }

    }

    public void askForContactPermission(){
        // Below Android M the install-time grant applies, so syncing starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check the SDK version and whether the permission is already granted or not.
            int permissionCheck = ContextCompat.checkSelfPermission(PhoneContactSynchronizeActivity.this,
                    Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial: the dialog explains first, and its dismissal, by
                // OK or otherwise, fires the actual request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(PhoneContactSynchronizeActivity.this,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PhoneContactSynchronizeActivity.this);
                    alertBuilder.setTitle("Contacts access needed");
                    alertBuilder.setPositiveButton(android.R.string.ok, null);
                    alertBuilder.setMessage("please confirm Contacts access");

                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // requestPermissions is the Activity method added in API 23; this branch
                        // only runs at M or above.
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    alertBuilder.show();
                } else {
                    // The answer arrives in onRequestPermissionsResult under
                    // PERMISSION_REQUEST_CONTACT.
                    ActivityCompat.requestPermissions(PhoneContactSynchronizeActivity.this,
                            new String[]
                                    {Manifest.permission.READ_CONTACTS}
                            , PERMISSION_REQUEST_CONTACT);
                }
            } else {

                syncContact();
            }
        }
        else {

            syncContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Other request codes fall through and are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    syncContact();

                } else {
                    // Denied or cancelled: the sync is skipped and the screen leaves through
                    // onfbverifycompleted.
                    onfbverifycompleted();
                }
                return;
            }
        }
    }

    public void syncContact(){
        // Fills the local table from the phone first, so the count and the list read next reflect
        // the phone's contacts.
        PhoneContactUtil.populateContacts(PhoneContactSynchronizeActivity.this);
        int countContactFromDb = getCountContactFromDb(PhoneContactSynchronizeActivity.this);
        ContactListSession.setContactCount(countContactFromDb); //set max contact
        if (countContactFromDb == 0) {
            // No lookup goes out, so no answer will report completion.
            onfbverifycompleted();
            return;
        }
        List<PhoneContactModel> phoneContactModelList = getAllPhoneContactArray(PhoneContactSynchronizeActivity.this);
        syncContactToServer(phoneContactModelList, PhoneContactSynchronizeActivity.this, PhoneContactSynchronizeActivity.this);
    }



    /**
     * Increments on whichever thread calls it and posts the view update to the main thread. For
     * example, the third call from 0 shows 3 over the bar's maximum.
     */
    public void updateProgress() {

        this.progressStatus++;


        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progressStatus);
                textViewStatus.setText(progressStatus + "/" + progressBar.getMax());
            }
        });

    }

    public void onContactJoined(){
    }

    /**
     * Starts a thread that raises progressStatus by one every 200 ms until it reaches 50, about
     * ten seconds from 0, posting each value to the views. Because it shares progressStatus with
     * updateProgress, calls to both add to the same count.
     */
    public void setProgress() {

        // Start long running operation in a background thread
        new Thread(new Runnable() {

            public void run() {
                while (progressStatus < 50) {

                    progressStatus += 1;


                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressStatus);
                            textViewStatus.setText(progressStatus + "/" + progressBar.getMax());
                        }
                    });

                    try {
                        // Sleep for 200 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
