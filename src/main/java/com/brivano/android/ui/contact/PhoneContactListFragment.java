/*
 * Builds a vertically scrolling list of the phone contacts for this fragment's view. When the view
 * is created, it inflates the layout and reads the contact list from PhoneContactUtil using the
 * fragment's context. It then hands that list, with the activity's window manager, to a
 * PhoneContactListAdapter on a linear layout manager.
 */
package com.brivano.android.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivano.android.R;

import java.util.Hashtable;
import java.util.List;

public class PhoneContactListFragment extends Fragment {
    RecyclerView listView;
    Hashtable phoneContactCacheHt = new Hashtable();
    PhoneContactListAdapter adapter = null;
    String TAG = "leksi";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(
                R.layout.phone_contact_list, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.phone_contact_list_id);
        // Replaces the empty table made at construction with the shared cache; nothing else in
        // this class reads the field.
        phoneContactCacheHt = PhoneContactCache.getPhoneContactCacheHt();
        List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        listView.setLayoutManager(layoutManager);

        adapter = new PhoneContactListAdapter(getContext(),list,getActivity().getWindowManager());

        listView.setAdapter(adapter);

        return rootView;
    }

}
