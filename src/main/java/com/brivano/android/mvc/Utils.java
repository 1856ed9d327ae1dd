/*
 * Static helpers for two jobs: turning timestamps into text and loading profile pictures into
 * views. getCurrentTimestamp writes the current UTC time as yyyy/MM/dd/HH/mm/ss. getTimestamp and
 * getDate read the first five fields of such text back and shift them by the device's time-zone
 * offset into a local clock time or local date. The image loaders share one pattern: if a picture
 * name is present, they build the Storage path thumbnail-folder/uid/name, get a reference from the
 * shared storage service and hand it to Glide through FirebaseImageLoader. Otherwise they show a
 * local drawable as Glide's placeholder. No state is kept between calls.
 */
package com.brivano.android.mvc;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.StorageReference;
import com.brivano.android.R;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.brivano.android.mvc.user.data_model.User;
import com.brivano.android.ui.contact.CircularImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {


    /**
     * Current UTC time as yyyy/MM/dd/HH/mm/ss, for example ending in /23/45/07. A new formatter is
     * made on each call, since SimpleDateFormat is not thread-safe.
     */
    public static String getCurrentTimestamp() {

        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        // Forcing UTC makes the text independent of the device zone; getTimestamp and getDate add
        // the local offset on the assumption that the text is UTC.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(new Date());
    }

    /**
     * Same UTC instant with dashes between the fields, so this text cannot be parsed by
     * getTimestamp or getDate, which expect slashes.
     */
    public static String getCurrentTimestampDeskFormat() {

        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(new Date());
    }


    /**
     * Turns a UTC yyyy/MM/dd/HH/mm text into a local HH:mm clock time; null input gives an empty
     * string, and text that fails to parse gives null.
     */
    public static String getTimestamp(String timestamp) {
        String curDateTime = null;
        try {

            // Only yyyy/MM/dd/HH/mm is read: a trailing /ss from getCurrentTimestamp is ignored
            // both by parse and by the split below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm");

            if (timestamp == null) {
                return "";
            } else {

                // The parsed instant is used only to look up the zone offset in force around that
                // time, so daylight-saving periods get their own offset.
                long currentDate = sdf.parse(timestamp).getTime();

                long diff = TimeZone.getDefault().getOffset(currentDate);

                // The offset in milliseconds is split into whole hours and minutes. A negative
                // offset gives negative parts: for example, -19800000 ms gives hour -5 and minutes
                // -30.
                long hour = ((diff / (1000 * 60 * 60)) % 24);
                long minutes = ((diff / (1000 * 60)) % 60);


                // Fields 3 and 4 are HH and mm taken straight from the text, which is the UTC
                // clock time; the offset parts are then added to them.
                String[] timestampPart = timestamp.split("/");
                long h = Long.parseLong(timestampPart[3]);
                long m = Long.parseLong(timestampPart[4]);

                // shift the UTC hour and minute by the local offset, wrapping within one day
                long totalMinutes = ((h * 60 + m + hour * 60 + minutes) % 1440 + 1440) % 1440;
                // Tracing 23:45 UTC with a +2h offset: 1425+120=1545, and 1545 mod 1440 is 105, so
                // the result is 1:45. With a -5:30 offset, 1425-330=1095, giving 18:15. Only the
                // clock time moves here; no date is produced.
                h = totalMinutes / 60;
                m = totalMinutes % 60;

                // The padding below makes every result HH:mm; for example, h=1 and m=5 become
                // 01:05, while h and m both 10 or more keep this unpadded text.
                curDateTime = h + ":" + m;


                if (h < 10) {
                    if (m < 10) {
                        curDateTime = "0" + h + ":0" + m;
                    } else {
                        curDateTime = "0" + h + ":" + m;

                    }
                } else {
                    if (m < 10) {
                        curDateTime = h + ":0" + m;
                    }

                }
            }


        } catch (ParseException e) {
        }
        return curDateTime;
    }

    /**
     * Turns a UTC yyyy/MM/dd/HH/mm text into the local calendar date as dd/MM/yyyy; null input
     * gives an empty string, and text that fails to parse gives null.
     */
    public static String getDate(String timestamp) {
        String curDateTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm");

            if (timestamp == null) {
                return "";
            } else {


                // This parser uses the device zone, so the UTC text is read as if it were local
                // time, which places the instant off by exactly the local offset.
                Date date = sdf.parse(timestamp);

                long currentDate = date.getTime();

                long diff = TimeZone.getDefault().getOffset(currentDate);


                // Adding the offset cancels that shift, so formatting in the local zone shows the
                // UTC time moved into local time. For example, 23:45 UTC read in a +2h zone is the
                // instant 21:45 UTC; adding 2h gives 23:45 UTC, which prints as 01:45 on the next
                // day, so the next day's date is returned.
                currentDate = currentDate + diff;


                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");

                curDateTime = sdfDate.format(new Date(currentDate));
            }

        } catch (ParseException ex) {
        }

        return curDateTime;
    }

    /**
     * @param time a unix time in milliseconds
     * @return the time formatted as yyyy/MM/dd/HH/mm
     */
    public static String convertTime(long time) {

        Date date = new Date(time);
        // The formatter uses the device zone, not UTC, so the result is local clock time in the
        // same slash layout that getTimestamp and getDate parse; no seconds field is written.
        Format format = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
        return format.format(date);

    }

    /**
     * Load the user's thumbnail from the cloud, or a black account icon if there is no picture.
     */
    public static void loadImageElseBlack(String image, String uid, CircleImageView ivUserProfilePhoto, Context context) {

        // IllegalArgumentException thrown by Glide is ignored
        try {
            // A picture name counts only if it is non-null, non-empty and not the text "null" in
            // any case. The path is then, for example, user_profile_pic_thumb/u1/p.jpg for uid u1
            // and name p.jpg.
            if (image != null && image.length() > 0 && !image.equalsIgnoreCase("null")) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                // The reference comes from the shared Dependencies storage service, and
                // FirebaseImageLoader lets Glide fetch it from Firebase Storage.
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {
                // With an empty model there is no image to fetch, so the view is left showing the
                // placeholder drawable.
                Glide.with(context)
                        .load("")
                        .placeholder(R.drawable.ic_account_circle_black)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Load the group's thumbnail from the cloud, or an avatar chosen by the group name's first letter.
     */
    public static void loadImageElseGroupAvatar(String groupName, String image, String uid, CircleImageView ivUserProfilePhoto, Context context) {
        // Glide.with throws IllegalArgumentException for some contexts, such as a destroyed
        // activity. As in the other loaders, it is swallowed and the view stays as it was.
        try {
            if (image != null && image.length() > 0 && !image.equalsIgnoreCase("null")) {
                // Group pictures come from the group thumbnail folder, keyed by the uid passed in,
                // for example group_profile_pic_thumb/g1/p.jpg.
                String thumbImage = Constants.FB_STORAGE_GROUP_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {

                //select avatar by first letter:
                //abc
                //def
                //ghi
                //anything else
                int[] avatarArr = new int[]{
                        R.drawable.group_avatar_purple_256,
                        R.drawable.group_avatar_green_256,
                        R.drawable.group_avatar_red_256,
                        R.drawable.group_avatar_purple_256
                };

                // The first and last array entries are the same drawable, so names starting with a
                // to c look the same as names outside a to i.
                int avatar = 0;

                // groupName must not be null, since startsWith is called on it. An empty name, or
                // one starting with any other character such as a digit or an accented letter,
                // takes the last entry; for example, "Study" gets avatarArr[3].
                if (groupName.startsWith("a") || groupName.startsWith("A") || groupName.startsWith("b") || groupName.startsWith("B") || groupName.startsWith("c") || groupName.startsWith("C")) {
                    avatar = avatarArr[0];
                } else if (groupName.startsWith("d") || groupName.startsWith("D") || groupName.startsWith("e") || groupName.startsWith("E") || groupName.startsWith("f") || groupName.startsWith("F")) {
                    avatar = avatarArr[1];
                } else if (groupName.startsWith("g") || groupName.startsWith("G") || groupName.startsWith("h") || groupName.startsWith("H") || groupName.startsWith("i") || groupName.startsWith("I")) {
                    avatar = avatarArr[2];
                } else {
                    avatar = avatarArr[3];
                }

                Glide.with(context)
                        .load("")
                        .placeholder(avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Load the user's thumbnail from the cloud, or an avatar chosen by the user name's first letter.
     */
    public static void loadImageElseUserAvatar(String userName, String image, String uid, CircleImageView ivUserProfilePhoto, Context context) {
        try {
            // Same test for a usable picture name as the group loader, but the path uses the user
            // thumbnail folder.
            if (image != null && image.length() > 0 && !image.equalsIgnoreCase("null")) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {

                //select avatar by first letter:
                //abc
                //def
                //ghi
                //anything else
                int[] avatarArr = new int[]{
                        R.drawable.user_avatar_purple_256,
                        R.drawable.user_avatar_green_256,
                        R.drawable.user_avatar_red_256,
                        R.drawable.user_avatar_purple_256
                };

                int avatar = 0;

                // Same letter buckets as the group loader, with user drawables, and userName must
                // not be null here; for example, "Dana" picks the green entry.
                if (userName.startsWith("a") || userName.startsWith("A") || userName.startsWith("b") || userName.startsWith("B") || userName.startsWith("c") || userName.startsWith("C")) {
                    avatar = avatarArr[0];
                } else if (userName.startsWith("d") || userName.startsWith("D") || userName.startsWith("e") || userName.startsWith("E") || userName.startsWith("f") || userName.startsWith("F")) {
                    avatar = avatarArr[1];
                } else if (userName.startsWith("g") || userName.startsWith("G") || userName.startsWith("h") || userName.startsWith("H") || userName.startsWith("i") || userName.startsWith("I")) {
                    avatar = avatarArr[2];
                } else {
                    avatar = avatarArr[3];
                }
                Glide.with(context)
                        .load("")
                        .placeholder(avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Load the user's thumbnail from the cloud, or an avatar chosen by the user name's first letter,
     * into a plain (square) ImageView.
     */
    public static void loadImageElseUserAvatarSquare(String userName, String image, String uid, ImageView ivUserProfilePhoto, Context context) {

        // Unlike loadImageElseUserAvatar, a null name is replaced by an empty one, which then
        // falls into the last avatar bucket.
        if (userName == null) {
            userName = "";
        }
        try {


            if (image != null && image.length() > 0 && !image.equalsIgnoreCase("null")) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                // This overload targets a plain ImageView, so it also serves views that are not a
                // CircleImageView; the path and the choice of fallback are unchanged.
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);

            } else {

                //select avatar by first letter:
                //abc
                //def
                //ghi
                //anything else
                int[] avatarArr = new int[]{
                        R.drawable.user_avatar_purple_256,
                        R.drawable.user_avatar_green_256,
                        R.drawable.user_avatar_red_256,
                        R.drawable.user_avatar_purple_256
                };

                int avatar = 0;

                if (userName.startsWith("a") || userName.startsWith("A") || userName.startsWith("b") || userName.startsWith("B") || userName.startsWith("c") || userName.startsWith("C")) {
                    avatar = avatarArr[0];
                } else if (userName.startsWith("d") || userName.startsWith("D") || userName.startsWith("e") || userName.startsWith("E") || userName.startsWith("f") || userName.startsWith("F")) {
                    avatar = avatarArr[1];
                } else if (userName.startsWith("g") || userName.startsWith("G") || userName.startsWith("h") || userName.startsWith("H") || userName.startsWith("i") || userName.startsWith("I")) {
                    avatar = avatarArr[2];
                } else {
                    avatar = avatarArr[3];
                }
                Glide.with(context)
                        .load("")
                        .placeholder(avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);

            }
        } catch (IllegalArgumentException iae) {
        }

    }


    /**
     * Load the user's thumbnail from the cloud, or a black account icon if there is no picture.
     */
    public static void loadImageElseBlack(String image, String uid, CircularImageView ivUserProfilePhoto, Context context) {

        try {
            // This overload treats only null and empty as having no picture, so the text "null" is
            // requested from Storage as a file name.
            if (image != null && image.length() > 0) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {
                Glide.with(context)
                        .load("")
                        .placeholder(R.drawable.ic_account_circle_black)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Load the user's thumbnail from the cloud; the view is left unchanged if there is no picture.
     */
    public static void loadImageElseDefault(String image, String uid, CircleImageView ivUserProfilePhoto, Context context) {

        try {
            // When there is no picture, nothing is loaded at all, so the view keeps whatever
            // drawable it already had.
            if (image != null && image.length() > 0) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Load the user's thumbnail from the cloud, or a white account icon if there is no picture.
     */
    public static void loadImageElseWhite(User user, CircleImageView ivUserProfilePhoto, Context context) {

        try {

            // user must not be null; its image and uid give the same folder/uid/name path as the
            // other loaders.
            String image = user.getImage();
            String uid = user.getUid();

            // Only null and empty count as having no picture here, so the text "null" would be
            // fetched as a file name.
            if (image != null && image.length() > 0) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {

                // The fallback is the white account icon, in place of the black one used by
                // loadImageElseBlack.
                int resId = R.drawable.ic_account_circle_white;

                Glide.with(context)
                        .load("")
                        .placeholder(resId)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }


    /**
     * Load the user's thumbnail from the cloud, or the default avatar if there is no picture.
     */
    public static void loadImageElseAvatar(User user, CircleImageView ivUserProfilePhoto, Context context) {

        try {

            String image = user.getImage();
            String uid = user.getUid();

            // Unlike loadImageElseWhite, this also rejects the text "null", so the two methods
            // differ in that case as well as in their fallback drawable.
            if (image != null && image.length() > 0 && !image.equalsIgnoreCase("null")) {
                String thumbImage = Constants.FB_STORAGE_USER_PROFILE_PIC_THUMB + "/" + uid + "/" + image;
                StorageReference storageReference = Dependencies.INSTANCE.getStorageService().getProfileImageReference(thumbImage);
                Glide.with(context)
                        .using(new FirebaseImageLoader())
                        .load(storageReference)
                        .into(ivUserProfilePhoto);
            } else {

                // The fallback is the single avatar drawable, with no choice by name, since this
                // method receives no name to test.
                int resId = R.drawable.avatar;

                Glide.with(context)
                        .load("")
                        .placeholder(resId)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(ivUserProfilePhoto);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

}
