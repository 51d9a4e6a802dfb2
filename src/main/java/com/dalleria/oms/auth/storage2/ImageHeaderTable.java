/*
 * Names the columns of an image-header table and reads them from an Android Cursor on the current
 * row. Integer columns come back through getInt, while the five one-byte attributes are stored as
 * blobs and read back as their first byte.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

public class ImageHeaderTable {
    public static final String AAID = "aaid";
    public static final String SEQ = "seq";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String BIT_DEPTH = "bitdepth";
    public static final String COLOR_TYPE = "colortype";
    public static final String COMPRESSION = "compression";
    public static final String FILTER = "filter";
    public static final String INTERLACE = "interlace";
    public static final String PLACEHOLDER = "";

    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID));
    }
    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ));
    }
    public static int readWidth(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(WIDTH));
    }
    public static int readHeight(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(HEIGHT));
    }

    /**
     * Returns only byte 0 of the blob, so each row must store at least one byte here: a null blob
     * throws NullPointerException and an empty one throws ArrayIndexOutOfBoundsException. Java
     * bytes are signed, so a stored 0xFF comes back as -1.
     */
    public static byte readBitDepth(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(BIT_DEPTH))[0];
    }
    public static byte readColorType(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COLOR_TYPE))[0];
    }
    public static byte readCompression(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COMPRESSION))[0];
    }
    public static byte readFilter(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(FILTER))[0];
    }
    public static byte readInterlace(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(INTERLACE))[0];
    }

    /**
     * Passes the call on to a decoder in another class and returns its result unchanged.
     */
    public static String getLabel() {
        return com.dalleria.oms.auth.storage.AuthSetup.decodeText(""); }

    public static String getDescriptor() { return com.dalleria.oms.auth.utility.crypto.SealedEnvelope.xorReverseChars(""); }
}
