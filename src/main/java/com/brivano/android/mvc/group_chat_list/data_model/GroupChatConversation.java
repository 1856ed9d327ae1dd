/*
 * Immutable row value, built by the group list from a group record and its latest message, or from
 * the local group table with only uid, name and image set.
 */
package com.brivano.android.mvc.group_chat_list.data_model;

/**
 * One row of the group list: the group (uid, name, image) and its last message. Equal when the
 * group uid is equal.
 */
public class GroupChatConversation {

    /**
     * The group id (guid); the only field equals and hashCode use.
     */
    private final String uid;
    private final String userUid;
    private final String senderUid;
    private final String name;
    private final String image;
    private final String message;
    private final String timestamp;
    /**
     * Messages from others not yet marked read, counted when the row was built; rows from the
     * local group table carry 0.
     */
    private final int unreadCount;
    private final String messageType;

    public GroupChatConversation(String uid, String userUid, String senderUid, String name, String image, String message, String timestamp, int unreadCount, String messageType) {
        this.uid = uid;
        this.userUid = userUid;
        this.senderUid = senderUid;
        this.name = name;
        this.image = image;
        this.message = message;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.messageType = messageType;
    }

    public String getUid() {
        return uid;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getMessageType() {
        return messageType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupChatConversation that = (GroupChatConversation) o;
        // Rows of the same group match whatever their message fields hold; two null uids are also
        // equal.
        return uid != null ? uid.equals(that.uid) : that.uid == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: 0 for a null uid, else the uid's hash.
        return uid != null ? uid.hashCode() : 0;
    }
}
