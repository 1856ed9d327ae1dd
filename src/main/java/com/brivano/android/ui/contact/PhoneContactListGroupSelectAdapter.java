/*
 * Fills a list of phone contacts in which each row can be ticked for a group, and each row's
 * picture opens a conversation. getView binds one contact per row, sizes the picture from the
 * screen width and wires two click handlers. Ticks are recorded both in the SelectedContact passed
 * in and in the adapter's own uid list, which getView reads back when rows are drawn again.
 * ContactFilter narrows the rows from the contact list held in ContactListSession and swaps them
 * into values, which getCount and getView both read. The first bind also registers a call-state
 * listener with the telephony service.
 */
package com.brivano.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.background_startup.service.UserContactFetcher;
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.ui.groupchat.SelectedContact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneContactListGroupSelectAdapter extends ArrayAdapter<PhoneContactModel> implements Filterable {

    String TAG = "leksi";

    protected Locale locale = Locale.getDefault();

    private final Context context;
    private List<PhoneContactModel> values;

    /**
     * Bundle keys for the own account id and the other contact's uid that are handed to
     * PagerActivity.
     */
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";

    private WindowManager windowManager;
    ContactFilter contactFilter;
    String filterString;
    private int color;
    private SelectedContact selectedContact;
    /**
     * Uids of ticked contacts: a uid is added on tick and removed on untick, so membership decides
     * which icon a row shows at bind.
     */
    private List<String> selectedUids = new ArrayList<String>();
    private PhoneCallListener phoneCallListener;

    public PhoneContactListGroupSelectAdapter(Context context, List<PhoneContactModel> values, WindowManager windowManager,
                                              SelectedContact selectedContact) {
        super(context, R.layout.contact_row, values);
        this.context = context;
        this.values = values;
        this.windowManager = windowManager;
        // Read once here; every row gets this colour as its background in getView.
        color = context.getResources().getColor(android.R.color.white);
        this.selectedContact = selectedContact;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Alternates two view types by parity: position 3 gives type 1 and position 4 gives type
        // 0. Both kinds inflate the same layout.
        return position % 2;
    }

    /**
     * Counts the rows of values, which the filter replaces, so the count matches the rows drawn.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        View rowView = null;
        // A recycled row is rebound in place; only a fresh one is inflated.
        if (convertView != null) {
            rowView = convertView;
        } else {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.contact_row_group_select_item, parent, false);
        }
        // Read from values, not from the list given to super, so the rows left by the filter are
        // the ones bound.
        final PhoneContactModel pcm = values.get(position);

        TextView messageTextView = (TextView) rowView.findViewById(R.id.messageTextView);
        final TextView textViewFullname = (TextView) rowView.findViewById(R.id.nameTextView);

        final ImageView selectContact = (ImageView) rowView.findViewById(R.id.selectContact);

        final CircleImageView imageView = (CircleImageView) rowView
                .findViewById(R.id.profileIcon);

        // Both image calls below target the same view for this contact's uid.
        UserContactFetcher.fetchContactProfileImage(pcm.getUid(), imageView, context);

        Utils.loadImageElseDefault(pcm.getImage(),
                pcm.getUid(), imageView, getContext());

        // A new holder is made on every bind; the selection it starts from is kept by contact, so
        // a row drawn again, or recycled for another contact, shows that contact's state.
        final ViewHolder holder = new ViewHolder();

        holder.profileIcon = imageView;
        holder.tFullname = textViewFullname;
        holder.selectContact = selectContact;
        holder.setSelected(selectedUids.contains(pcm.getUid()));
        selectContact.setImageDrawable(context.getResources().getDrawable(holder.isSelected() ? R.drawable.ok_32 : R.drawable.plus_32));
        rowView.setTag(holder);

        // One call-state listener for the list, released when the list leaves the window.
        if (phoneCallListener == null) {
            phoneCallListener = new PhoneCallListener(context);
            final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telManager.listen(phoneCallListener, phoneCallListener.LISTEN_CALL_STATE);
            // Registers again on attach and stops updates with LISTEN_NONE on detach, tied to the
            // parent of the first bound row.
            parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    telManager.listen(phoneCallListener, phoneCallListener.LISTEN_CALL_STATE);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    telManager.listen(phoneCallListener, phoneCallListener.LISTEN_NONE);
                }
            });
        }

        // Sets sender and destination both in the bundle and in ViewSession before PagerActivity
        // starts, and asks it for page index 1.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Account account = AccountSession.getAccount(context);
                String uid = account.getAccountId();
                bundle.putString(SENDER, uid);
                bundle.putString(DESTINATION, pcm.getUid());
                bundle.putInt("pagerIndex", 1);
                ViewSession.setSelf(uid);
                ViewSession.setDestination(pcm.getUid());
                Intent intent = new Intent(context, PagerActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        selectContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads this bind's holder, whose flag was seeded from selectedUids. It then flips
                // the icon, SelectedContact and selectedUids together so the three stay in step,
                // and flips the holder last.
                boolean isSelected = holder.isSelected();
                if (isSelected) {
                    selectContact.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_32));
                    selectedContact.removeListSelected(pcm);
                    selectedUids.remove(pcm.getUid());

                } else {
                    selectContact.setImageDrawable(context.getResources().getDrawable(R.drawable.ok_32));
                    selectedContact.addListSelected(pcm);
                    selectedUids.add(pcm.getUid());
                }
                holder.setSelected(!isSelected);
            }
        });

        // The picture is a square one sixth of the screen width: a display 1080 pixels wide gives
        // 180 by 180.
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int imageSize = screenWidth/6;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int imgHeight = imageSize;

        params.height = imgHeight;
        params.width = imgHeight;
        imageView.setLayoutParams(params);

        // This is the holder set just above, so tFullname is the same view as textViewFullname.
        final ViewHolder tag = (ViewHolder) rowView.getTag();

        tag.tFullname.setText(values.get(position).getName());

        rowView.setBackgroundColor(color);

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (contactFilter == null) {
            contactFilter = new ContactFilter();
        }
        return contactFilter;
    }

    /**
     * Per-bind references to a row's views, plus the tick flag that the select click handler reads
     * and flips.
     */
    public static class ViewHolder {

        public ImageView profileIcon;
        public TextView phoneNumber;
        public TextView tFullname;
        public ImageView selectContact;
        public boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }


    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matches names case-insensitively by substring after upper-casing both sides: the
            // constraint "an" keeps "Hannah" because "HANNAH" contains "AN". A null or empty
            // constraint returns the whole session list itself.
            FilterResults results = new FilterResults();

            // Always filters from the session list, not from values, so a shorter query after a
            // longer one widens the rows again.
            List<PhoneContactModel> mContactList = ContactListSession.getmContactList();

            if (constraint == null || constraint.length() == 0) {
                results.values = mContactList;
                results.count = mContactList.size();
            } else {
                List<PhoneContactModel> nContactList = new ArrayList<PhoneContactModel>();

                for (PhoneContactModel p : mContactList) {
                    if (p.getName().toUpperCase().indexOf(constraint.toString().toUpperCase()) != -1)
                        nContactList.add(p);
                }

                results.values = nContactList;
                results.count = nContactList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                // Swaps the adapter's row list; the unchecked cast holds because performFiltering
                // only stores lists of PhoneContactModel.
                values = (List<PhoneContactModel>) results.values;
                notifyDataSetChanged();
            }
        }


    }
}
