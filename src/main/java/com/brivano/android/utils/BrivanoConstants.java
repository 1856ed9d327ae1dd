/*
 * Holds shared constants: the two deployment mode names, a chat type code, caller and action tags,
 * storage module names and bracketed separator tokens used when several values are joined into one
 * string.
 */
package com.brivano.android.utils;

public class BrivanoConstants {

    /**
     * Deployment.TYPE holds one of these two values.
     */
    public static final String DEPLOY_DEV = "DEPLOY_DEV";
    public static final String DEPLOY_PROD = "DEPLOY_PROD";

    public static final int CHAT_TYPE_COMMENT = 1;

    public static final String CALLER_CHAT_VIEWER = "CALLER_CHAT_VIEWER";

    public static final String FB_APP_NAME = "https://firebase-app.example";
    public static final String FB_MODULE_ALBUM_COVER = "album_cover";

    /**
     * The leading slash and trailing underscore are part of the value, so code that builds a name
     * from these gets both as written.
     */
    public static final String FB_MODULE_CHAT_PICTURE_ATTACH_SMALL_ = "/chat_picture_attach_small_";
    public static final String FB_MODULE_CHAT_PICTURE_ATTACH_BIG_   = "/chat_picture_attach_big_";

    public static final String FB_MODULE_ALBUM_PHOTO_BIG   = "album_photo_big";

    public static final String FB_MODULE_ALBUM_PHOTO_SMALL = "album_photo_small";

    public static final String FB_SIZE_SEPARATOR = "[FB_SIZE_SEPARATOR]";

    public static final String PHOTO_VAL_NAME_SEPARATOR = "[PHOTO_VAL_SEPARATOR]";

    public static final String VERSION_LATEST = "version_latest";

    public static final String CALLER_PHOTOS_COLLECTION = "CALLER_PHOTOS_COLLECTION";

    public static final String ACTION_ROOM_INVITE = "ACTION_ROOM_INVITE";
}
