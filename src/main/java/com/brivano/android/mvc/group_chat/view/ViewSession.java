package com.brivano.android.mvc.group_chat.view;

/**
 * Group chat state shared through static fields across the whole process, the group twin of
 * conversation.view.ViewSession. Values persist until overwritten and are null before the first
 * set.
 */
public class ViewSession {

    /**
     * The group id, i.e. the key of PROD/group_chat/&lt;guid&gt;.
     */
    private static String guid;
    /**
     * The key of this group's entry under PROD/users/&lt;uid&gt;/user_groups.
     */
    private static String guidKey;
    private static String groupName;
    private static String image;

    public static String getGuid() {
        return guid;
    }

    public static void setGuid(String guid) {
        ViewSession.guid = guid;
    }

    public static String getGuidKey() {
        return guidKey;
    }

    public static void setGuidKey(String guidKey) {
        ViewSession.guidKey = guidKey;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static void setGroupName(String groupName) {
        ViewSession.groupName = groupName;
    }

    public static String getImage() {
        return image;
    }

    public static void setImage(String image) {
        ViewSession.image = image;
    }
}
