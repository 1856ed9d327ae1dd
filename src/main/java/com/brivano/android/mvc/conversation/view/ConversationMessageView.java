/*
 * Renders one chat message row in a conversation list. A layout id is read from the android:layout
 * XML attribute, that layout is inflated into this LinearLayout once inflation finishes, and its
 * child views are looked up. display() then fills those views from a Message, branching on
 * direction: outgoing pictures load through Glide from local file paths, incoming pictures load
 * from Firebase Storage paths built from sender, destination and desk timestamp, and album photo
 * comments load from a storage path carried in the message. Tapping a picture starts
 * ImageDetailActivity or the photo comment screen through Intent extras, and display() reads
 * shared static state from ViewSession and the account session. onFinishInflate must run before
 * display(), because display() uses the view fields it sets.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.alvoto.fotoAlbum.PhotoCommentFromChatView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

/**
 * The view for each Message item in the Conversation view.
 *
 */

public class ConversationMessageView extends LinearLayout
{
    /**
     * Layout inflated into this view in onFinishInflate; it stays 0 when the constructor received
     * no attributes.
     */
    private int layoutResId;
    private TextView dateTextView;
    private TextView messageHeader;
    private EmojiconTextView messageTextView;
    private TextView timestampTextView;
    private RelativeLayout chat_user_outgoing_layout;
    private LinearLayout chat_user_incoming_layout;
    private TextView chat_company_reply_author;
    /**
     * Picture slots filled in order: the one-, two- and three-image message types use the first
     * one, two or three slots.
     */
    private ImageView imageView1,imageView2,imageView3;
    /**
     * user_reply_status shows the sent or read tick on outgoing rows and is hidden on incoming
     * photo comment rows; selectedPhotoCommentView shows the album photo being commented on.
     */
    private ImageView profileImageView,user_reply_status,selectedPhotoCommentView;
    /**
     * Selection overlays shown when the message is in the multiselect list; display() null-checks
     * them, so a layout may leave them out.
     */
    private RelativeLayout selection_mark_incoming,selection_mark_outgoing;

    /**
     * The only constructor is the XML one, so this view is created from a layout that can supply
     * the android:layout attribute.
     */
    public ConversationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Init component layouts
     */
    private void init(Context context, AttributeSet attrs) {
        // With no attributes no layout id is read and layoutResId keeps its default of 0.
        if (attrs != null) {
            // A one-entry attribute array, so index 0 of the TypedArray below is android:layout.
            int[] attrsArray = new int[] {
                    android.R.attr.layout
            };

            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);

            // Falls back to the destination layout when the attribute is absent or is not a
            // resource reference.
            layoutResId = array.getResourceId(0, R.layout.merge_conversation_message_item_destination);

            // The TypedArray must be recycled after reading so it goes back to the shared pool.
            array.recycle();
        }
    }

    /**
     * On view inflate
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Passing this as the root attaches the inflated children directly to this view, and this
        // must happen before the findViewById calls that follow.
        inflate(getContext(), layoutResId, this);

        // A lookup returns null when the chosen layout lacks that id. display() null-checks
        // dateTextView, messageTextView, profileImageView and the selection marks, but uses the
        // others directly, so each direction's layout must contain the views its branch uses.
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        messageHeader = (TextView) findViewById(R.id.message_header);
        messageTextView = (EmojiconTextView) findViewById(R.id.message);
        timestampTextView = (TextView) findViewById(R.id.time);
        imageView1 = (ImageView) findViewById(R.id.msg_picture_item_1);
        imageView2 = (ImageView) findViewById(R.id.msg_picture_item_2);
        imageView3 = (ImageView) findViewById(R.id.msg_picture_item_3);
        user_reply_status = (ImageView) findViewById(R.id.user_reply_status);
        profileImageView = (ImageView) findViewById(R.id.profileImageView);
        selectedPhotoCommentView = (ImageView) findViewById(R.id.selected_photo_comment);

        chat_company_reply_author = (TextView) findViewById(R.id.chat_company_reply_author);
        chat_user_incoming_layout = (LinearLayout) findViewById(R.id.chat_user_incoming_layout);
        chat_user_outgoing_layout = (RelativeLayout) findViewById(R.id.chat_user_outgoing_layout);

        selection_mark_incoming = (RelativeLayout)findViewById(R.id.selection_mark_incoming);
        selection_mark_outgoing = (RelativeLayout)findViewById(R.id.selection_mark_outgoing);

    }


    public void showImageDetail(Context context, boolean isIncoming, String imageRef){
        Intent i = new Intent(context, ImageDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("imageRef", imageRef);
        b.putBoolean("isIncoming", isIncoming);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Passes the message's picture URIs, profile image, album id and name, and album owner id and
     * full name as extras. It then finishes the hosting screen, so the context must be an Activity
     * or the cast throws ClassCastException.
     */
    public void showPhotoCommentImage(Context context, Message message){
        Log.v("leksi", " [GroupChatMessageView] onclick showPhotoCommentImage() getMessage() : " + message.getMessage() + ", getUserFullname: " + message.getUserFullname() + ", getAlbumOwnerId: " + message.getAlbumOwnerId()+", getAlbumName: " + message.getAlbumName());
        Intent i = new Intent(context, PhotoCommentFromChatView.class);
        Bundle b = new Bundle();
        b.putString("pictureUris", message.getPictureUris());
        b.putString("profileImage", message.getImage());
        b.putString("albumId", message.getAlbumId());
        b.putString("albumName", message.getAlbumName());//name of album
        b.putString("uid", message.getAlbumOwnerId());
        b.putString("fullname", message.getAlbumOwnerFullname());
        i.putExtras(b);
        context.startActivity(i);
        ((Activity) context).finish();
    }

    /**
     * Display the message
     *
     * @param message  the message to display
     * @param isOutgoing  if the message is outgoing
     */
    public void display(final Message message, boolean isOutgoing, String mStatus,ArrayList<Message> multiselect_list)
    {
        // mStatus is a status for the whole conversation, and multiselect_list holds the currently
        // selected messages; contains() is called on it, so it must not be null. The account and
        // its id are used without a null check.
        Account account = AccountSession.getAccount(getContext());
        String accountId = account.getAccountId();

        // A null conversation status counts as delivered.
        String tempStatus = mStatus == null ? Constants.FIREBASE_CHAT_MESSAGE_STATUS_DELIVERED : mStatus;
        String tempMessageStatus = message.getMessageStatus();
        // A read conversation status overrides the message's own status for this row. On every
        // such call it also asks MessagesDao to mark messages for this account and the current
        // ViewSession destination as read.
        if(tempStatus.equalsIgnoreCase(Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ)){
            tempMessageStatus = Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ;
            MessagesDao messagesDao = new MessagesDao(getContext());
            messagesDao.updateMessageStatus(accountId, ViewSession.getDestination(), Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ);
        }

        // Example: mStatus null and message status null give delivered and a single tick later;
        // mStatus "READ" in any letter case gives read and the blue double tick.
        final String messageStatus = tempMessageStatus == null ? Constants.FIREBASE_CHAT_MESSAGE_STATUS_DELIVERED : tempMessageStatus;


        if (isOutgoing)
        {

            // Membership uses Message.equals. Non-selected rows get GONE and a cleared background,
            // so a recycled view does not keep the highlight of the message it showed before.
            if(multiselect_list.contains(message)){
                if(selection_mark_outgoing != null){
                    selection_mark_outgoing.setVisibility(View.VISIBLE);
                    selection_mark_outgoing.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_item_selected_state));
                }
            }else {
                if(selection_mark_outgoing != null){
                    selection_mark_outgoing.setVisibility(View.GONE);
                    selection_mark_outgoing.setBackgroundResource(0);
                }
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)){
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, message.getPictureUris());
                    }
                });
                Glide.with(getContext())
                        .load(Uri.parse("file://"+message.getPictureUris()))
                        .into(imageView1);
            }if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)){
                // String.split treats URI_SEPARATOR as a regular expression. The two-image type
                // needs at least two parts, or index 1 throws ArrayIndexOutOfBoundsException; for
                // example "a.jpg", separator, "b.jpg" puts a.jpg in slot 1 and b.jpg in slot 2.
                final String[] uriSplit = message.getPictureUris().split(Constants.URI_SEPARATOR);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, uriSplit[0]);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, uriSplit[1]);
                    }
                });

                Glide.with(getContext())
                        .load(Uri.parse("file://"+uriSplit[0]))
                        .into(imageView1);
                Glide.with(getContext())
                        .load(Uri.parse("file://"+uriSplit[1]))
                        .into(imageView2);
            }if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)){
                // Same scheme with three parts, one per slot; fewer than three parts makes index 2
                // throw.
                final String[] uriSplit = message.getPictureUris().split(Constants.URI_SEPARATOR);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, uriSplit[0]);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, uriSplit[1]);
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), false, uriSplit[2]);
                    }
                });

                Glide.with(getContext())
                        .load(Uri.parse("file://"+uriSplit[0]))
                        .into(imageView1);
                Glide.with(getContext())
                        .load(Uri.parse("file://"+uriSplit[1]))
                        .into(imageView2);
                Glide.with(getContext())
                        .load(Uri.parse("file://"+uriSplit[2]))
                        .into(imageView3);
            }if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){
                // Only the part before PHOTO_URI_BIGSMALL_SEPARATOR is used, as a storage path
                // under the "PROD/" root.
                String[] split = message.getPictureUris().split(Constants.PHOTO_URI_BIGSMALL_SEPARATOR);
                String pictureUris = split[0];//uploaded image
                if (pictureUris != null) {

                    StorageReference photoCommentRef = FirebaseStorage.getInstance()
                            .getReference("PROD/").child(pictureUris);
                    Glide.with(getContext())
                            .using(new FirebaseImageLoader())
                            .load(photoCommentRef)
                            .into(selectedPhotoCommentView);

                    selectedPhotoCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This tap finishes the hosting Activity after starting the photo
                            // comment screen.
                            showPhotoCommentImage(getContext(), message);
                        }
                    });
                }
            }
        }else{

            // Non-selected incoming rows use INVISIBLE rather than GONE, so the overlay keeps its
            // layout space.
            if(multiselect_list.contains(message)){
                if(selection_mark_incoming != null){
                    selection_mark_incoming.setVisibility(View.VISIBLE);
                    selection_mark_incoming.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_item_selected_state));
                }
            }else {
                if(selection_mark_incoming != null){
                    selection_mark_incoming.setVisibility(View.INVISIBLE);
                    selection_mark_incoming.setBackgroundResource(0);
                }
            }

            // Incoming pictures live at
            // PROD/attach/user/image/<sender>/<destination>/<timestampDesk>_<index>, with index 0,
            // 1 or 2 matching slots 1 to 3. For example, sender u1, destination u2 and desk
            // timestamp 1700 put slot 1 at attach/user/image/u1/u2/1700_0.
            String mainPath = "attach/user/image/";

            String timestampDesk = message.getTimestampDesk();

            StorageReference storageRef;
            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)){
                // The relative path without "PROD/" is what the listener passes on with isIncoming
                // true, and ImageDetailActivity resolves it through the storage service.
                final String imageRef = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+0;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef);
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView1);

                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef);
                    }
                });
            }if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)){
                final String imageRef1 = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+0;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef1);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef1);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView1);

                // storageRef is reused for the second slot, but each listener captures its own
                // final path string, so taps open the matching picture.
                final String imageRef2 = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+1;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef2);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef2);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView2);
            }if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)){
                final String imageRef1 = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+0;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef1);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef1);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView1);

                final String imageRef2 = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+1;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef2);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef2);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView2);

                // Third slot, index 2.
                final String imageRef3 = mainPath+message.getSender()+"/"+message.getDestination()+"/"+timestampDesk+"_"+2;
                storageRef =
                        FirebaseStorage.getInstance()
                                .getReference("PROD/").child(imageRef3);
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, imageRef3);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .into(imageView3);
            }

//Here setting the profile pic dynamically.
            String uImage = message.getImage();

            // Profile pictures are keyed by sender and image name in separate thumbnail and large
            // folders. A tap opens the large variant, and the avatar shown in the row is set by
            // Utils.loadImageElseUserAvatarSquare from the full name, image and sender.
            String sThumb = "user_profile_pic_thumb/"+message.getSender()+"/"+uImage;
            final String sLarge = "user_profile_pic_large/"+message.getSender()+"/"+uImage;

            StorageReference uProfileRef =
                    FirebaseStorage.getInstance()
                            .getReference("PROD/").child(sThumb);

            if (profileImageView != null) {
                profileImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDetail(getContext(), true, sLarge);
                    }
                });
            }
            Utils.loadImageElseUserAvatarSquare(message.getUserFullname(), message.getImage(), message.getSender(), profileImageView, getContext());

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)){
                // Incoming text rows show the conversation partner's name from ViewSession as
                // author, so it must be set before rows are bound.
                chat_company_reply_author.setText(ViewSession.getDestinationUserName());
            }
            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){
                String[] split = message.getPictureUris().split(Constants.PHOTO_URI_BIGSMALL_SEPARATOR);
                String pictureUris = split[0];//uploaded image
                // The tick icon is hidden on incoming photo comment rows; INVISIBLE keeps its
                // space.
                user_reply_status.setVisibility(View.INVISIBLE);
                if (pictureUris != null) {

                    StorageReference photoCommentRef = FirebaseStorage.getInstance()
                            .getReference("PROD/").child(pictureUris);
                    Glide.with(getContext())
                            .using(new FirebaseImageLoader())
                            .load(photoCommentRef)
                            .into(selectedPhotoCommentView);

                    selectedPhotoCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPhotoCommentImage(getContext(), message);
                        }
                    });
                }
            }
        }

        // Set the data fields
        String timestamp = message.getTimestamp();

        if (dateTextView != null) {
            dateTextView.setText(Utils.getDate(timestamp));
        }
        if (messageTextView != null)
        {
            messageTextView.setText(message.getMessage());
        }

        if (isOutgoing)
        {
            timestampTextView.setText(Utils.getTimestamp(timestamp)+"  ");

            // The tick is chosen from messageStatus as resolved above, so a read conversation
            // status always shows the blue double tick.
            if(messageStatus.equalsIgnoreCase(Constants.FIREBASE_CHAT_MESSAGE_STATUS_READ)){
                user_reply_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_double_tick_blue_crop));
            }else{
                user_reply_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_single_tick));
            }
        }
        else
        {
            // Every incoming type other than text and album photo comment, including the image
            // types, gets a header naming the ViewSession destination user as sharing a photo.
            if(!message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT) && !message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){
                messageHeader.setText(ViewSession.getDestinationUserName() + " shares a photo");
            }
            timestampTextView.setText(Utils.getTimestamp(timestamp));
        }
    }

    /**
     * Task that loads a message's local picture path into the given ImageView, using the context
     * passed to its constructor.
     */
    private class ViewImageTask extends AsyncTask<String, Void, String> {

        private Message message;
        private ImageView imageView;
        private Context context;

        public ViewImageTask(Message message, ImageView imageView, Context context) {
            this.message = message;
            this.imageView = imageView;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Glide.with(this.context)
                    .load(Uri.parse("file://"+message.getPictureUris()))
                    .into(imageView);
            return null;
        }

        @Override
        protected void onPostExecute(String empty) {

        }
    }
}
