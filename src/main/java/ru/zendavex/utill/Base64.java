/*
 * Wraps android.util.Base64 with fixed flags: encode passes NO_WRAP, so its output is one line
 * with no newline, and decode passes DEFAULT.
 */
package ru.zendavex.utill;

/**
 * Plain Base64 (RFC 4648, standard alphabet, with padding and without line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
