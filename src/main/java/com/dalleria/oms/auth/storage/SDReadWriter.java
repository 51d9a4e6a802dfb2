/*
 * Reads and writes files for the auth storage code and logs each step under one tag. loadInto and
 * readDocument turn a file into payload data, and writeText and writeBytes pass their arguments to
 * the file utility and return its result as a boolean. AuthSetup.setUpSecureStore calls writeText
 * and then writeBytes, and stops at the first one that returns false.
 */
package com.dalleria.oms.auth.storage;

import com.priretec.fido.json.Payload;
import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.util.FileUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.command.Version2;

public class SDReadWriter {

    private static final String TAG = "SDReadWriter";

    // Decodes a string scrambled by XOR with two alternating keys, working from the end.
    public static String decodeString(String source) {
        int length = source.length();
        char[] chars = new char[length];

        // Each pass handles two positions from the end: the last char is XORed with '%' (0x25) and
        // the one before it with 0x1D. For length 4, indices 3 and 1 use 0x25 and indices 2 and 0
        // use 0x1D. For length 3, indices 2 and 0 use 0x25.
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (source.charAt(i) ^ '%');
            // For odd lengths the '%' step handles index 0, and this break keeps --i from going
            // below zero.
            if (i - 1 < 0) {
                break;
            }
            // The predecrement runs before charAt, so the read and the write use the same new
            // index. The loop's own i-- then steps past it.
            chars[--i] = (char) (source.charAt(i) ^ '\u001d');
        }
        // Empty input skips the loop and returns an empty string. XOR undoes itself, so running
        // the method on its own output gives back the input.
        return new String(chars);
    }

    /**
     * Returns false and leaves the payload untouched when the file can't be read. Otherwise the
     * label becomes UserNameKeyHandle.unscramble's result followed by the no-wrap Base64 of the
     * whole file, with no line breaks.
     */
    static boolean loadInto(String fileName, Payload sqliteHelper){
        byte[] bytes = FileUtil.readBytes(fileName);
        if (bytes == null) {
            OnePassLogger.w(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            return false;
        }

        String encode = Base64Helper.encodeNoWrapToString(bytes);
        String res = UserNameKeyHandle.unscramble("");
        res += encode;

        sqliteHelper.setLabel(res);
        OnePassLogger.d(TAG, Version2.decodeText(""), UserNameKeyHandle.unscramble(""));
        return true;
    }

    /**
     * Returns null when the file can't be read. If the parse fails, it logs the exception, still
     * reaches the closing log line and returns null.
     */
    static Payload readDocument(String documentName) {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        OnePassLogger.i(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText("") + documentName);
        Payload sqliteHelper = null;

        String documentRef = FileUtil.readText(documentName, "UTF-8");
        if (documentRef != null) {
            try {
                sqliteHelper = Payload.fromJson(documentRef);
            } catch (Exception ex) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText("") + ex.getMessage());
            }
        } else {
            OnePassLogger.w(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            return null;
        }

        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        return sqliteHelper;
    }

    static boolean writeText(String fileName, String content) {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        // Logs the file name and the full content at info level before writing.
        OnePassLogger.i(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText("") + fileName);
        OnePassLogger.i(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText("") + content);
        if (!FileUtil.writeText(fileName, content, "UTF-8")) {
            OnePassLogger.w(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            return false;
        }

        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        return true;
    }

    /**
     * The array is passed first and the string second to FileUtil.writeBytes. AuthSetup passes a
     * freshly generated AES key as the array.
     */
    static boolean writeBytes(byte[] fileName, String content) {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        OnePassLogger.i(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText("") + content);
        if (!FileUtil.writeBytes(fileName, content)) {
            OnePassLogger.w(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
            return false;
        }

        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), Version2.decodeText(""));
        return true;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        // Returns the same reference, so null in gives null out.
        return s;
    }
}
