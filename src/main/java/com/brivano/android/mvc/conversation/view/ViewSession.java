/*
 * Static holder for the current chat session: own id, conversation destination and its display
 * name, own user object, phone number, password, two timestamps, an image, country code and name,
 * and an index. The values live only in static fields, start as null (randomIdx as 0) and last
 * until overwritten or the process ends. ConversationMessageView reads the destination and its
 * display name while binding rows, so both must be set before a conversation list is shown.
 */
package com.brivano.android.mvc.conversation.view;

import com.brivano.android.mvc.user.data_model.User;

public class ViewSession {

    private static String self;
    /**
     * Used by ConversationMessageView as the destination whose messages MessagesDao marks as read.
     */
    private static String destination;
    private static String phoneNumber;
    private static String password;
    /**
     * Shown as the author on incoming text rows and in the shared-photo header.
     */
    private static String destinationUserName;
    private static User selfUser;
    /**
     * Boxed Longs that stay null until set, so unboxing one before its setter runs throws
     * NullPointerException.
     */
    private static Long lastTimestamp,currentServerTimestamp;
    private static String image;
    private static String countryCode;
    private static String countryName;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private static int randomIdx;


    public static String getSelf() {
        return self;
    }

    public static void setSelf(String self) {
        ViewSession.self = self;
    }

    public static String getDestination() {
        return destination;
    }

    public static void setDestination(String destination) {
        ViewSession.destination = destination;
    }

    public static String getDestinationUserName() { return destinationUserName; }

    public static void setDestinationUserName(String destinationUserName) { ViewSession.destinationUserName = destinationUserName; }

    public static User getSelfUser() {
        return selfUser;
    }

    public static void setSelfUser(User selfUser) {
        ViewSession.selfUser = selfUser;
    }

    public static String getPhoneNumber() { return phoneNumber; }

    public static void setPhoneNumber(String phoneNumber) { ViewSession.phoneNumber = phoneNumber; }

    public static String getPassword() { return password; }

    public static void setPassword(String password) { ViewSession.password = password; }

    public static Long getLastTimestamp() { return lastTimestamp; }

    public static void setLastTimestamp(Long lastTimestamp) { ViewSession.lastTimestamp = lastTimestamp; }

    public static String getImage() { return image; }

    public static void setImage(String image) { ViewSession.image = image; }

    public static Long getCurrentServerTimestamp() { return currentServerTimestamp; }

    public static void setCurrentServerTimestamp(Long currentServerTimestamp) { ViewSession.currentServerTimestamp = currentServerTimestamp; }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        ViewSession.countryCode = countryCode;
    }

    public static String getCountryName() {
        return countryName;
    }

    public static void setCountryName(String countryName) {
        ViewSession.countryName = countryName;
    }

    public static int getRandomIdx() {
        return randomIdx;
    }

    public static void setRandomIdx(int randomIdx) {
        ViewSession.randomIdx = randomIdx;
    }
}
