/*
 * Lets the user pick phone contacts and add them to the existing group whose id and name are held
 * in ViewSession. onCreate loads the contacts and indexes them by uid in contactHt. It then reads
 * the group's group_member node once, so that contacts who are already members drop out of the
 * list the adapter shows. The adapter reports ticks and unticks through addListSelected and
 * removeListSelected, which keep listSelected and a row of selected thumbnails in step. The invite
 * menu action hands listSelected to provisionToUsers and then opens GroupChatActivity.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.BaseActivity;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.view.GroupChatActivity;
import com.brivano.android.mvc.group_chat.view.ViewSession;
import com.brivano.android.ui.contact.PhoneContactListGroupSelectAdapter;
import com.brivano.android.ui.contact.PhoneContactModel;
import com.brivano.android.ui.contact.PhoneContactUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Activity for inviting contacts to an existing group chat.
 */
public class GroupInviteActivity extends BaseActivity implements SelectedContact{

    /**
     * Bundle key under which onSaveInstanceState stores account and from which onCreate restores
     * it; SAVED_ROOM below plays the same part for room.
     */
    private static final String SAVED_ACCOUNT = "com.brivano.android.ui.groupchat.GroupInviteActivity.SAVED_ACCOUNT";
    private static final String SAVED_ROOM = "com.brivano.android.ui.groupchat.GroupInviteActivity.SAVED_ROOM";

    private EditText muc_room;

    private String account;
    private String room;
    private int selectedAccount;

    ListView listViewContacts;
    ProgressDialog progress;

    TextView groupName;
    TextView no_contact_to_add;
    PhoneContactListGroupSelectAdapter adapter = null;

    ViewGroup mSelectedImagesContainer;



    String TAG = "leksi";

    /**
     * Contacts currently ticked, in tick order; addListSelected removes before adding, so ticking
     * the same model object again moves it to the end instead of listing it twice.
     */
    List<PhoneContactModel> listSelected = new ArrayList<PhoneContactModel>();

    Vector uidVec = new Vector();
    /**
     * Maps a contact uid to the thumbnail view added for it, so removeListSelected can find the
     * view to take out of the container.
     */
    Hashtable uidHt = new Hashtable();

    /**
     * Maps uid to contact model for the contacts still offered; if two phone contacts share a uid,
     * only the last one loaded is kept here.
     */
    Hashtable contactHt = new Hashtable();
    /**
     * The same list object is passed to the adapter, so removing entries from it and calling
     * notifyDataSetChanged changes the rows shown.
     */
    List<PhoneContactModel> list;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set when the activity is already finishing, so in that case
        // none of the view fields below are assigned.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.group_invites);

        listViewContacts = (ListView)findViewById(R.id.phone_contact_list_id);
        groupName = (TextView) findViewById(R.id.groupName);
        String gName = ViewSession.getGroupName();
        groupName.setText(gName);

        // Contacts are loaded synchronously here, and the uid index is built before the member
        // query starts, so the query callback can look members up in it.
        list = PhoneContactUtil.getAllPhoneContactArraySynched(this);
        for (PhoneContactModel pcm : list) {
            String uid = pcm.getUid();
            contactHt.put(uid, pcm);
        }


        adapter = new PhoneContactListGroupSelectAdapter(
                this, list, getWindowManager(), this);

        mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);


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
        no_contact_to_add = (TextView) findViewById(R.id.no_contact_to_add);
        getIntent();

        // Only a restored state gives account and room values; on a fresh start both stay null and
        // are saved as null.
        if (savedInstanceState != null) {
            account = savedInstanceState.getString(SAVED_ACCOUNT);
            room = savedInstanceState.getString(SAVED_ROOM);
        }

        // The member query is asynchronous, so until it returns, existing members are still listed
        // and can be ticked.
        String guid = ViewSession.getGuid();
        retrieveMemberUid(guid);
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
        getMenuInflater().inflate(R.menu.invite_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_invite_user:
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
     * With at least one ticked contact, shows a modal progress dialog and invites them to the
     * group named in ViewSession; with none, it only shows an alert and writes nothing.
     */
    private void addConference(){
        if(listSelected.size()>0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progress = ProgressDialog.show(GroupInviteActivity.this,
                            "Invite User",
                            "Inviting User ...", true);
                }
            });

            String guid = ViewSession.getGuid();
            inviteToGroupDb(guid);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please select contact to be invited in the group").show();
        }

    }

    /**
     * Called by the adapter when a contact is ticked: inflates a thumbnail showing the contact's
     * image (or a default) and name, then appends it to the selected row. The remove-then-put on
     * uidHt keeps one view per uid, and the remove-then-add on listSelected keeps one copy of the
     * model.
     */
    public void addListSelected(PhoneContactModel phoneContactModel) {

        LayoutInflater inflater =
                LayoutInflater.from( this );
         View imageHolder =
                inflater.inflate(R.layout.selected_group_contact, null);

        CircleImageView thumbnail =
                (CircleImageView) imageHolder.findViewById(R.id.profileIcon);
        Utils.loadImageElseDefault(phoneContactModel.getImage(), phoneContactModel.getUid(), thumbnail, getApplicationContext());


        TextView contactName = (TextView) imageHolder.findViewById(R.id.contact_name);
        contactName.setText(phoneContactModel.getName());
        mSelectedImagesContainer.addView(imageHolder);
        uidHt.remove(phoneContactModel.getUid());
        uidHt.put(phoneContactModel.getUid(), imageHolder);
        listSelected.remove(phoneContactModel);
        listSelected.add(phoneContactModel);
    }

    /**
     * Finds the thumbnail by uid, takes it out of the row and drops the contact from listSelected;
     * the uidHt entry remains until the same uid is ticked again and overwritten.
     */
    public void removeListSelected(PhoneContactModel phoneContactModel) {
        View imageHolder = (View)uidHt.get(phoneContactModel.getUid());
        mSelectedImagesContainer.removeView(imageHolder);
        listSelected.remove(phoneContactModel);
    }

    /**
     * provisionToUsers only starts the database writes, so the chat screen opens and this activity
     * finishes without waiting for any of them; the extra pagerIndex is set to 1.
     */
    public void inviteToGroupDb(String guid){


        provisionToUsers(listSelected, guid);


        Intent intent = new Intent(this, GroupChatActivity.class);
        Bundle bundle = new Bundle();
        int pagerIndex = 1;
        bundle.putInt("pagerIndex",pagerIndex);
        intent.putExtras(bundle);
        this.startActivity(intent);
        finish();
        runOnUiThread(new Runnable() {
            public void run() {
                progress.dismiss();
            }
        });
    }

    /**
     * For every contact, starts two independent writes under PROD/group_chat/<guid>. One pushes a
     * notification message "<inviter> invites <name> to this group " to messages, and the other
     * pushes the contact's uid to group_member. Only after the message write succeeds is {guid}
     * pushed to PROD/users/<uid>/user_groups. All contacts share one values map because it holds
     * only the guid.
     */
    public void provisionToUsers(final List<PhoneContactModel> phoneContactModelList, String guid){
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

            final Message createMessage = new Message();
            createMessage.setGuid(guid);
            createMessage.setUid(account.getAccountId());
            createMessage.setUserFullname(accountName);
            createMessage.setText(accountName + " invites " + userName + " to this group ");
            createMessage.setTimestamp(Utils.getCurrentTimestamp());
            createMessage.setMessageType(Constants.MESSAGE_TYPE_NOTIFICATION);
            DatabaseReference messageRef = firebase.getReference("PROD/group_chat");
            messageRef.child(guid).
                    child("messages").
                    push().
                    setValue(createMessage.toHashMap(), new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError==null) {
                                // Register the group with the invited user once the message is stored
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

    /**
     * Reads PROD/group_chat/<guid>/group_member once; each child value is cast to a String uid. A
     * uid found in contactHt is removed from both list and contactHt, the adapter is refreshed,
     * and the empty-state text appears once the list is empty. For example, with members A and B
     * where only A is a phone contact, one row disappears and B is skipped. A cancelled read
     * leaves the list unchanged.
     */
    public void retrieveMemberUid(String guid){
        DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference(
                "PROD/group_chat");
        Query oldItems = groupRef.child(guid).
                child("group_member");
        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Hide contacts that are already members of the group
                for(DataSnapshot snapshot: dataSnapshot.getChildren()){
                    String uid = (String) snapshot.getValue();
                    if (contactHt.containsKey(uid)){
                        PhoneContactModel pcm = (PhoneContactModel)contactHt.get(uid);
                        list.remove(pcm);
                        contactHt.remove(uid);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0){
                            no_contact_to_add.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
