/*
 * Array adapter that draws each contact as a row showing its name and a circular profile image.
 * getView reuses a recycled row when one is given and otherwise inflates
 * contact_row_group_selected_item. It then loads the image, attaches a fresh ViewHolder with the
 * selection cleared, scales the image to the screen width and paints the row white.
 */
package com.brivano.android.ui.groupchat;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.background_startup.service.UserContactFetcher;
import com.brivano.android.ui.contact.PhoneContactModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class SelectedContactListGroupAdapter extends ArrayAdapter<PhoneContactModel> {
    private static final String DESTINATION = "destination";
    private static final String SENDER = "sender";
    String TAG = "leksi";
    private final Context context;
    private List<PhoneContactModel> values;
    private WindowManager windowManager;

    private int color;

    String filterString;
    protected Locale locale;
    public SelectedContactListGroupAdapter(Context context, List<PhoneContactModel> values,
                                           WindowManager windowManager) {
        super(context, R.layout.contact_row_group_selected_item,
                values);
        this.context = context;
        this.values = values;
        this.windowManager = windowManager;
        this.locale = Locale.getDefault();
        // The white colour is resolved once here and applied to every row in getView.
        color = context.getResources().getColor(android.R.color.white);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows alternate between two view types by position parity (positions 0, 2, 4 are type 0;
        // 1, 3 are type 1), so a row is only recycled for another row of the same parity, although
        // both types use the same layout.
        return position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;

        if (convertView != null) {
            rowView = convertView;
        } else {
            rowView =
                    inflater.inflate(R.layout.contact_row_group_selected_item,
                            parent, false );
        }
        PhoneContactModel pcm = values.get(position);
        TextView contactName = (TextView) rowView.findViewById(R.id.contact_name);
        CircleImageView imageView =
                (CircleImageView) rowView.findViewById(R.id.profileIcon);

        // The image is requested twice: first from UserContactFetcher by uid, then through
        // loadImageElseDefault with the model's image; which picture ends up shown depends on
        // those two helpers.
        UserContactFetcher.fetchContactProfileImage( pcm.getUid(), imageView, context);
        Utils.loadImageElseDefault(pcm.getImage(), pcm.getUid(), imageView, getContext());
        // A new holder replaces any tag left on a recycled row, so its selection always starts as
        // false.
        ViewHolder holder = new ViewHolder();
        holder.profileIcon = imageView;

        holder.tFullname = contactName;
        holder.setSelected(false);

        rowView.setTag(holder);



        Display display = windowManager.getDefaultDisplay();

        // Profile image is sized to a ninth of the screen width
        final int swidth = display.getWidth()/9;

        // For example, a display 1080 pixels wide gives a 120 by 120 image; integer division drops
        // any remainder.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = swidth;
        params.width = swidth;
        imageView.setLayoutParams(params);

        SelectedContactListGroupAdapter.ViewHolder tag =
                (SelectedContactListGroupAdapter.ViewHolder)  rowView.getTag();

        contactName.setText(values.get(position).getName());


        rowView.setBackgroundColor(color);
        return rowView;
    }


    /**
     * Per-row holder; getView fills profileIcon and tFullname and clears the selection flag.
     */
    public static class ViewHolder {
        public boolean isSelected;
        public boolean isSelected(){
            return isSelected;
        };
        public void setSelected(boolean selected){
            isSelected = selected;
        }

        public ImageView profileIcon;

        public TextView tFullname;
        public TextView phoneNumber;
        public ImageButton selectContact;
    }
}
