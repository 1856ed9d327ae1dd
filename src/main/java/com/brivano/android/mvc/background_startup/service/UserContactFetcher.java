/*
 * Looks up users in Firebase Realtime Database with one-shot reads and stores each match in the
 * local phone-contact table through PhoneContactDao. A phone number becomes a key under the
 * mobile-number node. The record found there yields a uid, and the user record under that uid is
 * read as a PhoneContactModel and inserted. fetchServerContactSingleValue also advances the shared
 * sync counter in ContactListSession and reports progress and completion to a ContactSync.
 * syncNewContactOnServer instead keeps a child listener on the whole mobile-number node and
 * fetches users whose numbers are in the local contacts. Every callback runs asynchronously after
 * its method returns, and cancelled reads do nothing.
 */
package com.brivano.android.mvc.background_startup.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.account.AccountSession;
import com.brivano.android.data.PhoneContactDao;
import com.brivano.android.model.FirebaseMobileNumber;
import com.brivano.android.mvc.Utils;
import com.brivano.android.ui.contact.ContactListSession;
import com.brivano.android.ui.contact.ContactSync;
import com.brivano.android.ui.contact.PhoneContactModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Static server lookups. "PROD/mobile_numbers" maps "<number>_brivano" keys to a record holding
 * a uid, and "PROD/users" is keyed by that uid.
 */
public class UserContactFetcher {
    /**
     * The methods below each declare a local FirebaseDatabase with this same name, which shadows
     * this field.
     */
    static FirebaseDatabase firebaseDatabase;
    /**
     * Set by syncNewContactOnServer to the listener it adds; each call replaces the value held
     * here.
     */
    static ChildEventListener chatReceiveListener;
    /**
     * Set by syncNewContactOnServer to the node it listens on; each call replaces the value held
     * here.
     */
    static Query chatReceiveQuery;

    public static void fetchServerContactSingleValue(String phoneNumber, final ContactSync contactSync, final Context context) {
        // Key format: "15550100" becomes "15550100_brivano".
        final String l_id = phoneNumber +"_brivano" ;


        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userMobile = firebaseDatabase.getReference("PROD/mobile_numbers");
        // A single-value read fires once; if the key is absent, the snapshot reports that it does
        // not exist.
        userMobile.child(l_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()) {
                    {
                        FirebaseMobileNumber firebaseMobileNumber = snapshot.getValue(FirebaseMobileNumber.class);

                        DatabaseReference userRef = firebaseDatabase.getReference("PROD/users");
                        // The number record's uid selects the user record; the insert happens in
                        // this nested callback, after the counter update below has already run.
                        userRef.child(firebaseMobileNumber.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot usnapshot) {
                                if(usnapshot.exists()) {
                                    PhoneContactModel phoneContactModel = usnapshot.getValue(PhoneContactModel.class);
                                    insertPhoneContactDbSynched(context, phoneContactModel);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }


                }
                // The counter advances for every number answered, found or not, so the total is
                // reached once each lookup has replied.
                int syncounter = ContactListSession.getSyncCounter();
                syncounter += 1;
                int totalContactCount = ContactListSession.getContactCount();
                // Progress is reported every ceil(1% of the total) answers. With 250 contacts, 2.5
                // rounds up to 3, so updateProgress runs at counts 3, 6, 9 and so on. With 50
                // contacts the increment is 1 and every answer reports.
                double divide = totalContactCount * 0.01;
                int increment = (int) Math.ceil(divide);
                if (syncounter % increment == 0) {
                    contactSync.updateProgress();
                }
                ContactListSession.setSyncCounter(syncounter);
                // Requires exact equality with the session's contact count. Because the nested
                // user reads are still pending at this point, onfbverifycompleted can run before
                // the last inserts are stored.
                if (syncounter == ContactListSession.getContactCount()) {
                    contactSync.onfbverifycompleted();
                }



            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }



    /**
     * Same two-step lookup and insert as fetchServerContactSingleValue, but it touches no sync
     * counter and no ContactSync; ContactsObserver calls it for each number.
     */
    public static void syncSingleContact(String phoneNumber, final Context context) {

        final String l_id = phoneNumber +"_brivano" ;

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userMobile = firebaseDatabase.getReference("PROD/mobile_numbers");
        userMobile.child(l_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Numbers with no server record are skipped without any callback.
                if(snapshot.exists()) {
                {
                    FirebaseMobileNumber firebaseMobileNumber = snapshot.getValue(FirebaseMobileNumber.class);

                    DatabaseReference userRef = firebaseDatabase.getReference("PROD/users");
                    userRef.child(firebaseMobileNumber.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot usnapshot) {
                            if(usnapshot.exists()) {
                                PhoneContactModel phoneContactModel = usnapshot.getValue(PhoneContactModel.class);
                                insertPhoneContactDbSynched(context, phoneContactModel);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Looks up the number as given, without the "_brivano" suffix, and reads the number record
     * directly as a user model.
     */
    public static void syncSingleContactOld(String phoneNumber, final Context context) {

        // Broadcast with this action after a matching contact is stored, to any receiver
        // registered for it.
        final Intent intent = new Intent("com.myapp");
        // The handler binds to the calling thread's Looper, so that thread needs one, and the
        // delayed broadcast runs there.
        final Handler handler = new Handler();

        final String l_id = phoneNumber;


        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userMobile = firebaseDatabase.getReference("PROD/mobile_numbers");
        userMobile.child(l_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()) {

                    PhoneContactModel phoneContactModel = snapshot.getValue(PhoneContactModel.class);
                    insertPhoneContactDbSynched(context, phoneContactModel);


                    // The runnable sends the broadcast once, 1000 ms after the contact is stored.
                    final Runnable r = new Runnable() {
                        public void run() {
                            refreshContactList();
                        }

                        private void refreshContactList() {
                            context.sendBroadcast(intent);
                        }
                    };

                    // Each match creates its own runnable and post, so several matches lead to
                    // several broadcasts.
                    handler.removeCallbacks( r );
                    handler.postDelayed(r, 1000);

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


            }

    /**
     * Opens a new PhoneContactDao for every insert and stores the model exactly as read from the
     * server snapshot.
     */
    public static void insertPhoneContactDbSynched(final Context context,  PhoneContactModel phoneContactModel) {

        PhoneContactDao phoneContactDao = new PhoneContactDao(context);
        phoneContactDao.insertPhoneContactSynched(phoneContactModel);


    }

    /**
     * Reads the user record by uid and passes its name, image reference and uid to
     * Utils.loadImageElseUserAvatar with the given view; nothing happens when no record exists.
     */
    public static void fetchContactProfileImage(String uid, final CircleImageView imageView, final Context context){

        final String senderRef = uid;
        DatabaseReference userMobile = FirebaseDatabase.getInstance().getReference("PROD/users");
        userMobile.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists()){

                    PhoneContactModel phoneContactModel = snapshot.getValue(PhoneContactModel.class);
                    String imgRef = phoneContactModel.getImage();
                    // Example: uid "u1" and image "a.jpg" give "user_profile_pic_thumb/u1/a.jpg".
                    final String thumbImgKey = "user_profile_pic_thumb/"+senderRef+"/"+imgRef;

                    Utils.loadImageElseUserAvatar(phoneContactModel.getName(),phoneContactModel.getImage(),phoneContactModel.getUid(),imageView,context);
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


    }

    /**
     * Stores the user record and then calls onContactJoined; when the uid has no record, neither
     * step runs.
     */
    public static void retrieveUser(final String uid, final Context context, final ContactSync contactSync) {

        DatabaseReference userMobile = FirebaseDatabase.getInstance().getReference("PROD/users");
        userMobile.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()) {

                    PhoneContactModel phoneContactModel = snapshot.getValue(PhoneContactModel.class);
                    insertPhoneContactDbSynched(context, phoneContactModel);
                    contactSync.onContactJoined();

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    public static void syncNewContactOnServer(final Context context, final ContactSync contactSync){


        DatabaseReference userMobile = FirebaseDatabase.getInstance().getReference("PROD/mobile_numbers");
        // The query is the whole mobile-number node with no filter, so the listener sees every
        // entry.
        chatReceiveQuery =  userMobile;


        ChildEventListener childEventListener=new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

                if(snapshot.getValue()!=null){

                    String key = snapshot.getKey();
                    // The key must contain "_brivano", otherwise indexOf returns -1 and
                    // substring throws. For example, "15550100_brivano" gives "15550100".
                    String mNumber = key.substring(0,key.indexOf("_brivano"));

                    // The uid is taken from the value of the record's first child in the
                    // snapshot's key order.
                    String uid = snapshot.getChildren().iterator().next().getValue().toString();



                    PhoneContactDao phoneContactDao = new PhoneContactDao(context);
                    // The full local number list is loaded again for each added child, and the
                    // match below is exact string equality through contains.
                    ArrayList arrayListPhoneNumber =  phoneContactDao.getAllPhoneNumber();

                    if(arrayListPhoneNumber.contains(mNumber)){

                        // The user's own number is excluded by a case-insensitive comparison, so
                        // the account's own record is never fetched.
                        String ownPhoneNumber =  AccountSession.getAccount(context).getPhoneNumber();
                        // A newly registered number that is in the local contacts is fetched and stored
                        if(!mNumber.equalsIgnoreCase(ownPhoneNumber)) {

                            retrieveUser(uid, context,contactSync);
                        }

                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The returned listener is kept in the static field so it stays reachable after this
        // method returns.
        chatReceiveListener = chatReceiveQuery.addChildEventListener(childEventListener);
    }



}
