/*
 * Static contact store. Its loads are forwarded to PhoneContactUtil, and its reads go to the local
 * database through a new PhoneContactDao on each call. The static lists and tables start out
 * empty, and they change only through the setters or getPhoneNumberList.
 */
package com.brivano.android.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.brivano.android.data.PhoneContactDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PhoneContactCache {

	private static List phoneNumberList = new ArrayList();
	private static List<PhoneContactModel> phoneContactList = new ArrayList<PhoneContactModel>();
	private static Hashtable phoneContactCacheHt = new Hashtable();
	private static Hashtable phoneContactHt = new Hashtable();
	private static String TAG = "lunar";

	/**
	 * Both overloads only delegate: this one hands the list, adapter and views to fetchContacts,
	 * and the short one calls populateContacts with the context alone.
	 */
	public static void loadContactFromServer(Context context,
											 List<PhoneContactModel> list,
											 PhoneContactListAdapter adapter,
											 ListView listView,
                                             Activity activity)
	{

		PhoneContactUtil.fetchContacts(context, list, adapter, listView,activity);

	}

	public static void loadContactFromServer(Context context)
	{

		PhoneContactUtil.populateContacts(context);

	}

	/**
	 * Returns the DAO result directly; none of the static tables in this class is updated.
	 */
	public static Hashtable getAllPhoneContactFromDb(Context context) {

		PhoneContactDao phoneContactDao = new PhoneContactDao(context);

		return phoneContactDao.getAllPhoneContact();
	}

	/**
	 * Unlike getPhoneNumberList, this does not store the result in phoneNumberList.
	 */
	public static List getAllPhoneNumberFromDb(Context context) {

		System.out.println("getAllPhoneNumberFromDb() ");
		PhoneContactDao phoneContactDao = new PhoneContactDao(context);

		return phoneContactDao.getAllPhoneNumber();
	}

	public static List getPhoneNumberList(Context context) {

		PhoneContactDao phoneContactDao = new PhoneContactDao(context);

		// Replaces the cached phoneNumberList with a fresh database read on every call.
		phoneNumberList = phoneContactDao.getAllPhoneNumber();
		return phoneNumberList;

	}

	public static List<PhoneContactModel> getPhoneContactList() {
		return phoneContactList;
	}

	public static void setPhoneContactList(List<PhoneContactModel> phoneContactList) {
		PhoneContactCache.phoneContactList = phoneContactList;
	}

	public static Hashtable getPhoneContactCacheHt() {
		return phoneContactCacheHt;
	}

	public static void setPhoneContactCacheHt(Hashtable phoneContactCacheHt) {
		PhoneContactCache.phoneContactCacheHt = phoneContactCacheHt;
	}

	public static Hashtable getPhoneContactHt() {
		return phoneContactHt;
	}

	public static void setPhoneContactHt(Hashtable phoneContactHt) {
		PhoneContactCache.phoneContactHt = phoneContactHt;
	}
}
