/*
 * Renders one group-chat row. It is a LinearLayout that inflates the layout named by its
 * android:layout XML attribute, caches the child views, and fills them for each message in
 * display. The holder calls display on each bind with the user, the message, the direction and the
 * current multi-select list. Outgoing rows load pictures from local file paths, while incoming
 * rows build Firebase Storage paths under the PROD/ root from the session guid and the message's
 * desk timestamp. Image taps go through showImageDetail, and album photo-comment taps store a
 * PhotoBean in AlbumSession before showPhotoCommentImage opens the comment screen. The constructor
 * runs init before onFinishInflate, so the layout id is known when inflating.
 */
package com.brivano.android.mvc.group_chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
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
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.user.data_model.User;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.group.PhotoCommentFromChatView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

/**
 * Child view fields are null until onFinishInflate runs, and stay null when the inflated layout
 * has no view with that id. display guards the date, text, timestamp, profile and selection views
 * with null checks.
 */
public class GroupChatMessageView extends LinearLayout
{
    private TextView dateTextView;
    private TextView messageHeader;
    private EmojiconTextView messageTextView;
    private TextView timestampTextView;
    private ImageView profileImageView;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView user_reply_status;
    private TextView chat_company_reply_author;
    private ImageView selectedPhotoCommentView;
    private TextView notificationTextView;

    private LinearLayout chat_user_incoming_layout;
    private RelativeLayout chat_user_outgoing_layout;

    private RelativeLayout selection_mark_outgoing;
    private RelativeLayout selection_mark_incoming;


    /**
     * Layout resource inflated into this view. init sets it from android:layout and uses
     * merge_group_chat_message_item_destination when the tag has no such attribute.
     */
    private int layoutResId;

    public GroupChatMessageView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        init(context,attrs);
    }

    /**
     * Reads android:layout through obtainStyledAttributes with a one-entry array, so index 0 is
     * that attribute. The TypedArray is recycled right after reading. If attrs is null,
     * layoutResId keeps its field default of 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = new int[]{android.R.attr.layout};
            TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
            // For example, a tag with android:layout="@layout/x" yields the id of x, and a tag
            // without it yields the destination layout.
            layoutResId = ta.getResourceId(0, R.layout.merge_group_chat_message_item_destination);
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Inflates layoutResId with this view as root, so the layout's children attach here. The
        // findViewById lookups below only find them after this call.
        inflate(getContext(), layoutResId, this);

        dateTextView = ((TextView) findViewById(R.id.dateTextView));
        messageHeader = ((TextView) findViewById(R.id.message_header));
        messageTextView = ((EmojiconTextView) findViewById(R.id.message));
        timestampTextView = ((TextView) findViewById(R.id.time));

        imageView1 = (ImageView) findViewById(R.id.msg_picture_item_1);
        imageView2 = (ImageView) findViewById(R.id.msg_picture_item_2);
        imageView3 = (ImageView) findViewById(R.id.msg_picture_item_3);

        profileImageView = ((ImageView) findViewById(R.id.profileImageView));
        selectedPhotoCommentView = (ImageView) findViewById(R.id.selected_photo_comment);

        user_reply_status =  (ImageView) findViewById(R.id.user_reply_status);

        chat_company_reply_author = (TextView) findViewById(R.id.chat_company_reply_author);

        notificationTextView = (TextView) findViewById(R.id.notification);

        chat_user_incoming_layout = (LinearLayout) findViewById(R.id.chat_user_incoming_layout);
        chat_user_outgoing_layout = (RelativeLayout) findViewById(R.id.chat_user_outgoing_layout);

        selection_mark_incoming = (RelativeLayout) findViewById(R.id.selection_mark_incoming);
        selection_mark_outgoing  = (RelativeLayout) findViewById(R.id.selection_mark_outgoing);

    }

    /**
     * Opens ImageDetailActivity with the reference in the "imageRef" extra and the flag in
     * "isIncoming". display passes false together with local file paths for outgoing rows, and
     * true together with storage paths for incoming ones.
     */
    public void showImageDetail(Context ctx, boolean isIncoming, String imageRef) {
        Intent imageDetail = new Intent(ctx, ImageDetailActivity.class);
        Bundle args = new Bundle();
        args.putString("imageRef", imageRef);
        args.putBoolean("isIncoming", isIncoming);
        imageDetail.putExtras(args);
        ctx.startActivity(imageDetail);
    }

    /**
     * Copies the message's picture, album, owner, guid and image fields into extras for
     * PhotoCommentFromChatView and starts it, then finishes the current screen. ctx must be an
     * Activity for that final cast to succeed.
     */
    public void showPhotoCommentImage(Context ctx,Message message) {
        Intent intent = new Intent(ctx,PhotoCommentFromChatView.class);
        Bundle b = new Bundle();
        b.putString("pictureUris",message.getPictureUris());
        b.putString("albumId",message.getAlbumId());
        b.putString("albumName",message.getAlbumName());
        b.putString("photoOwnerId",message.getPhotoOwnerId());
        b.putString("photoOwnerName",message.getPhotoOwnerName());
        b.putString("guid",message.getGuid());
        b.putString("profileImage",message.getImage());
        intent.putExtras(b);
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }

    /**
     * Binds one message to this row. Selection highlighting comes first, then the direction branch
     * sets pictures and click listeners by message type, and the shared tail fills the
     * notification, date, text, header and time. Message types are compared case-insensitively,
     * and only the branches that match the type touch their views.
     */
    public void display(final User user, final Message message, final boolean isOutgoing, ArrayList<Message> multiselect_list)
    {
        if(isOutgoing) {
            // A row counts as selected when contains finds this message in the list, which
            // compares entries with Message.equals.
            if (multiselect_list.contains(message)) {
                if (selection_mark_outgoing != null) {
                    selection_mark_outgoing.setVisibility(View.VISIBLE);
                    selection_mark_outgoing.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_item_selected_state));
                }
            } else {
                if (selection_mark_outgoing != null) {
                    // An unselected outgoing mark is set to GONE, which removes it from layout,
                    // and its background is cleared with resource 0.
                    selection_mark_outgoing.setVisibility(View.GONE);
                    selection_mark_outgoing.setBackgroundResource(0);

                }
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)){
                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), false, message.getPictureUris());
                    }
                });
                Glide.with(getContext()).load(Uri.parse("file://" + message.getPictureUris())).into(imageView1);
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)){
                String pictureUris = message.getPictureUris();
                // The picture field joins the local paths with colons. For example,
                // "/p/a.jpg:/p/b.jpg" splits into ["/p/a.jpg", "/p/b.jpg"], and element 0 goes to
                // imageView1 and element 1 to imageView2.
                final String[] uriSplit = pictureUris.split(":");

                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), false, uriSplit[0]);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), false, uriSplit[1]);
                    }
                });

                Glide.with(getContext()).load(Uri.parse("file://" + uriSplit[0])).into(imageView1);
                Glide.with(getContext()).load(Uri.parse("file://" + uriSplit[1])).into(imageView2);
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)){
                String pictureUris = message.getPictureUris();
                // Uses the same colon split as the two-picture case, with a third element that
                // feeds imageView3.
                final String[] uriSplit = pictureUris.split(":");

                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), false, uriSplit[0]);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(),false , uriSplit[1]);
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), false, uriSplit[2]);
                    }
                });

                Glide.with(getContext()).load(Uri.parse("file://" + uriSplit[0])).into(imageView1);
                Glide.with(getContext()).load(Uri.parse("file://" + uriSplit[1])).into(imageView2);
                Glide.with(getContext()).load(Uri.parse("file://" + uriSplit[2])).into(imageView3);
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){
                String pictureUri = message.getPictureUris();

                if(pictureUri != null) {
                    // The field holds the small and the large storage path joined by the
                    // _PURIBSSEP_ marker. For example, "s/1_PURIBSSEP_b/1" gives uriSmall "s/1"
                    // and uriBig "b/1". Only the small path is loaded as the preview; the large
                    // one travels in the PhotoBean.
                    String[] pictureUriSplit = pictureUri.split("_PURIBSSEP_");
                    final String uriSmall = pictureUriSplit[0];
                    final String uriBig = pictureUriSplit[1];

                    // The path is resolved under the PROD/ root and loaded through
                    // FirebaseImageLoader, which lets Glide fetch a StorageReference.
                    StorageReference refComment = FirebaseStorage.getInstance().getReference("PROD/").child(uriSmall);

                    Glide.with(getContext())
                            .using(new FirebaseImageLoader())
                            .load(refComment)
                            .into(selectedPhotoCommentView);


                    // Opens the commented photo in the photo comment screen.
                    selectedPhotoCommentView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            // The bean describes the tapped photo, with the bound user as owner.
                            // It is placed in AlbumSession before the comment screen is launched.
                            PhotoBean bean = new PhotoBean();
                            bean.setFbStoragePathSmall(uriSmall);
                            bean.setFbStoragePathBig(uriBig);
                            bean.setOwnerId(user.getUid());
                            bean.setOwnerName(user.getName());
                            bean.setAlbumId(message.getAlbumId());
                            bean.setAlbumName(message.getAlbumName());
                            bean.setProfileImage(user.getImage());
                            bean.setPhoneNumber(user.getPhonenumber());

                            AlbumSession.setCurrentPhotoBean(bean);
                            showPhotoCommentImage(getContext(), message);
                        }
                    });
                }
            }


        }else{
            if (multiselect_list.contains(message)) {
                if (selection_mark_incoming != null) {
                    selection_mark_incoming.setVisibility(View.VISIBLE);
                    selection_mark_incoming.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_item_selected_state));
                }
            } else {
                if (selection_mark_incoming != null) {
                    // Unlike the GONE state used for outgoing rows, INVISIBLE keeps the mark's
                    // space in the layout while hiding it.
                    selection_mark_incoming.setVisibility(View.INVISIBLE);
                    selection_mark_incoming.setBackgroundResource(0);
                }
            }
            // Incoming pictures are read from
            // PROD/attach/group/image/<guid>/<timestampDesk>_<index>, where guid comes from
            // ViewSession and index is the picture's position. With guid "g7" and timestampDesk
            // "42", the second picture is PROD/attach/group/image/g7/42_1.
            String guid = ViewSession.getGuid();
            String timestampDesk = message.getTimestampDesk();
            StorageReference ref;

            // index is reassigned before each path is built. Each click listener captures its own
            // final path string, never index itself.
            int index;

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_1ITEM)){
                index = 0;
                final String imageRef = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef);

                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref)
                        .into(imageView1);
                // The detail screen receives the storage path without the PROD/ root, flagged as
                // incoming.
                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef);
                    }
                });
            }
            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_2ITEM)){
                index = 0;
                final String imageRef = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref)
                        .into(imageView1);
                index =1;
                StorageReference ref1;
                final String imageRef1 = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref1 = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef1);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef1);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref1)
                        .into(imageView2);
            }
            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_IMAGE_3ITEM)){
                // Follows the same path scheme as above, with indexes 0, 1 and 2 for the three
                // image views.
                index = 0;
                final String imageRef = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref)
                        .into(imageView1);
                index =1;
                StorageReference ref1;
                final String imageRef1 = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref1 = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef1);
                imageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef1);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref1)
                        .into(imageView2);
                index =2;
                StorageReference ref2;
                final String imageRef2 = "attach/group/image/"+guid+"/"+timestampDesk+"_"+index;
                ref2 = FirebaseStorage.getInstance().getReference("PROD/").child(imageRef2);
                imageView3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, imageRef2);
                    }
                });
                Glide.with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(ref2)
                        .into(imageView3);
            }

            String uImage = message.getImage();
            // Profile pictures combine the sender's uid from user with the image name from the
            // message, in two folders. The thumbnail is shown in the row and the large copy opens
            // on tap. For uid "u1" and image "p.jpg", these are user_profile_pic_thumb/u1/p.jpg
            // and user_profile_pic_large/u1/p.jpg under PROD/.
            String profileThumbPath = "user_profile_pic_thumb/" + user.getUid() + "/" + uImage;
            final String profileImgLarge = "user_profile_pic_large/" + user.getUid() + "/" + uImage;
            StorageReference profileThumbRef = FirebaseStorage.getInstance().getReference("PROD/").child(profileThumbPath);
            // The tap listener is attached only when the layout has a profile view, and it opens
            // the large copy flagged as incoming.
            if(profileImageView != null) {
                profileImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImageDetail(getContext(), true, profileImgLarge);
                    }
                });
            }

            // Treats both a null name and the text "null" as no picture; the text check ignores
            // case and surrounding spaces.
            if (uImage ==  null || uImage.trim().equalsIgnoreCase("null")) {
                // No profile image stored: fall back to the avatar.
                Utils.loadImageElseUserAvatarSquare(message.getUserFullname(), message.getImage(), message.getUid(), profileImageView, getContext());
            } else {
                // Load the user's profile photo thumbnail.
                Glide    .with(getContext())
                        .using(new FirebaseImageLoader())
                        .load(profileThumbRef)
                        .into(profileImageView);
            }

            // Only text messages write the sender's full name into chat_company_reply_author.
            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)) {
                chat_company_reply_author.setText(message.getUserFullname());
            }

            if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)){
                String pictureUri = message.getPictureUris();

                // Photo-comment rows hide the reply status icon but keep its layout space.
                user_reply_status.setVisibility(View.INVISIBLE);
                if(pictureUri != null) {
                    // Uses the same small/large split, preview and tap handling as the outgoing
                    // photo-comment case.
                    String[] pictureUriSplit = pictureUri.split("_PURIBSSEP_");
                    final String uriSmall = pictureUriSplit[0];
                    final String uriBig = pictureUriSplit[1];

                    StorageReference refComment = FirebaseStorage.getInstance().getReference("PROD/").child(uriSmall);

                    Glide.with(getContext())
                            .using(new FirebaseImageLoader())
                            .load(refComment)
                            .into(selectedPhotoCommentView);


                    // Opens the commented photo in the photo comment screen.
                    selectedPhotoCommentView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            PhotoBean bean = new PhotoBean();
                            bean.setFbStoragePathSmall(uriSmall);
                            bean.setFbStoragePathBig(uriBig);
                            bean.setOwnerId(user.getUid());
                            bean.setOwnerName(user.getName());
                            bean.setAlbumId(message.getAlbumId());
                            bean.setAlbumName(message.getAlbumName());
                            bean.setProfileImage(user.getImage());
                            bean.setPhoneNumber(user.getPhonenumber());

                            AlbumSession.setCurrentPhotoBean(bean);
                            showPhotoCommentImage(getContext(), message);
                        }
                    });


                }
            }

        }
        // This check sits after the direction branch, so notification rows in either direction
        // show the message text in the notification view.
        if(message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_NOTIFICATION)){
            notificationTextView.setText(message.getText());
        }

        // The one timestamp string feeds both the date label through Utils.getDate and the time
        // label through Utils.getTimestamp.
        String timestamp = message.getTimestamp();

        // Date and message text are written for every message type whenever their views exist.
        if (dateTextView != null) dateTextView.setText(Utils.getDate(timestamp));
        if (messageTextView != null) messageTextView.setText(message.getText());

        if (isOutgoing)
        {
            if (timestampTextView != null) timestampTextView.setText(Utils.getTimestamp(timestamp));
        }
        else
        {
            // Incoming rows that are not text get a header built from the user's name, such as
            // "Sam shares a photo". Both directions then set the time label the same way.
            if(!message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)) {
                if (messageHeader != null)
                    messageHeader.setText(user.getName() + " shares a photo");
            }
            if (timestampTextView != null) timestampTextView.setText(Utils.getTimestamp(timestamp));
        }
    }
}
