/*
 * Creates a new group chat from a typed name and a set of ticked phone contacts. The contact list
 * feeds a PhoneContactListGroupSelectAdapter, which calls back into addListSelected and
 * removeListSelected; these keep listSelected and a row of thumbnails in step. The add menu action
 * requires a non-blank name and at least one ticked contact. It then calls createGroupDb, which
 * pushes the group node. Only after that write succeeds does createGroupDb store the new key as
 * the guid, add the creator to listSelected, call provisionToUsers, record the group in
 * ViewSession and open GroupChatActivity.
 */
package com.brivano.android.ui.groupchat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.BaseActivity;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.ui.contact.PhoneContactCache;
import com.brivano.android.ui.contact.PhoneContactListGroupSelectAdapter;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.contact.PhoneContactUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Activity for adding chat rooms.
 */
public class MUCAdd extends BaseActivity implements SelectedContact {

    /**
     * Named flag for the account used.
     */
    private static final String SAVED_ACCOUNT = "com.brivano.android.ui.groupchat.MUCAdd.SAVED_ACCOUNT";

    /**
     * Bundle key for room, written with SAVED_ACCOUNT in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVED_ROOM = "com.brivano.android.ui.groupchat.MUCAdd.SAVED_ROOM";

    private EditText muc_room;

    private String account;
    private String room;
    private int selectedAccount;

    ListView listViewContacts;
    ProgressDialog progress;


    ViewGroup mSelectedImagesContainer;

    /**
     * Replaced in onCreate by the table PhoneContactCache returns, so the empty table created here
     * is discarded.
     */
    Hashtable phoneContactCacheHt = new Hashtable();

    PhoneContactListGroupSelectAdapter adapter = null;

    String TAG = "leksi";

    /**
     * Ticked contacts in tick order. createGroupDb appends the creator to this same list before
     * provisioning, so the creator also receives a message, a group_member entry and a user_groups
     * entry.
     */
    List<PhoneContactModel> listSelected = new ArrayList<PhoneContactModel>();

    Vector uidVec = new Vector();
    /**
     * Maps a contact uid to its thumbnail view in the selected row, so removeListSelected can take
     * that view out.
     */
    Hashtable uidHt = new Hashtable();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set when the activity is already finishing, leaving every
        // view field unassigned.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.muc_add);
        listViewContacts = (ListView)findViewById(R.id.phone_contact_list_id);
        mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);

        phoneContactCacheHt = PhoneContactCache.getPhoneContactCacheHt();
        // Every phone contact is offered here, with no membership filtering, since the group does
        // not exist yet.
        List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(this);
        adapter = new PhoneContactListGroupSelectAdapter(
                this, list, getWindowManager(), this);

                          listViewContacts.setAdapter(adapter);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setTitle(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        muc_room = (EditText) findViewById(R.id.muc_room);
        getIntent();

        // Only a restored state gives account and room values; otherwise both stay null.
        if (savedInstanceState != null) {
            // Restore activity
            account = savedInstanceState.getString(SAVED_ACCOUNT);
            room = savedInstanceState.getString(SAVED_ROOM);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVED_ACCOUNT, account);
        outState.putString(SAVED_ROOM, room);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_muc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_add_muc:
                addConference();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }


    /**
     * Checks the trimmed name first, then that at least one contact is ticked; each failure shows
     * its own alert and writes nothing. The check trims the name but createGroupDb receives the
     * untrimmed text, so typing " Team " stores " Team " with its spaces.
     */
    private void addConference(){
        if((muc_room.getText()!= null && muc_room.getText().toString().trim().length()>0)) {
            if(listSelected.size()>0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress = ProgressDialog.show(MUCAdd.this,
                                "Create Group",
                                "Creating Group ...", true);
                    }
                });
                createGroupDb(muc_room.getText().toString());
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please select contact to add in the group").show();
            }
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please fill the group name").show();

        }

    }

    public void openConferenceChat(String currentUserId){
    }

    /**
     * Called by the adapter when a contact is ticked. It builds a thumbnail through
     * loadImageElseUserAvatar, which receives the contact's name as well as its image and uid, and
     * appends the thumbnail to the selected row. The remove-then-put and remove-then-add keep one
     * view per uid and one copy of the same model in listSelected.
     */
    public void addListSelected(PhoneContactModel phoneContactModel) {

        LayoutInflater inflater =
                LayoutInflater.from( this );
         View imageHolder =
                inflater.inflate(R.layout.selected_group_contact, null);

        CircleImageView thumbnail =
                (CircleImageView) imageHolder.findViewById(R.id.profileIcon);
        Utils.loadImageElseUserAvatar(phoneContactModel.getName(),
                phoneContactModel.getImage(),
                phoneContactModel.getUid(),
                thumbnail,
                getApplicationContext());


        TextView contactName = (TextView) imageHolder.findViewById(R.id.contact_name);
        contactName.setText(phoneContactModel.getName());
        mSelectedImagesContainer.addView(imageHolder);
        uidHt.remove(phoneContactModel.getUid());
        uidHt.put(phoneContactModel.getUid(), imageHolder);
        listSelected.remove(phoneContactModel);
        listSelected.add(phoneContactModel);
    }

    /**
     * Takes the uid's thumbnail out of the row and drops the contact from listSelected; the uidHt
     * entry stays until the same uid is ticked again.
     */
    public void removeListSelected(PhoneContactModel phoneContactModel) {
        View imageHolder = (View)uidHt.get(phoneContactModel.getUid());
        mSelectedImagesContainer.removeView(imageHolder);
        listSelected.remove(phoneContactModel);
    }

    /**
     * Pushes a new group node with the name, an empty image and the creation time. Everything else
     * happens only after that write succeeds. On failure nothing further is written, the progress
     * closes, the error is shown and the screen stays open.
     */
    public void createGroupDb(final String groupName){
        // New groups live under PROD/group_chat, the same node provisionToUsers writes messages
        // and members into.
        final DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference(
                "PROD/group_chat");
        UUID.randomUUID().toString();

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("group_name", groupName);
        values.put("image", "");
        // values is a map of Strings, so created_time is stored as the string from
        // Utils.getCurrentTimestamp, and image starts as an empty string.
        values.put("created_time", Utils.getCurrentTimestamp());
        // push() creates a new child with a generated unique key, and that key becomes the group's
        // id (refId).
        groupRef.push().setValue(values, new DatabaseReference.CompletionListener(){
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                final String refId;
                if (databaseError==null){
                    // The generated key is written back into the node as its guid field. That
                    // update runs alongside the provisioning below, and its outcome is not
                    // checked.
                    refId = databaseReference.getKey();
                    HashMap<String, Object> guidVals = new HashMap<String, Object>();
                    guidVals.put("guid", refId);
                    groupRef.child(refId).updateChildren(guidVals,
                            new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                        }
                    });
                    // The creator is added to the group as well
                    PhoneContactModel selfPCM = new PhoneContactModel();
                    selfPCM.setUid( AccountSession.getAccount(
                            getApplicationContext()).getAccountId());
                    selfPCM.setName(AccountSession.getAccount(
                            getApplicationContext()).getFullName());
                    // This mutates the activity's own listSelected; for example, two ticked
                    // contacts become three entries, so three messages and three group_member
                    // writes are started.
                    listSelected.add(selfPCM);
                    provisionToUsers(listSelected,refId, groupName);
                    // ViewSession is set before GroupChatActivity starts, so that screen, and
                    // GroupInviteActivity later on, read this group's id and name from it.
                    ViewSession.setGuid(refId);
                    ViewSession.setGroupName(groupName);
                    Intent intent = new Intent(MUCAdd.this, GroupChatActivity.class);
                    Bundle bundle = new Bundle();
                    int pagerIndex = 1;
                    bundle.putInt("pagerIndex",pagerIndex);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                        }
                    });
                } else {
                    progress.dismiss();
                    new AlertDialog.Builder(MUCAdd.this).setMessage(databaseError.getMessage()).show();
                }
            }
        });
    }

    /**
     * For every contact, pushes the notification "<creator> creates group <name>" to
     * PROD/group_chat/<guid>/messages. Only when that write succeeds does it push {guid} to
     * PROD/users/<uid>/user_groups. Separately, it pushes the uid to group_member. Each contact
     * gets its own copy of the message, so a group of two contacts plus the creator holds three
     * notifications with identical text.
     */
    public void provisionToUsers(List<PhoneContactModel> phoneContactModelList, final String guid, String groupName){
        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        final DatabaseReference groupRef =
                firebase.getReference("PROD/users");
        final HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("guid", guid);

        for (PhoneContactModel pcm : phoneContactModelList){
            final String uid = pcm.getUid();

            // The signed-in account supplies the sender id and full name for the message.
            Account account = AccountSession.getAccount(
                    getApplicationContext());
            String accountName = account.getFullName();
            String userName = pcm.getName();
            HashMap<String, String> messageVal = new HashMap<String, String>();
            messageVal.put("uid", account.getAccountId());
            messageVal.put("text", accountName + " creates group " + groupName);
            messageVal.put("timestamp", Utils.getCurrentTimestamp());
            messageVal.put("messageType", Constants.MESSAGE_TYPE_NOTIFICATION);

            final Message createMessage = new Message();
            createMessage.setGuid(guid);
            createMessage.setUid(account.getAccountId());
            createMessage.setUserFullname(accountName);
            createMessage.setText(accountName + " creates group " + groupName);
            createMessage.setTimestamp(Utils.getCurrentTimestamp());
            createMessage.setMessageType(Constants.MESSAGE_TYPE_NOTIFICATION);
            DatabaseReference messageRef = firebase.getReference("PROD/group_chat");

            DatabaseReference groupN = messageRef.child(guid).
                    child("messages");
                    messageRef.child(guid).
                    child("messages").
                    push().
                    setValue(createMessage.toHashMap(), new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError==null) {
                                // Register the group with the user once the message is stored
                                groupRef.child(uid).
                                        child("user_groups").
                                        push().
                                        setValue(values, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            }
                                        });
                            }}
                    });

            messageRef.child(guid).
                    child("group_member").
                    push().
                    setValue(uid, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        }
                    });
        }
    }
}
