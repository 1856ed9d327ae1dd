package com.brivano.android.mvc.group_chat_list.data_model;

/**
 * One entry of PROD/users/&lt;uid&gt;/user_groups: its push key and the group id it holds.
 */
public class UserGroup {

    private final String guidKey;
    private final String guidVal;

    public UserGroup(String guidKey, String guidVal) {
        this.guidKey = guidKey;
        this.guidVal = guidVal;
    }

    public String getGuidKey() {
        return guidKey;
    }

    public String getGuidVal() {
        return guidVal;
    }
}
