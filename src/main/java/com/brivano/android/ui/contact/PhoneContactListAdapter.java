/*
 * Binds contacts to rows showing a name, a fixed status and a square avatar one sixth of the
 * screen width wide. Tapping a row fills ViewSession and opens PagerActivity at pagerIndex 1, with
 * the sender and destination ids. onBindViewHolder serves the RecyclerView, and getView does the
 * same work for list-style callers and also registers a call-state listener. getFilter returns one
 * lazily built ContactFilter that matches names against ContactListSession's list and swaps in the
 * result.
 */
package com.brivano.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.background_startup.service.UserContactFetcher;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.alvoto.fotoAlbum.AlbumSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneContactListAdapter extends RecyclerView.Adapter<PhoneContactListAdapter.ContactViewHolder> {
	private static final String DESTINATION = "destination";
	private static final String SENDER = "sender";
	private final Context context;
	private List<PhoneContactModel> values;
	private WindowManager windowManager;
	ContactFilter contactFilter;
	String filterString;
	String TAG = "leksi";

	protected Locale locale = Locale.getDefault();


	/**
	 * Resolved once in the constructor and used as the row background in getView.
	 */
	private int color;

	public PhoneContactListAdapter(Context context, List<PhoneContactModel> values, WindowManager windowManager) {
		this.context = context;
		this.values = values;
		this.windowManager = windowManager;
		this.color = context.getResources().getColor(android.R.color.white);
	}
	@Override
	public PhoneContactListAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ContactViewHolder holder, int position) {
		final PhoneContactModel pcm = values.get(position);
		// Runs on every bind, so a recycled holder gets the image for its new contact.
		UserContactFetcher.fetchContactProfileImage(pcm.getUid(), holder.imageView, context);
		holder.contactRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				// The click handler records the chat in two places, the bundle and the static
				// ViewSession, and marks AlbumSession as not the owner before starting
				// PagerActivity.
				AlbumSession.setOwner(false);
				final Account account = AccountSession.getAccount(context);
				String uid = account.getAccountId();
				bundle.putString(SENDER, uid);
				bundle.putString(DESTINATION, pcm.getUid());
				bundle.putInt("pagerIndex", 1);
				ViewSession.setSelf(uid);
				ViewSession.setDestination(pcm.getUid());
				ViewSession.setDestinationUserName(pcm.getName());
				ViewSession.setImage(pcm.getImage());
				ViewSession.setPhoneNumber(pcm.getPhonenumber());

				Intent intent = new Intent(context,PagerActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		Display display = windowManager.getDefaultDisplay();
		int swidth = display.getWidth();
		// The avatar is square at a sixth of the display width; on a display 1080 pixels wide that
		// is 180 by 180.
		int imgsize = swidth/6;
		int imgHeight = imgsize;
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.height = imgHeight;
		params.width = imgHeight;
		holder.imageView.setLayoutParams(params);
		holder.textViewFullname.setText(values.get(position).getName());
		String statusText = "";
		// statusText starts empty, so this check always passes and every row shows "Available".
		if (statusText.trim().length() == 0)
			statusText = "Available";

		holder.textView.setText(statusText);
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	public static class ViewHolder {
		public TextView phoneNumber;
		public TextView tStatus;
		public ImageView profileIcon;
		public TextView tFullname;
	}

	/**
	 * getView is not part of RecyclerView.Adapter. On each call it builds a new ViewHolder, stores
	 * it as the row tag and reads it back further down.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		if (convertView != null) {
			rowView = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.contact_row, parent, false);
		}

		// set name text
		final PhoneContactModel pcm = values.get(position);
		LinearLayout contactRow = (LinearLayout) rowView
				.findViewById(R.id.contact_row_id);
		TextView textView = (TextView) rowView
				.findViewById(R.id.messageTextView);
		TextView textViewFullname = (TextView) rowView
				.findViewById(R.id.nameTextView);
		CircleImageView imageView = (CircleImageView) rowView.findViewById(R.id.profileIcon);
		UserContactFetcher.fetchContactProfileImage(pcm.getUid(), imageView, context);
		Utils.loadImageElseUserAvatar(pcm.getName(),pcm.getImage(), pcm.getUid(),imageView, context);

		ViewHolder holder = new ViewHolder();

		holder.tStatus = textView;
		holder.profileIcon = imageView;
		holder.tFullname = textViewFullname;
		rowView.setTag(holder);


		// Each getView call creates and registers another PhoneCallListener with TelephonyManager.
		PhoneCallListener phoneCallListener = new PhoneCallListener(context);
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		contactRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				AlbumSession.setOwner(false);
				final Account account = AccountSession.getAccount(context);
				String uid = account.getAccountId();
				bundle.putString(SENDER, uid);
				bundle.putString(DESTINATION,  pcm.getUid());
				bundle.putInt("pagerIndex",1);
				ViewSession.setSelf(uid);
				ViewSession.setDestination(pcm.getUid());
				ViewSession.setDestinationUserName(pcm.getName());
				ViewSession.setImage(pcm.getImage());
				ViewSession.setPhoneNumber(pcm.getPhonenumber());

				Intent intent = new Intent(context,PagerActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		Display display = windowManager.getDefaultDisplay();
		int swidth = display.getWidth();
		int imgsize = swidth/6;
		int imgHeight = imgsize;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = imgHeight;
		params.width = imgHeight;
		imageView.setLayoutParams(params);
		ViewHolder tag = (ViewHolder) rowView.getTag();
		tag.tFullname.setText( values.get(position).getName());
		String statusText = "";
		if (statusText.trim().length() == 0)
			statusText = "Available";

		tag.tStatus.setText(statusText);

		rowView.setBackgroundColor(color);

		return rowView;
	}

	public Filter getFilter() {
		if (contactFilter == null) {
			contactFilter = new ContactFilter();
		}
		return contactFilter;
	}

	private class ContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Matching always starts from ContactListSession's full list rather than the current
			// values, so a new search is never limited by the previous one.
			List<PhoneContactModel> mContactList = ContactListSession.getmContactList();
			// A null or empty constraint returns the whole source list.
			if (constraint == null || constraint.length() == 0) {
				results.values = mContactList;
				results.count = mContactList.size();
			} else {
				List<PhoneContactModel> nContactList = new ArrayList<PhoneContactModel>();

				for (PhoneContactModel p : mContactList) {
					// Case-insensitive substring match using the default locale; for example, "an"
					// matches both "Anna" and "Dan".
					if (p.getName().toUpperCase().indexOf(constraint.toString().toUpperCase()) != -1)

					nContactList.add(p);
				}

				results.values = nContactList;
				results.count = nContactList.size();

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
				// Filter runs performFiltering on a worker thread and publishResults on the UI
				// thread. When nothing matches, values is left unchanged, so the previous rows
				// stay on screen.
				if (results.count != 0) {
					values = (List<PhoneContactModel>) results.values;
					notifyDataSetChanged();
				}
				}
	}

	/**
	 * Looks up the row's views once, when the holder is created, so binding only sets data.
	 */
	public class ContactViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout contactRow;
		public TextView textView;
		public TextView textViewFullname;
		public CircleImageView imageView;
		public ContactViewHolder(View view) {
			super(view);
			contactRow = (LinearLayout) view
					.findViewById(R.id.contact_row_id);
			textView = (TextView) view
					.findViewById(R.id.messageTextView);
			textViewFullname = (TextView) view
					.findViewById(R.id.nameTextView);
			imageView = (CircleImageView) view.findViewById(R.id.profileIcon);

		}
	}

}
