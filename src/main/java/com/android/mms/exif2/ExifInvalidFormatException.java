package com.android.mms.exif2;

/**
 * Thrown when there is malformed data in the EXIF bits.
 */
public class ExifInvalidFormatException extends Exception {
    /**
     * Passes the message unchanged to Exception.
     */
    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
