/*
 * Holds string and int constants shared across the app: key names for a Firebase Realtime Database
 * tree, folder names in Firebase Storage, message-type codes, separators for composed strings, and
 * limits. The class has no behaviour of its own. Other code reads these values to build database
 * and storage paths and to compare stored fields. Changing a value therefore changes which stored
 * data is read or written.
 */
package com.brivano.android.mvc;

/**
 * This class is for holding all the static constants
 */

public class Constants {

    public static final String LOG_TAG="leksi";
    public static final String BRIVANO_DOMAIN="brivano.com";
    public static final String MOBILE_APPENDER = "_brivano";
    public static final String URI_SEPARATOR = ":";
    /**
     * The separators are multi-character text markers, so a value that itself contains one of
     * these markers would be split at the wrong place.
     */
    public static final String PHOTO_ID_SEPARATOR = "_PIDSEP_";
    public static final String PHOTO_URI_BIGSMALL_SEPARATOR = "_PURIBSSEP_";
    public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
    public static final String WALPAPER_TYPE_CHAT = "WALPAPER_TYPE_CHAT";
    public static final String FILE_ATTACH = "attach";
    public static final String MESSAGE_PICTURE_IDX = "MESSAGE_PICTURE_IDX";
    public static final String REGISTRATION_VERIFICATION_INTENT = "REGISTRATION_VERIFICATION_INTENT";
    public static final int NOTIFICATION_PRIVATE_TYPE = 0;
    public static final int NOTIFICATION_GROUP_TYPE = 0;

    /**
     * Message types are the string codes "0" to "5", not ints, so they must be compared with
     * equals against these constants; each code is distinct.
     */
    public static final String MESSAGE_TYPE_TEXT = "0";
    public static final String MESSAGE_TYPE_IMAGE_1ITEM = "1";
    public static final String MESSAGE_TYPE_IMAGE_2ITEM = "2";
    public static final String MESSAGE_TYPE_IMAGE_3ITEM = "3";
    public static final String MESSAGE_TYPE_NOTIFICATION = "4";
    public static final String MESSAGE_TYPE_ALBUM_PHOTO_COMMENT = "5";



    public static final String USER = "user";
    public static final String GROUP = "group";
    public static final String IMAGE = "image";



    public static final int CHAT_LOAD_OFFSET = 12;


    // Firebase constants
    public static final String FIREBASE_PHOTOS = "photos";
    /**
     * The keys below name children in the database, and several share the same text. USER and
     * FIREBASE_USER are both "user", FIREBASE_CHAT_MESSAGES and FIREBASE_MESSAGES are both
     * "messages", and "uid" and "image" also appear more than once. Changing one of them may need
     * the others that share its text checked as well.
     */
    public static final String FIREBASE_PHOTO_ID = "photo_id";
    public static final String FIREBASE_USERS = "users";
    public static final String FB_USER_GROUPS ="user_groups";
    public static final String FIREBASE_GLOBALMESSAGES = "globalmessages";
    public static final String FIREBASE_CHAT = "chat";
    public static final String FIREBASE_CHAT_MESSAGES = "messages";

    public static final String FIREBASE_USER = "user";
    public static final String FIREBASE_ALBUM = "album";
    public static final String FIREBASE_ALBUM_ID = "album_id";
    public static final String FIREBASE_GROUP_IMAGE = "image";
    public static final String FIREBASE_GROUP_CHAT = "group_chat";
    public static final String FIREBASE_GROUP_MEMBER = "group_member";
    public static final String FIREBASE_MESSAGES = "messages";
    public static final String FIREBASE_MOBILE_NUMBERS = "mobile_numbers";
    public static final String FIREBASE_FCM = "fcm";
    public static final String FIREBASE_NEWLY_UPLOADED = "newly_uploaded";

    //Firebase Root Folder
    public static final String FIREBASE_ROOT = "PROD/";

    public static final String FIREBASE_USERS_OWNER_ID = "owner_id";
    public static final String FIREBASE_USERS_NAME = "name";
    public static final String FIREBASE_USERS_EMAIL = "email";
    public static final String FIREBASE_USERS_PHONENUMBER = "phonenumber";
    public static final String FIREBASE_USERS_UID = "uid";
    public static final String FIREBASE_USERS_IMAGE = "image";
    public static final String FIREBASE_USERS_DEVICE_MANUFACTURE = "device_manufacture";
    public static final String FIREBASE_USERS_DEVICE_NAME = "device_name";
    public static final String FIREBASE_USERS_COUNTRY_CODE = "country_code";
    public static final String FIREBASE_USERS_COUNTRY_NAME = "country_name";
    public static final String FIREBASE_USERS_JOIN_DATE = "join_date";
    public static final String FIREBASE_USERS_STATUS = "status";
    public static final String FIREBASE_USERS_FIRST_NAME = "first_name";
    public static final String FIREBASE_USERS_LAST_NAME = "last_name";


    public static final String FIREBASE_FCM_TOKEN = "token";
    public static final String FIREBASE_FCM_ENABLED = "enabled";





    public static final String FIREBASE_CHAT_TEXT = "text";
    public static final String FIREBASE_CHAT_TIMESTAMP = "timestamp";
    public static final String FIREBASE_SERVER_TIMESTAMP = "server_timestamp";
    public static final String FIREBASE_CHAT_MESSAGE_TYPE = "messageType";
    public static final String FIREBASE_CHAT_MESSAGE_STATUS = "message_status";
    public static final String FIREBASE_CHAT_CURRENT_READER_STATUS = "current_reader_status";
    public static final String FIREBASE_CHAT_IP_ADDRESS = "ip_address";
    public static final String FIREBASE_CHAT_MESSAGE_STATUS_INFO = "read_session_info";
    public static final String FIREBASE_CHAT_READER_START_READ = "reader_start_read";
    public static final String FIREBASE_CHAT_TYPING = "typing";

    /**
     * Status fields hold these short letter codes rather than words, so stored values must match
     * them exactly, including case.
     */
    public static final String FIREBASE_CHAT_MESSAGE_STATUS_DELIVERED = "D";
    public static final String FIREBASE_CHAT_MESSAGE_STATUS_READ = "R";

    public static final String FIREBASE_CHAT_CURRENT_READER_NOW_LEFT = "NL";
    public static final String FIREBASE_CHAT_CURRENT_READER_NOW_READ = "NR";


    // Firebase group chat
    public static final String FB_GROUP_CHAT_NAME = "group_name";
    public static final String FB_GROUP_CHAT_GUID = "guid";
    public static final String FB_GROUP_CHAT_IMAGE = "image";
    public static final String FB_GROUP_CHAT_CREATED_TIME = "created_time";

    // Firebase storage
    public static final String FB_STORAGE_USER_PROFILE_PIC_THUMB ="user_profile_pic_thumb";
    /**
     * The two thumbnail folders are the first segment of the paths Utils builds as
     * folder/uid/name. For example, a group with uid g1 and picture p.jpg is read from
     * group_profile_pic_thumb/g1/p.jpg.
     */
    public static final String FB_STORAGE_GROUP_PROFILE_PIC_THUMB ="group_profile_pic_thumb";
    public static final String FB_STORAGE_USER_PROFILE_PIC_LARGE ="user_profile_pic_large";
    public static final String FB_STORAGE_GROUP_PROFILE_PIC_LARGE ="group_profile_pic_large";

    public static final String FIREBASE_USERS_LASTSEEN = "lastSeen";


    public static final String FIREBASE_USERS_JOIN_DATE_MILIS ="join_date_milis";
    public static final String FIREBASE_MOBILE_NUMBERS_UID ="uid";

    public static final int MAX_ALBUM_COUNT = 6;
    public static final int MAX_PHOTO_COUNT = 20;


    /**
     * Two distinct int tags, 0 and 1, for telling the two item kinds apart.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_PHOTO = 1;

}
