/*
 * Shows the synced phone contacts in a vertical RecyclerView. The adapter it builds gets the
 * window manager, which it uses to size each avatar.
 */
package com.brivano.android.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivano.android.R;

import java.util.Hashtable;
import java.util.List;

public class PhoneContactListActivity extends Activity {

	RecyclerView listView;
	String countryID = "";
	Hashtable phoneContactCacheHt = new Hashtable();
	PhoneContactListAdapter adapter = null;
	String TAG = "leksi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_contact_list);

		// Find Activity Controls
		listView = (RecyclerView) findViewById(R.id.phone_contact_list_id);
		// A RecyclerView with no LayoutManager lays out no items, so this must be set before rows
		// can appear.
		listView.setLayoutManager(new LinearLayoutManager(this));


		// Initialize Variables
		phoneContactCacheHt = PhoneContactCache.getPhoneContactCacheHt();
		List<PhoneContactModel> list = PhoneContactUtil.getAllPhoneContactArraySynched(this);
		// The adapter is given the list directly; filtering later swaps in a different list inside
		// the adapter.
		adapter = new PhoneContactListAdapter(this,
				list,
				getWindowManager());
		listView.setAdapter(adapter);
	}

}
