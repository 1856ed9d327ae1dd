/*
 * Shows contacts as member rows, each with a name and a round avatar sized to a sixth of the
 * screen width; tapping the avatar starts PagerActivity for that contact. The rows come from the
 * values field. It starts as the list given to the constructor, and the filter swaps it for a
 * name-matched subset of the contact list held in ContactListSession. getView binds each row from
 * values. chatToUser fills ViewSession and an Intent bundle before starting the activity, and does
 * nothing for the current account's own entry.
 */
package com.brivano.android.mvc.group_chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.brivano.android.mvc.conversation.view.PagerActivity;
import com.brivano.android.mvc.conversation.view.ViewSession;
import com.brivano.android.ui.contact.ContactListSession;
import com.brivano.android.ui.contact.PhoneContactModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupChatMemberAdapter extends ArrayAdapter<PhoneContactModel> implements Filterable {
    String TAG = "leksi";
    protected Locale locale = Locale.getDefault();
    private final Context context;
    private static final String SENDER = "sender";
    private static final String DESTINATION = "destination";
    private List<PhoneContactModel> values;
    ContactFilter contactFilter;
    String filterString;
    private WindowManager windowManager;
    private int color;

    public GroupChatMemberAdapter(Context context, List<PhoneContactModel> values, WindowManager windowManager) {
        super(context, R.layout.contact_row, values);
        this.context = context;
        this.values = values;
        this.windowManager = windowManager;
        // White is read once here and then applied as every row's background in getView, which
        // overrides whatever a recycled row carried.
        this.color = context.getResources().getColor(android.R.color.white);

    }

    /**
     * The rows are values, which a filter replaces, not the list given to the constructor.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even and odd positions get separate recycling pools, 0 and 1, which matches the count of
        // 2 above; getView builds both from the same layout.
        return position % 2;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View rowView;
        // A recycled row is reused instead of inflating a new one; the name, avatar, avatar size
        // and background are rebound below for the new position.
        if (convertView != null) {
            rowView = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.member_row_item, parent,
                    false);
        }

        final PhoneContactModel pcm = values.get(position);
        TextView textViewFullname = (TextView) rowView
                .findViewById(R.id.nameTextView);
        TextView textViewPhone = (TextView) rowView
                .findViewById(R.id.phoneTextView);

        CircleImageView imageView = (CircleImageView) rowView.findViewById(R.id.profileIcon);


        Utils.loadImageElseUserAvatar(pcm.getName(), pcm.getImage(), pcm.getUid(), imageView, getContext());


        GroupChatMemberAdapter.ViewHolder holder = new GroupChatMemberAdapter.ViewHolder();

        holder.imageView = imageView;
        holder.tFullname = textViewFullname;

        rowView.setTag(holder);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatToUser(pcm);

            }
        });


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatToUser(pcm);
            }
        });


        // The avatar side is a sixth of the display width: a 1080 px wide display gives a 180 px
        // square, and integer division drops any remainder.
        int swidth = windowManager.getDefaultDisplay().getWidth() / 6;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int imgHeight = swidth;

        params.height = imgHeight;
        params.width = imgHeight;

        imageView.setLayoutParams(params);

        ViewHolder holderz = (ViewHolder) rowView.getTag();
        holderz.tFullname.setText(values.get(position).getName());
        rowView.setBackgroundColor(color);

        return rowView;
    }

    /**
     * Does nothing when pcm is the signed-in account, comparing uids ignoring case. Otherwise both
     * the bundle and the static ViewSession carry the sender and destination, so PagerActivity can
     * read either, and pagerIndex 1 is passed along.
     */
    public void chatToUser(PhoneContactModel pcm) {
        Bundle bundle = new Bundle();

        Account account = AccountSession.getAccount(context);
        String uid = account.getAccountId();
        if(!uid.equalsIgnoreCase(pcm.getUid())){

            bundle.putString(SENDER , uid);
            bundle.putString(DESTINATION , pcm.getUid());
            bundle.putInt("pagerIndex", 1);
            ViewSession.setSelf(uid);
            ViewSession.setDestination(pcm.getUid());
            ViewSession.setDestinationUserName(pcm.getName());
            ViewSession.setPhoneNumber(pcm.getPhonenumber());

            Intent intent = new Intent(context, PagerActivity.class);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }

    }

    @Override
    public Filter getFilter() {
        if(contactFilter == null) {
            contactFilter = new ContactFilter();
        }
        return contactFilter;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filters the full contact list from ContactListSession rather than the adapter's
            // current rows, so a new query never narrows an earlier result.
            List<PhoneContactModel> mContactList = ContactListSession.getmContactList();
            if (constraint != null && constraint.length() != 0) {
                List<PhoneContactModel> nContactList = new ArrayList<PhoneContactModel>();
                for (PhoneContactModel p : mContactList) {
                    // Case-insensitive substring match on the name: the constraint "an" keeps a
                    // contact named "Band", because "BAND" contains "AN".
                    if (p.getName().toUpperCase().indexOf(constraint.toString().toUpperCase()) != -1) {
                        nContactList.add(p);
                    }
                }
                results.values = nContactList;
                results.count = nContactList.size();

            } else {
                // A null or empty constraint restores the whole contact list.
                results.values = mContactList;
                results.count = mContactList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, values is left as it was and the list view is only told that its
            // data is invalid.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                // performFiltering stores a List of PhoneContactModel in both of its branches, and
                // this cast relies on that.
                values = (List<PhoneContactModel>) results.values;

                notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView tFullname;
        public TextView phoneNumber;
    }
}
