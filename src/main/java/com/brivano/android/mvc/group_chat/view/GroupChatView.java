/*
 * A custom chat screen for one group, which is the group id read from ViewSession. It inflates the
 * conversation layout and feeds messages into a bottom-stacked RecyclerView through
 * GroupChatMessageAdapter. Messages come from the local table via GroupChatService: first a page
 * in initFromLocalDb, then older pages whenever the list is scrolled to its top while FetchOffset
 * is still positive. The input bar is shown only to group members, newly uploaded album photos
 * appear as thumbnails, and a long press starts a multi-select action mode for copying or
 * clearing. Handlers for send, navigation and emoji call the controller's listener, so attach must
 * run before any user input and detach undoes it. The selection list is shared with the adapter by
 * reference, so every replacement must be pushed back through refreshAdapter.
 */
package com.brivano.android.mvc.group_chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.model.Account;
import com.brivano.android.model.NewlyUploadedPhotos;
import com.brivano.android.mvc.Constants;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.NotificationCenter;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.background_startup.FontActivitySession;
import com.brivano.android.mvc.background_startup.database.NotificationDao;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.service.ConversationReceiver;
import com.brivano.android.mvc.conversation.view.NewlyUploadListener;
import com.brivano.android.mvc.conversation.view.RecyclerItemClickListener;
import com.brivano.android.mvc.group_chat.data_model.Chat;
import com.brivano.android.mvc.group_chat.data_model.GroupChat;
import com.brivano.android.mvc.group_chat.data_model.Message;
import com.brivano.android.mvc.group_chat.database.FetchOffset;
import com.brivano.android.mvc.group_chat.service.GroupChatReceiver;
import com.brivano.android.mvc.group_chat.service.GroupChatService;
import com.brivano.android.mvc.group_chat_list.database.GroupMessagesDao;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.mvc.user.data_model.Users;
import com.brivano.android.mvc.widgets.EmojiView;
import com.brivano.android.mvc.widgets.SizeNotifierRelativeLayout;
import com.brivano.android.utils.ChatBackground;
import com.alvoto.bean.PhotoBean;
import com.alvoto.fotoAlbum.AlbumSession;
import com.alvoto.fotoAlbum.NewlyUploadSession;
import com.alvoto.fotoAlbum.group.PhotoCommentMultiView;

import de.hdodenhof.circleimageview.CircleImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The controller drives this view through GroupChatDisplayer (adding messages, toolbar, wallpaper,
 * interaction on or off), and the photo receiver reports back through NewlyUploadListener (uploads
 * and server timestamps).
 */
public class GroupChatView extends LinearLayout implements GroupChatDisplayer, NewlyUploadListener {

    private static final String TAG = "leksi";
    private final GroupChatMessageAdapter groupChatMessageAdapter;
    private GroupChatActionListener actionListener;
    private RecyclerView messageRecyclerView;
    private EmojiconEditText messageEditText;
    private ImageView sendButton;
    private Toolbar toolbar;
    private CircleImageView profileImageView;
    private TextView nameTextView;
    private TextView typingTextView;
    private TextView lastSeenTextView;
    private ImageView emojiconButton;
    private EmojiconsPopup popup;
    LinearLayout bottomlayout;
    private DatabaseReference userChat;
    private long lastSeen;
    private boolean isUserTyping;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    private boolean keyboardVisible;
    private boolean showingEmoji;
    private WindowManager.LayoutParams windowLayoutParams;
    private int keyboardHeight;
    private LinearLayout upload_notification;
    private EmojiView emojiView;
    private int firstVisibleItem, lastVisibleItem, totalItemCount;
    private boolean loading;
    private int visibleThreshold = 5;

    private ImageView chat_background;

    /**
     * The key under which the last-seen notification timestamp is read in onFinishInflate and
     * rewritten in onServerTimestampReceived. It is captured once, when the view is constructed.
     */
    String notificationId = ViewSession.getGuid();
    Long notificationLastSeen;
    ViewGroup mSelectedImagesContainer;
    /**
     * Static, so it is shared by all instances. It is reset to empty in onFinishInflate and gets
     * one bean per thumbnail built in retrievePhotosFromFirebase. A thumbnail click hands the
     * whole list to NewlyUploadSession.
     */
    private static List<PhotoBean> photoBeanList;
    boolean isMultiSelect;
    private Context context;

    /**
     * The messages picked in multi-select mode. A long press and the end of action mode each
     * replace this list with a new one, so the adapter keeps the old reference until
     * refreshAdapter copies the new one over.
     */
    ArrayList<Message> multiselect_list = new ArrayList<Message>();
    /**
     * The group id, taken once at construction. It is used to build the storage paths and the
     * "guid" intent extra for photo comments.
     */
    String guid = ViewSession.getGuid();


    /**
     * The adapter is built here, and not in onFinishInflate, because it is final. It starts with
     * the same selection list object the view holds.
     */
    public GroupChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        groupChatMessageAdapter = new GroupChatMessageAdapter(LayoutInflater.from(context), multiselect_list);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the merge layout into this view. Every findViewById below depends on this step
        // coming first.
        inflate(getContext(), R.layout.merge_conversation_view, this);
        View rootView = getRootView();
        // The emoji popup is anchored to the window's root view and sized to the soft keyboard, so
        // it can take the keyboard's place at the bottom.
        popup = new EmojiconsPopup(rootView, getContext());
        popup.setSizeForSoftKeyboard();

        messageEditText = (EmojiconEditText) findViewById(R.id.messageEditText);
        messageEditText.setHintTextColor(Color.parseColor("#D3D9DB"));

        sendButton = (ImageView) findViewById(R.id.sendButton);

        emojiconButton = (ImageView) findViewById(R.id.emoticonButton);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        profileImageView = (CircleImageView) toolbar.findViewById(R.id.profileImageView);
        nameTextView = (TextView) toolbar.findViewById(R.id.nameTextView);
        lastSeenTextView = (TextView) toolbar.findViewById(R.id.lastSeenTextView);
        typingTextView = (TextView) findViewById(R.id.typingTextView);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        upload_notification = (LinearLayout) findViewById(R.id.upload_notification);

        bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
        messageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end makes a short history sit against the input bar instead of at the
        // top.
        layoutManager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setAdapter(groupChatMessageAdapter);

        mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);

        // Marks the chat as in front and clears stored notifications while it is open. detach sets
        // the flag back to false.
        FontActivitySession.setActivityToFront(true);
        NotificationDao notificationDao = new NotificationDao(context);
        notificationDao.deleteNotification();

        final GroupChatView conversationView = (GroupChatView) findViewById(R.id.conversationView);
        final GroupChatService conversationService = Dependencies.INSTANCE.getGroupChatService();

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();

        // The send-icon watcher is added here for the life of the view. The length watcher that
        // reports to the controller is added only in attach.
        messageEditText.addTextChangedListener(sendIconWatcher);
        String guid = ViewSession.getGuid();
        final Account account = AccountSession.getAccount(context);
        final String uid = account.getAccountId();
        final String fullname = account.getFullName();
        final String phoneNumber = account.getPhoneNumber();
        final String countryCode = account.getCountryCode();
        final String countryName = account.getCountryName();

        // Paging of older messages runs on each scroll callback. When the first visible row is
        // position 0 and FetchOffset is still above 0, the next page is read on the UI thread and
        // added with offsetload set to true. A message from this account that is not plain text
        // takes the outgoing-picture path.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                String guid = ViewSession.getGuid();


                // For example, once the offset has reached 0, reaching the top loads nothing.
                if (firstVisibleItem == 0) {
                    if (FetchOffset.getCurrentOffset() > 0) {
                        List<Message> messageListIn = conversationService.syncMessagesFromTableNext(guid, context);
                        for (Message message : messageListIn) {
                            User sender = new User(message.getUid(), message.getUserFullname(), "", "", message.getPhonenumber(), "", "", "");
                            User user = new User(uid, fullname, "", "", phoneNumber, "", countryCode, countryName);
                            if (message.getUid().equalsIgnoreCase(uid)) {
                                if (message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)) {
                                    addToDisplay(message, sender, user, false, true);
                                } else {
                                    addToDisplayPictureOutgoing(sender, user, message, true);
                                }
                            } else {
                                addToDisplay(message, sender, user, false, true);
                            }
                        }
                    }
                }
            }

        });

        // A plain click toggles selection only while multi-select is active. A long press first
        // starts multi-select with a fresh list and an action mode, unless one is already running,
        // and then toggles the pressed row.
        messageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, messageRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //If the multiselect is enabled then on click should multi select too
                if (isMultiSelect){
                    multi_select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelect){
                    multiselect_list = new ArrayList<Message>();
                    isMultiSelect = true;

                    if (mActionMode == null){
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                multi_select(position);
            }
        }));

        // Clears the static thumbnail list before this screen's uploads are reported.
        photoBeanList = new ArrayList<PhotoBean>();

        MessagesDao messagesDao = new MessagesDao(getContext());
        // The last-seen time for this notification id. onNewlyUploadReceived shows only uploads
        // whose server timestamp is strictly later than it.
        notificationLastSeen = messagesDao.getLastSeenNotification(notificationId);

        sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) this.findViewById(R.id.chat_layout);
        chat_background = (ImageView) this.findViewById(R.id.chat_background);


        NotificationCenter.getInstance().addObserver(this, 999);

        // Both calls use the current group id. Membership sets whether the input bar is visible,
        // and the upload lookup calls back into onNewlyUploadReceived.
        retrieveMemberPreview(ViewSession.getGuid());
        GroupChatReceiver.retrieveNewlyUploadPhotos(ViewSession.getGuid(), this);

        ChatBackground.setBackground(chat_background, getContext());
    }

    /**
     * All member entries are read. The input bar is shown only if the current account matches one
     * of them, compared without regard to case.
     */
    public void retrieveMemberPreview(String guid) {
        // A single read of PROD/group_chat/<guid>/group_member. Later membership changes are not
        // seen until this method is called again.
        final DatabaseReference groupRef = FirebaseDatabase.getInstance().getReference("PROD/group_chat");
        Query oldItems = groupRef.child(guid).child("group_member");
        oldItems.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
				boolean isMember = false;
				String accountId = AccountSession.getAccount(getContext()).getAccountId();
				
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each member entry's value is cast to String and compared with the account
                    // id.
                    String uid = (String) postSnapshot.getValue();

					if (uid.equalsIgnoreCase(accountId)) {
						isMember = true;
					}
                    

                }
				// With no children, or no match, isMember stays false and the input bar is hidden.
				if (isMember) {
					bottomlayout.setVisibility(VISIBLE);
				} else {
					bottomlayout.setVisibility(GONE);
				}
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        });
    }

    /**
     * The starting offset is the stored message count minus CHAT_LOAD_OFFSET, clamped to 0. A
     * group with fewer stored messages than the constant gets 0, so scrolling to the top will not
     * try to page. initFromLocalDb then loads the current page.
     */
    @Override
    public void onInitializeServerMessageFinish() {
        GroupMessagesDao messageDao = new GroupMessagesDao(context);
        int messageCount = messageDao.getCountMessagesByGuid(ViewSession.getGuid());
        int currentOffset = messageCount-Constants.CHAT_LOAD_OFFSET;
        if (currentOffset < 0) {
            currentOffset = 0;
        }
        FetchOffset.setCurrentOffset(currentOffset);
        this.initFromLocalDb();
    }

    @Override
    public void removeListAdapter() {
        // Empties the adapter and redraws. clearChat reuses this to show an empty chat.
        groupChatMessageAdapter.removeAllChat();
        groupChatMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void display(Chat chat, Users users, User user) {

    }

    @Override
    public void addToDisplay(Message message, User sender, User user, boolean fromserver, boolean offsetload) {
        // Messages from other users are always added. Messages from this account are added here
        // only when they are text or album-photo comments. Other outgoing types are expected to
        // come through addToDisplayPictureOutgoing, and are ignored here.
        if (!sender.getUid().equals(user.getUid())) {
            groupChatMessageAdapter.add(message, sender, user, context, fromserver, offsetload);
            // Index of the last row, or 0 when the adapter is empty.
            int lastMessagePosition = groupChatMessageAdapter.getItemCount() == 0 ? 0 : groupChatMessageAdapter.getItemCount() - 1;
            if (!offsetload) {
                messageRecyclerView.scrollToPosition(lastMessagePosition);
            } else {
                if (FetchOffset.getCurrentOffset() > 0){
                    // After a page of older messages, and while more remain, the list jumps to
                    // fixed position 10 instead of the newest row.
                    messageRecyclerView.scrollToPosition(10);
                }
            }

        } else {
            if (message.getMessageType().equals(Constants.MESSAGE_TYPE_TEXT) || message.getMessageType().equals(Constants.MESSAGE_TYPE_ALBUM_PHOTO_COMMENT)) {
                groupChatMessageAdapter.add(message, sender, user, context, fromserver, offsetload);
                int lastMessagePosition = groupChatMessageAdapter.getItemCount() == 0 ? 0 : groupChatMessageAdapter.getItemCount() - 1;
                if (!offsetload) {
                    messageRecyclerView.scrollToPosition(lastMessagePosition);
                } else {
                    if (FetchOffset.getCurrentOffset() > 0){
                        messageRecyclerView.scrollToPosition(10);
                    }
                }
            }
        }
        // A full refresh runs once per call, whichever branch was taken.
        groupChatMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void addToDisplayPictureOutgoing(User sender, User user, Message message, boolean offsetload) {
        // fromserver is passed as true on every call. Unlike addToDisplay, this scrolls to the
        // last row even for offset loads, and it does not call notifyDataSetChanged itself.
        groupChatMessageAdapter.add(message, sender, user, context, true, offsetload);
        int lastPosition = groupChatMessageAdapter.getItemCount() == 0 ? 0 : groupChatMessageAdapter.getItemCount() - 1;
        messageRecyclerView.scrollToPosition(lastPosition);
    }

    /**
     * Builds one thumbnail row per reported upload. It is shown only if the upload's server
     * timestamp is later than the stored last-seen time. An equal timestamp counts as already
     * seen.
     */
    @Override
    public void onNewlyUploadReceived(final NewlyUploadedPhotos newlyUploadedPhotos) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final View imageHolder = inflater.inflate(R.layout.newly_upload_item, null);

        final ImageView thumbnail = (ImageView) imageHolder.findViewById(R.id.new_image);
        TextView imageName = (TextView) imageHolder.findViewById(R.id.image_name);

        String album_id = newlyUploadedPhotos.getAlbum_id();
        String album = newlyUploadedPhotos.getAlbum();
        String photo_id = newlyUploadedPhotos.getPhoto_id();
        String uid = newlyUploadedPhotos.getUid();
        String fullname = newlyUploadedPhotos.getName();

        imageName.setText(album);

        java.util.Date lastSeendDate = new Date(notificationLastSeen);
        java.util.Date notificationDate = new Date(newlyUploadedPhotos.getServer_timestamp());

        // only uploads newer than the last seen notification are shown
        if (notificationDate.after(lastSeendDate)) {
            // Inserting at index 0 puts the most recently reported upload first in the container.
            mSelectedImagesContainer.addView(imageHolder, 0);
            retrievePhotosFromFirebase(album_id, album, uid, fullname, photo_id, thumbnail, getContext());
            upload_notification.setVisibility(VISIBLE);
        }

    }

    /**
     * The small and big storage paths differ only in their first folder and share the group, album
     * id, album name and photo id. For example, album "a1"/"Trip" with photo "p9" gives
     * .../albums/a1/Trip/photos/p9 under both folders. The bean is added to the shared static list
     * before the thumbnail loads.
     */
    public void retrievePhotosFromFirebase(final String albumId, final String albumName, final String userId, final String fullname, final String photoId, ImageView thumbnail, final Context context) {
        String fbStoragePathSmall = "album/album_photo_small/group/" + guid + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;
        String fbStoragePathBig = "album/album_photo_big/group/" + guid + "/albums/" + albumId + "/" + albumName + "/photos/" + photoId;

        final PhotoBean photoBean = new PhotoBean();
        photoBean.setFbStoragePathSmall(fbStoragePathSmall);
        photoBean.setFbStoragePathBig(fbStoragePathBig);
        photoBean.setPhotoId(photoId);
        photoBean.setOwnerId(userId);
        photoBean.setOwnerName(fullname);
        photoBean.setAlbumId(albumId);
        photoBean.setAlbumName(albumName);
        photoBeanList.add(photoBean);

        // The thumbnail loads the small image through Glide's Firebase loader, relative to the
        // storage root "PROD/".
        StorageReference ref = FirebaseStorage.getInstance().getReference("PROD/").child(fbStoragePathSmall);
        Glide.with(context.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(ref)
                .into(thumbnail);

		// On click, the full list and the clicked bean are published to the sessions before the
		// comment screen opens. The server time request that follows answers into
		// onServerTimestampReceived, which moves last-seen forward.
		thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewlyUploadSession.setPhotoBeanList(photoBeanList);
                AlbumSession.setCurrentPhotoBean(photoBean);
                goToCommentPhoto(photoBean.getFbStoragePathBig(), photoBean.getFbStoragePathSmall(), photoBean.getAlbumId(), photoBean.getAlbumName(), photoBean.getOwnerId(), photoBean.getOwnerName());

                ConversationReceiver.requestCurrentServerTimestamp(GroupChatView.this, getContext());
            }
        });
    }

    /**
     * Passes both image paths in one extra, small first, joined by the literal "_PURIBSSEP_". It
     * then finishes the hosting activity, so the context must be an Activity or the cast fails.
     */
    public void goToCommentPhoto(String fbStorageUrlBig, String fbStorageUrlSmall, String albumId, String albumName, String uid, String fullname) {
        Intent intent = new Intent(getContext(), PhotoCommentMultiView.class);
        Bundle b = new Bundle();
        b.putString("pictureUris", fbStorageUrlSmall + "_PURIBSSEP_" + fbStorageUrlBig);
        b.putString("albumId", albumId);
        b.putString("albumName", albumName);
        b.putString("uid", uid);
        b.putString("fullname", fullname);
        b.putString("guid", guid);
        intent.putExtras(b);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    /**
     * Deleting before inserting leaves the server time as the last-seen value for this
     * notification id. Uploads up to that time are hidden on later visits.
     */
    @Override
    public void onServerTimestampReceived(Long serverTimestamp) {
        MessagesDao messagesDao = new MessagesDao(getContext());
        messagesDao.deleteLastSeenNotification(notificationId);
        messagesDao.insertLastSeenNotification(notificationId, serverTimestamp);
    }

    /**
     * Reports the trimmed length of the input to the controller. For example, "  hi " gives 2. It
     * is registered only in attach, when actionListener is set.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            actionListener.onMessageLengthChanged(s.toString().trim().length());
        }
    };

    /**
     * Sends the trimmed text and then empties the field. Emptying it fires both watchers, which
     * reset the send icon and report a length of 0.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionListener.onSubmitMessage(messageEditText.getText().toString().trim());
            messageEditText.setText("");
        }
    };

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionListener.onUpPressed();
        }
    };

    /**
     * Closing the soft keyboard also closes the emoji popup, so the popup never floats without the
     * keyboard area behind it.
     */
    private final EmojiconsPopup.OnSoftKeyboardOpenCloseListener softKeyboardOpenCloseListener = new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
        @Override
        public void onKeyboardOpen(int keyBoardHeight) {
        }

        @Override
        public void onKeyboardClose() {
            if (popup.isShowing())
                popup.dismiss();
        }
    };

    /**
     * Puts the emoji at the cursor or over the selection. For example, with "abc" and "b"
     * selected, the result is "a", the emoji, then "c". With no cursor at all (a start below 0)
     * the emoji is appended.
     */
    private final EmojiconGridView.OnEmojiconClickedListener emojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {
        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            if (messageEditText == null || emojicon == null)
                return;

            // Taking min and max handles a selection made backwards, where start is greater than
            // end.
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            if (start < 0) {
                messageEditText.append(emojicon.getEmoji());
            } else {
                messageEditText.getText().replace(Math.min(start, end),
                        Math.max(start, end),
                        emojicon.getEmoji(),
                        0,
                        emojicon.getEmoji().length());
            }
        }
    };

    /**
     * Sends a synthetic DEL key press, so the editor removes the character before the cursor just
     * as the keyboard's backspace would.
     */
    private final EmojiconsPopup.OnEmojiconBackspaceClickedListener emojiconBackspaceClickedListener = new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
        @Override
        public void onEmojiconBackspaceClicked(View v) {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            messageEditText.dispatchKeyEvent(event);
        }
    };

    /**
     * There are three cases. If the popup is open, it closes. If the keyboard is already up, the
     * popup is shown over it. Otherwise the field is focused, the popup is queued to open once the
     * keyboard appears, and the keyboard is requested. In both opening cases the button changes to
     * a keyboard icon.
     */
    private final View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!popup.isShowing()) {

                if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(emojiconButton, R.drawable.ic_menu_keyboard);
                } else {
                    messageEditText.setFocusableInTouchMode(true);
                    messageEditText.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                    changeEmojiKeyboardIcon(emojiconButton, R.drawable.ic_menu_keyboard);
                }
            } else {
                popup.dismiss();
            }
        }
    };

    /**
     * Each time the popup is dismissed, by the button or by the keyboard closing, the button goes
     * back to the emoticon icon.
     */
    private final PopupWindow.OnDismissListener emojiDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            changeEmojiKeyboardIcon(emojiconButton, R.drawable.ic_menu_emoticon);
        }
    };


    /**
     * afterTextChanged sets the final icon: inactive for empty text, active otherwise.
     * onTextChanged only ever sets the inactive icon, and afterTextChanged then overrides it.
     */
    private final TextWatcher sendIconWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!messageEditText.getText().toString().equals("")) {
                sendButton.setImageResource(R.drawable.ic_chat_send);

            }
        }

        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                sendButton.setImageResource(R.drawable.ic_chat_send);

            } else {
                sendButton.setImageResource(R.drawable.ic_chat_send_active);
            }


        }
    };

    /**
     * Stores the controller and registers every input handler. Until this runs, the length
     * watcher, send, navigation and the emoji popup callbacks are not wired, and those that use
     * the controller would dereference a null listener.
     */
    @Override
    public void attach(GroupChatActionListener conversationInteractionListener) {
        this.actionListener = conversationInteractionListener;
        messageEditText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(submitClickListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        popup.setOnSoftKeyboardOpenCloseListener(softKeyboardOpenCloseListener);
        popup.setOnEmojiconClickedListener(emojiconClickedListener);
        popup.setOnEmojiconBackspaceClickedListener(emojiconBackspaceClickedListener);
        popup.setOnDismissListener(emojiDismissListener);
        emojiconButton.setOnClickListener(emojiClickListener);
    }

    /**
     * Unregisters the handlers added in attach, then drops the controller, so callbacks after this
     * point have no listener. It also clears the foreground flag set in onFinishInflate.
     */
    @Override
    public void detach(GroupChatActionListener conversationInteractionListener) {
        sendButton.setOnClickListener(null);
        messageEditText.removeTextChangedListener(textWatcher);
        toolbar.setOnMenuItemClickListener(null);
        toolbar.setNavigationOnClickListener(null);
        popup.setOnSoftKeyboardOpenCloseListener(null);
        popup.setOnEmojiconClickedListener(null);
        popup.setOnEmojiconBackspaceClickedListener(null);
        popup.setOnDismissListener(null);
        emojiconButton.setOnClickListener(null);
        this.actionListener = null;
        FontActivitySession.setActivityToFront(false);
    }


    /**
     * The group name sets both the title and the avatar fallback, with the image and guid passed
     * to the avatar helper.
     */
    @Override
    public void setupToolbar(GroupChat groupChat) {
        String username = groupChat.getGroup_name();
        Utils.loadImageElseGroupAvatar(username, groupChat.getImage(), groupChat.getGuid(), profileImageView, getContext());
        nameTextView.setText(username);
    }

    /**
     * Forwards the comment to the controller, so it needs a prior attach.
     */
    @Override
    public void sendPhotoAlbumComment(String message) {
        this.actionListener.onSubmitPhotoAlbumComment(message);
    }

    @Override
    public void enableInteraction() {
        // Only the send button is toggled. The text field stays editable.
        sendButton.setEnabled(true);
    }

    @Override
    public void disableInteraction() {
        sendButton.setEnabled(false);
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }


    /**
     * Detaches chatReceiveListener from chatReceiveQuery. Both fields must have been assigned
     * before this is called.
     */
    public void removeMessageReceiver() {
		this.chatReceiveQuery.removeEventListener(this.chatReceiveListener);
	}

	ChildEventListener chatReceiveListener;
    Query chatReceiveQuery;


    @Override
    public void sendImageAttachment(int pictureCount) {
        actionListener.onAttachPicture(pictureCount);
    }

    /**
     * Loads the current page of stored messages for the group. Because offsetload is false, each
     * added message scrolls the list to its end. With no service or a null list, nothing is added.
     */
    public void initFromLocalDb() {
        final GroupChatService conversationService = Dependencies.INSTANCE.getGroupChatService();
        String guid = ViewSession.getGuid();
        final Account account = AccountSession.getAccount(context);
        final String uid = account.getAccountId();
        final String fullname = account.getFullName();
        final String phoneNumber = account.getPhoneNumber();
        final String countryCode = account.getCountryCode();
        final String countryName = account.getCountryName();

        if (conversationService!= null) {
            List<Message> messageListIn = conversationService.syncMessagesFromTable(guid, context);

            if (messageListIn != null) {
                for (Message message : messageListIn) {
                    User sender = new User(message.getUid(), message.getUserFullname(), "", "", message.getPhonenumber(), "", "", "");
                    User user = new User(uid, fullname, "", "", phoneNumber, "", countryCode, countryName);
                    // Ownership is decided by comparing ids without regard to case. This matches
                    // the paging path in the scroll listener.
                    if (message.getUid().equalsIgnoreCase(uid)) {
                        if (message.getMessageType().equalsIgnoreCase(Constants.MESSAGE_TYPE_TEXT)) {
                            addToDisplay(message, sender, user, false, false);
                        } else {
                            addToDisplayPictureOutgoing(sender, user, message, false);
                        }
                    } else {
                        addToDisplay(message, sender, user, false, false);
                    }
                }
            }
        }
    }

    //the action mode for multi select items
    ActionMode mActionMode;
    /**
     * Handles the toolbar that appears during multi-select. Delete is hidden when the mode is
     * created. Copy copies the selection, and ending the mode clears it.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            MenuItem item = menu.findItem(R.id.action_delete);
            item.setVisible(false);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this pass.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    return true;
                case R.id.action_copy:
                    copyChat();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets selection state and replaces the list, then refreshes so the adapter drops
            // the selection highlights.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            refreshAdapter();
        }
    };

    /*
    * Set the selection for chat on click
    * */
    public void multi_select(int position) {
        // Toggles the message at this adapter position, matched by the list's equality check. The
        // action-mode title shows the count, such as "3" after three picks, and is blank when
        // nothing is selected. Nothing happens outside action mode.
        if (mActionMode != null) {
            if (multiselect_list.contains(groupChatMessageAdapter.getChat().get(position)))
                multiselect_list.remove(groupChatMessageAdapter.getChat().get(position));
            else
                multiselect_list.add(groupChatMessageAdapter.getChat().get(position));

            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();

        }
    }

    public void refreshAdapter()
    {
        // The selection list may have been replaced, so the new reference must be handed to the
        // adapter before redrawing.
        groupChatMessageAdapter.multiselect_list = multiselect_list;
        groupChatMessageAdapter.notifyDataSetChanged();
    }


    /**
     * Joins the text of the selected messages in selection order, each followed by a newline. For
     * example, picking "hi" then "yo" copies "hi\nyo\n". An empty selection copies an empty
     * string. Finishing the mode afterwards clears the selection through onDestroyActionMode.
     */
    public void copyChat() {
        StringBuffer sbCopy = new StringBuffer();

        if(multiselect_list.size() > 0)
        {
            for (int i=0; i < multiselect_list.size(); i++){
                Message selectedMessage = multiselect_list.get(i);

                String msg = selectedMessage.getText();
                sbCopy.append(msg);
                sbCopy.append("\n");

            }

        }

        String copyString = sbCopy.toString();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", copyString);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "Text copied to Clipboard", Toast.LENGTH_LONG).show();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Only "Yes" leads to clearChat. "No" cancels the dialog without changing anything.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("This will delete all chat with this user, proceed?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearChat();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Deletes rows from MessagesDao matched by this account as sender and a destination read from
     * the conversation package's ViewSession. It then empties the adapter and ends action mode.
     */
    public void clearChat() {
        Account account = AccountSession.getAccount(context);
        String accountId = account.getAccountId();
        String sender = accountId;
        String destination = com.brivano.android.mvc.conversation.view.ViewSession.getDestination();


        MessagesDao messageDao = new MessagesDao(context.getApplicationContext());
        messageDao.deleteMessageBySenderDestination(sender, destination);
        removeListAdapter();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void setWallpaper(Bitmap selectedImage) {
        // The drawable built here is not kept. Only the bitmap set on chat_background affects the
        // screen.
        new BitmapDrawable(selectedImage);
        chat_background.setImageBitmap(selectedImage);
    }

    @Override
    public void resetDefault() {
        // Restores the default background through the same helper that set it in onFinishInflate.
        ChatBackground.resetDefault(chat_background, getContext());
    }

    /**
     * Reads the next page of stored messages off the UI thread, for the group id captured when the
     * task is created.
     */
    private class FetchNextTableDataTask extends AsyncTask<String, Void, List<Message>> {
        public FetchNextTableDataTask() {
        }
        String guid = ViewSession.getGuid();

        @Override
        protected List<Message> doInBackground(String... urls) {
            //returns the list of chat from message
            final GroupChatService conversationService = Dependencies.INSTANCE.getGroupChatService();
            // The service is looked up for each run, and its result goes to onPostExecute on the
            // UI thread.
            return conversationService.syncMessagesFromTableNext(guid, context);
        }

        @Override
        protected void onPostExecute(List<Message> messageListIn) {
			GroupChatView view = (GroupChatView) findViewById(R.id.conversationView);

            for (Message message : messageListIn) {
            }
        }
    }
}
