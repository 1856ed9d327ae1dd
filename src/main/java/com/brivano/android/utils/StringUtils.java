/*
 * Static string helpers for cutting text around a marker, joining lists, choosing plural forms,
 * escaping HTML, making random letter keys, splitting names and formatting dates. The methods do
 * not call one another; the only shared state is the two static DateFormat fields.
 */
package com.brivano.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class StringUtils {

	private StringUtils() {
		
	}

    /**
     * Assumes s starts with head and drops head.length() characters without checking it, e.g. head
     * "to:" and s "to: bob" give "bob". An s shorter than head throws.
     */
    public static String getSubTail(String head, String s){
        return s.substring(head.length(), s.length()).trim();
    }

    /**
     * If h does not occur, indexOf returns -1 and substring throws.
     */
    public static String getSubLeft(String h, String s){
        return s.substring(0, s.indexOf(h)).trim();
    }

    /**
     * Cuts at the first occurrence of h, e.g. h ":" on "a: b: c" gives "b: c".
     */
    public static String getSubRight(String h, String s){
        return s.substring(s.indexOf(h)+h.length(), s.length()).trim();
    }

    public static String getTruncCurrentUserId(String currentUserId){
        currentUserId = currentUserId.replace(".", "dot");
        currentUserId = currentUserId.replace("@", "_at");

        return currentUserId;
    }

    /**
     * The delimiter goes only between items, with none at the end: ["a","b","c"] with "," gives
     * "a,b,c", and an empty list gives "". Every item must be a String or the cast throws.
     */
    public static String getDelimitedString(ArrayList al, String delim){
        StringBuffer sbResult = new StringBuffer();
        int lsize = al.size();
        for(int i=0;i < lsize; i++){
            String val = (String)al.get(i);
            sbResult.append(val);
            if (i < lsize - 1) {
                sbResult.append(delim);
            }
        }
        return sbResult.toString();
    }

    /**
     * Picks a plural form from a string array resource by locale language. For Russian with three
     * forms, the last two digits decide, reduced to the last digit from 20 upward: 21 gives form
     * 0, 12 gives form 2, 23 gives form 1. Czech and Polish use the whole quantity: 1, then 2 to
     * 4, then everything else. Any other language, or a Russian, Czech or Polish array without
     * exactly three entries, maps 1 to form 0 and every other value to form 1.
     */
    public static String getQuantityString(Resources resources, int id, long quantity){
        String[] allStrings = resources.getStringArray(id);

        String language = resources.getConfiguration().locale.getLanguage();
        String result;

        if ("ru".equals(language) && allStrings.length == 3) {
            long rest = quantity % 100L;
            if(rest >= 20){
                rest = rest % 10L;
            }
            if(rest == 1L){
                result = allStrings[0];
            }
            else if(rest >= 2L && rest < 5L){
                result = allStrings[1];
            }
            else{
                result = allStrings[2];
            }
        }
        else if(("cs".equals(language) || "pl".equals(language)) && allStrings.length == 3){
            if(quantity == 1L){
                result = allStrings[0];
            }
            else if(quantity >= 2L && quantity <= 4L){
                result = allStrings[1];
            }
            else{
                result = allStrings[2];
            }
        }
        else{
            if(quantity == 1L){
                result = allStrings[0];
            }
            else{
                result = allStrings[1];
            }
        }
        return result;
    }

    /**
     * Walks by code point so surrogate pairs stay whole. Quotes, ampersands and angle brackets
     * become entities, newlines become <br />, other code points below 0xA0 are copied as is, and
     * anything from 0xA0 up becomes a numeric entity, e.g. é (0xE9) becomes "&#233;".
     */
    public static String escapeHtml(String html){
        StringBuilder res = new StringBuilder();
        for(int i = 0, len = html.length(), c; i < len; i += Character.charCount(c)){
            c = Character.codePointAt(html, i);
            if(c == '"') {
                res.append("&quot;");
            }
            else if(c == '&') {
                res.append("&amp;");
            }
            else if(c == '<') {
                res.append("&lt;");
            }
            else if(c == '>') {
                res.append("&gt;");
            }
            else if(c == '\n') {
                res.append("<br />");
            }
            else if(c >= 0 && c < 0xA0) {
                res.append(Character.toChars(c));
            }
            else {
                res.append("&#").append(c).append(';');
            }
        }
        return res.toString();
    }

    /**
     * Draws K letters uniformly from the 21 letters 'a' to 'u'; a K of zero or less gives "".
     */
    public static String generateAlphaKey(int K){
        String SALTCHARS = "abcdefghijklmnopqrstu";
        StringBuffer sbKey = new StringBuffer();
        Random r = new Random();
        int N = SALTCHARS.length();

        for (int i=0; i<K; i++) {
            sbKey.append(SALTCHARS.charAt(r.nextInt(N)));
        }
        return sbKey.toString();
    }

    /**
     * Returns everything from the first space on, space included: "Ann Marie Lee" gives " Marie
     * Lee". A name without a space gives "".
     */
    public static String getLastname(String fullName){
        String lastname = "";
        if (fullName.indexOf(" ") != -1) {
            lastname = fullName.substring(fullName.indexOf(" "), fullName.length());
        }
        return lastname;
    }

    /**
     * Returns the text before the first space, or the whole name if it has no space.
     */
    public static String getFirstname(String fullName){
        String firstname = fullName;
        if (fullName.indexOf(" ") != -1) {
            firstname = fullName.substring(0, fullName.indexOf(" "));
        }
        return firstname;
    }

    /**
     * Medium date with short time in the default locale, fixed when the class loads.
     */
    private static final DateFormat DATE_TIME = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private static final DateFormat TIME = new SimpleDateFormat("H:mm");

    /**
     * DateFormat instances are not thread-safe, so the shared one is locked for each call.
     */
    public static String getDateTimeText(Date date) {
        synchronized (DATE_TIME) {
            return DATE_TIME.format(date);
        }
    }

    /**
     * Builds local midnight of today; dates strictly after it show only the time in the user's
     * time format, and earlier dates show the date format, a space, then the time. Future dates
     * count as today's. A null date gives "".
     */
    public static String getSmartTimeText(Context context, Date date) {
        if (date == null) {
            return "";
        }

        GregorianCalendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        if (date.getTime() > today.getTimeInMillis()) {
            synchronized (TIME) {
                return format.format(date);
            }
        } else {
            DateFormat timeFormat = format;
            format = android.text.format.DateFormat.getDateFormat(context);
            return format.format(date) + " " + timeFormat.format(date);
        }
    }
}
