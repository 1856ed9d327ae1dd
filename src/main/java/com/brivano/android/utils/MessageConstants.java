/*
 * Holds marker tags and delimiters used in message content, including a reference-id tag with a
 * ':' delimiter, a '|' key delimiter and acknowledgement names.
 */
package com.brivano.android.utils;

public class MessageConstants {

    public static final String FB_REF_ID = "(fb-ref-id)";
    public static final String REF_ID_DELIM = ":";
    public static final String B64_TAG = "(leksi247-picture)";
    public static final int B64_PARTITION = 1;
    public static final String BIG_CHUNK = "BIG_CHUNK";
    public static final String FB_ACK = "FB_ACK";
    public static final String KEY_DELIM = "|";
    public static final String P_GRID_DELIM_TAG = "(delim-p-grid)";
}
