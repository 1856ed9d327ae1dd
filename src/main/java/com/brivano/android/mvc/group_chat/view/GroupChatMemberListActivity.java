/*
 * Shows the members of the group whose guid and name are held in ViewSession, using two rounds of
 * single-shot Firebase reads. onCreate wires an empty list into a GroupChatMemberAdapter. Then
 * retrieveMemberPreview reads the first five member uids under the group's group_member node and
 * calls retrieveDetailMember for each one. That method reads the uid's user record, appends a
 * PhoneContactModel and refreshes the adapter. Rows appear in the order the user reads finish,
 * which need not match member order.
 */
package com.brivano.android.mvc.group_chat.view;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brivano.android.R;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.contact.PhoneContactModel;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberListActivity extends ActionBarActivity {

    ListView groupListView;

    List<PhoneContactModel> list;
    GroupChatMemberAdapter groupChatMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_member_list);

        groupListView =(ListView) findViewById(R.id.phone_contact_list_id);


        TextView groupName = (TextView) findViewById(R.id.groupName);
        groupName.setText(ViewSession.getGroupName());

        list = new ArrayList<>();
        // The adapter holds this same list, so rows that retrieveDetailMember adds later show up
        // after notifyDataSetChanged.
        groupChatMemberAdapter = new GroupChatMemberAdapter(this,list,getWindowManager());
        groupListView.setAdapter(groupChatMemberAdapter);

        retrieveMemberPreview(ViewSession.getGuid());


    }

    public void retrieveMemberPreview(String guid){

        DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/group_chat");

        // limitToFirst(5) caps the screen at five members, and each child value is cast to String
        // to use as a uid.
        Query oldItems = groupRef.child(guid).child("group_member").limitToFirst(5);

        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot itemSnapshot : snapshot.getChildren()) {
                    retrieveDetailMember((String) itemSnapshot.getValue());
                }
            }
            // A cancelled read is ignored, leaving the list as it is.
            @Override
            public void onCancelled(DatabaseError databaseError) {}});

    }

    public void retrieveDetailMember(String uid){

        DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/users");

        Query oldItems = groupRef.child(uid);
        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                User user = snapshot.getValue(User.class);
                // a member with no user record gets no row
                if (user == null) {
                    return;
                }
                PhoneContactModel phoneContactModel = new PhoneContactModel();
                phoneContactModel.setImage(user.getImage());
                phoneContactModel.setName(user.getName());
                phoneContactModel.setUid(user.getUid());
                // Firebase delivers this callback on the main thread, so changing the adapter's
                // list here is allowed.
                list.add(phoneContactModel);
                groupChatMemberAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}});

    }



}
