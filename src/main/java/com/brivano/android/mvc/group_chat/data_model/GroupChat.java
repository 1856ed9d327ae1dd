package com.brivano.android.mvc.group_chat.data_model;

/**
 * Firebase record at PROD/group_chat/&lt;guid&gt; (keys group_name, guid, image, created_time).
 * user_group_key is set locally: the key of the group's entry under PROD/users/&lt;uid&gt;/user_groups.
 */
public class GroupChat {

    private String group_name;
    private String guid;
    private String image;
    private String created_time;
    private String user_group_key;

    public GroupChat() { // required by Firebase
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getUser_group_key() {
        return user_group_key;
    }

    public void setUser_group_key(String user_group_key) {
        this.user_group_key = user_group_key;
    }
}
