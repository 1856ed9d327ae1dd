/*
 * Displays the one-to-one chat between the own account and the ViewSession destination, and turns
 * input into calls on the attached ConversationActionListener. Messages reach one adapter from
 * three paths: the server chat through display, single messages through addToDisplay, and pages of
 * the local message table through onInitializeServerMessageFinish and the scroll listener, which
 * both use the static FetchOffset. The adapter orders messages by timestamp and skips repeats.
 * onFinishInflate builds the views, attach must run after it to wire the input listeners, and
 * detach removes them and clears the listener. The emoji popup shares the message field with the
 * soft keyboard.
 */
package com.brivano.android.mvc.conversation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivano.android.R;
import com.brivano.android.account.AccountSession;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.Utils;
import com.brivano.android.mvc.conversation.data_model.Chat;
import com.brivano.android.mvc.conversation.data_model.Message;
import com.brivano.android.mvc.conversation.database.FetchOffset;
import com.brivano.android.mvc.conversation.database.MessagesDao;
import com.brivano.android.mvc.conversation.service.ConversationService;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.utils.ChatBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;
import nl.changer.polypicker.ImagePickerActivity;

/**
 * One-to-one chat page of PagerActivity. It shows the conversation with ViewSession.getDestination()
 * from the local table and the server, in time order, and forwards user input to the listener set
 * in attach.
 */
public class ConversationView extends LinearLayout implements ConversationDisplayer {

    /**
     * Request code of the image picker started from the toolbar; PagerActivity hands its result
     * back through sendImageAttachment.
     */
    public static final int REQUEST_PICK_IMAGES = 17;

    /**
     * Size of the first page read from the local table; for example, 30 stored messages give a
     * start offset of 18, and 8 messages give 0.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * One adapter for all message sources; its duplicate check keeps server and local copies of a
     * message from both showing.
     */
    private final ConversationMessageAdapter conversationMessageAdapter;
    /**
     * Own account id, read once at construction; the adapter and every key built here use it.
     */
    private final String self;
    private ConversationActionListener actionListener;
    private RecyclerView messageRecyclerView;
    private EmojiconEditText messageEditText;
    private ImageView sendButton;
    private ImageView emojiconButton;
    private ImageView chat_background;
    private Toolbar toolbar;
    private CircleImageView profileImageView;
    private TextView nameTextView;
    private TextView typingTextView;
    private EmojiconsPopup popup;
    /**
     * True while an older page is posted but not yet added, so further scroll callbacks do not
     * queue more loads.
     */
    private boolean loadingOlder;

    public ConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        self = AccountSession.getAccount(context).getAccountId();
        conversationMessageAdapter = new ConversationMessageAdapter(LayoutInflater.from(context), self);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is merged into this view, so the findViewById calls below search this view's
        // own children.
        inflate(getContext(), R.layout.merge_conversation_view, this);
        // The popup sizes itself from the soft keyboard and is shown in the keyboard's place,
        // hence the root view.
        popup = new EmojiconsPopup(getRootView(), getContext());
        popup.setSizeForSoftKeyboard();

        messageEditText = (EmojiconEditText) findViewById(R.id.messageEditText);
        sendButton = (ImageView) findViewById(R.id.sendButton);
        emojiconButton = (ImageView) findViewById(R.id.emoticonButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profileImageView = (CircleImageView) toolbar.findViewById(R.id.profileImageView);
        nameTextView = (TextView) toolbar.findViewById(R.id.nameTextView);
        typingTextView = (TextView) findViewById(R.id.typingTextView);
        chat_background = (ImageView) findViewById(R.id.chat_background);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.inflateMenu(R.menu.conversation_view);
        // A placeholder name from the session, shown until setupToolbar delivers the server user.
        nameTextView.setText(ViewSession.getDestinationUserName());
        hideTyping();

        messageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end fills the list from the bottom, so the newest messages stay in
        // view.
        layoutManager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setAdapter(conversationMessageAdapter);
        // Older pages come from the local table while the first row is in view. The page is
        // added after the scroll callback, outside the list's layout pass.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive offset means older rows remain in the local table; at 0, scrolling to
                // the top loads nothing.
                if (!loadingOlder && layoutManager.findFirstVisibleItemPosition() == 0 && FetchOffset.getCurrentOffset() > 0) {
                    loadingOlder = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (Message message : conversationService().syncMessagesFromTableNext(self, ViewSession.getDestination(), getContext())) {
                                conversationMessageAdapter.add(message);
                            }
                            loadingOlder = false;
                        }
                    });
                }
            }
        });

        // Unlike textWatcher, this watcher is never removed, so the send icon follows the text
        // even while the view is detached.
        messageEditText.addTextChangedListener(sendIconWatcher);
        ChatBackground.setBackground(chat_background, getContext());
    }

    private ConversationService conversationService() {
        return Dependencies.INSTANCE.getConversationService();
    }

    private void scrollToLast() {
        // Math.max keeps the position at 0 for an empty list instead of -1.
        messageRecyclerView.scrollToPosition(Math.max(conversationMessageAdapter.getItemCount() - 1, 0));
    }

    /**
     * Shows the server copy of the conversation; messages already shown are skipped.
     */
    @Override
    public void display(Chat chat, String companionId) {
        // Adding one message at a time lets the adapter place each by timestamp and skip those
        // already shown from the local table.
        for (int i = 0; i < chat.size(); i++) {
            conversationMessageAdapter.add(chat.get(i));
        }
        scrollToLast();
    }

    @Override
    public void disableInteraction() {
        sendButton.setEnabled(false);
    }

    @Override
    public void enableInteraction() {
        sendButton.setEnabled(true);
    }

    @Override
    public void setupToolbar(User user) {
        nameTextView.setText(user.getName());
        Utils.loadImageElseUserAvatar(user.getName(), user.getImage(), user.getUid(), profileImageView, getContext());
    }

    /**
     * A message from the server (isSuitableMessage) is also stored in the local table, once, under
     * the key ConversationReceiver checks. The direction follows the message's sender.
     */
    @Override
    public void addToDisplay(Message message, String status, boolean isSuitableMessage, boolean isOutgoing) {
        if (isSuitableMessage) {
            // The key is sender_destination_timestamp, for example a_b_1500 for a message from a
            // to b stamped 1500.
            String detectMessage = message.getSender() + "_" + message.getDestination() + "_" + message.getTimestamp();
            if (!conversationService().isMessageExist(detectMessage, getContext())) {
                new MessagesDao(getContext()).insertMessage(message);
            }
        }
        conversationMessageAdapter.add(message);
        scrollToLast();
        // Incoming messages reset the companion's unread count at once because the chat is open.
        if (!self.equals(message.getSender())) {
            markCompanionMessagesRead();
        }
    }

    /**
     * The companion's messages shown in the open chat no longer count as unread in the Chats tab.
     */
    private void markCompanionMessagesRead() {
        // The key is companion_self, matching the conversation id the presenter uses for read
        // status.
        Dependencies.INSTANCE.getConversationListService().resetUnreadMessageCount(getContext(), ViewSession.getDestination() + "_" + self);
    }

    @Override
    public void addToDisplayPictureOutgoing(String picturePath, Message message, boolean isSuitableMessage) {
        // Only the message is added; it already carries the local paths in its picture URIs.
        conversationMessageAdapter.add(message);
        scrollToLast();
    }

    @Override
    public void hideTyping() {
        typingTextView.setVisibility(GONE);
    }

    @Override
    public void showTyping() {
        typingTextView.setText(R.string.conversation_typing);
        typingTextView.setVisibility(VISIBLE);
    }

    /**
     * Must be called after inflation. The handlers use actionListener without a null check.
     */
    @Override
    public void attach(ConversationActionListener conversationActionListener) {
        this.actionListener = conversationActionListener;
        // textWatcher is added here and removed in detach, so typing is reported only while a
        // listener is attached.
        messageEditText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(submitClickListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        popup.setOnSoftKeyboardOpenCloseListener(softKeyboardOpenCloseListener);
        popup.setOnEmojiconClickedListener(emojiconClickedListener);
        popup.setOnEmojiconBackspaceClickedListener(emojiconBackspaceClickedListener);
        popup.setOnDismissListener(emojiDismissListener);
        emojiconButton.setOnClickListener(emojiClickListener);
    }

    @Override
    public void detach(ConversationActionListener conversationActionListener) {
        // Mirrors attach and nulls the listener; the scroll listener and sendIconWatcher stay
        // registered.
        sendButton.setOnClickListener(null);
        messageEditText.removeTextChangedListener(textWatcher);
        toolbar.setNavigationOnClickListener(null);
        toolbar.setOnMenuItemClickListener(null);
        popup.setOnSoftKeyboardOpenCloseListener(null);
        popup.setOnEmojiconClickedListener(null);
        popup.setOnEmojiconBackspaceClickedListener(null);
        popup.setOnDismissListener(null);
        emojiconButton.setOnClickListener(null);
        this.actionListener = null;
    }

    @Override
    public void sendImageAttachment(int requestCode) {
        // The request code is forwarded as the viewId argument; the presenter reads the picks from
        // UriRepo, not from this value.
        actionListener.onAttachPicture(requestCode);
    }

    @Override
    public void setWallpaper(Bitmap bitmap) {
        chat_background.setImageBitmap(bitmap);
    }

    /**
     * Pages the local table from its last PAGE_SIZE rows, then shows them.
     */
    @Override
    public void onInitializeServerMessageFinish() {
        int messageCount = new MessagesDao(getContext()).getCountMessagesFor(self, ViewSession.getDestination());
        // Sets the paging start to the last PAGE_SIZE rows before loading, so the scroll listener
        // can then page back toward offset 0.
        FetchOffset.setCurrentOffset(Math.max(messageCount - PAGE_SIZE, 0));
        for (Message message : conversationService().syncMessagesFromTable(self, ViewSession.getDestination(), getContext())) {
            conversationMessageAdapter.add(message);
        }
        scrollToLast();
        // The companion's stored messages are now on screen, so their unread count is reset.
        markCompanionMessagesRead();
    }

    @Override
    public void resetDefault() {
        ChatBackground.resetDefault(chat_background, getContext());
    }

    /**
     * The companion has read the conversation messageId: every outgoing message shows as read.
     */
    @Override
    public void updateListMessageStatus(String messageId) {
        // messageId is not used; the adapter marks every message sent by self as read.
        conversationMessageAdapter.markOutgoingRead();
    }

    @Override
    public void removeListAdapter() {
        // Clears only the adapter; the local table and FetchOffset are left unchanged.
        conversationMessageAdapter.removeAllChat();
    }

    @Override
    public void sendPhotoAlbumComment(String message) {
        actionListener.onSubmitPhotoAlbumComment(message);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank input counts as no lines at all.
            int lineCount = s.toString().trim().length() == 0 ? 0 : Math.max(messageEditText.getLineCount(), 1);
            // Non-blank text counts as at least one line even while getLineCount still reports 0
            // before the field is laid out. For example, typing "hi" reports 1, and spaces alone
            // report 0.
            actionListener.onMessageLengthChanged(lineCount);
        }
    };

    private final TextWatcher sendIconWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon follows the raw length, so spaces alone show the active icon even though
            // the send click ignores them.
            sendButton.setImageResource(s.length() == 0 ? R.drawable.ic_chat_send : R.drawable.ic_chat_send_active);
        }
    };

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A blank message is not sent.
            String message = messageEditText.getText().toString().trim();
            if (message.length() == 0) {
                return;
            }
            actionListener.onSubmitMessage(message);
            // Clearing the field fires textWatcher with 0, which disables the send button and,
            // through the presenter, resets typing.
            messageEditText.setText("");
        }
    };

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionListener.onUpPressed();
        }
    };

    private final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The picker result reaches the presenter later through PagerActivity and
            // sendImageAttachment; other items return false so they are handled elsewhere.
            if (item.getItemId() == R.id.action_attach_picture) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), ImagePickerActivity.class), REQUEST_PICK_IMAGES);
                return true;
            }
            return false;
        }
    };

    private final EmojiconsPopup.OnSoftKeyboardOpenCloseListener softKeyboardOpenCloseListener = new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
        @Override
        public void onKeyboardOpen(int keyBoardHeight) {
        }

        @Override
        public void onKeyboardClose() {
            // The popup stands in the keyboard's space, so it is closed when the keyboard goes
            // away.
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    private final EmojiconGridView.OnEmojiconClickedListener emojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {
        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A negative selection start means there is no cursor, so the emoji goes to the end.
            // Otherwise it replaces the selection, ordered with min and max, so a backwards
            // selection from 5 to 2 replaces 2 to 5.
            if (start < 0) {
                messageEditText.append(emojicon.getEmoji());
            } else {
                messageEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                        emojicon.getEmoji(), 0, emojicon.getEmoji().length());
            }
        }
    };

    private final EmojiconsPopup.OnEmojiconBackspaceClickedListener emojiconBackspaceClickedListener = new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
        @Override
        public void onEmojiconBackspaceClicked(View v) {
            // Sends a delete key-down event to the field so it deletes as the keyboard's delete
            // key would.
            messageEditText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
        }
    };

    private final View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts as a toggle: a second tap closes the popup.
            if (popup.isShowing()) {
                popup.dismiss();
                return;
            }
            // With the keyboard already open, the popup can show at once. Otherwise the field is
            // focused, the popup waits for the keyboard, and the keyboard is requested.
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
            } else {
                messageEditText.setFocusableInTouchMode(true);
                messageEditText.requestFocus();
                popup.showAtBottomPending();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            // The icon offers the keyboard while the popup is up; emojiDismissListener restores
            // the emoji icon.
            emojiconButton.setImageResource(R.drawable.ic_menu_keyboard);
        }
    };

    private final PopupWindow.OnDismissListener emojiDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            emojiconButton.setImageResource(R.drawable.ic_menu_emoticon);
        }
    };
}
