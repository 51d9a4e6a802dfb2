/*
 * Static helpers move data between file paths and payloads through FileUtil, and each call logs
 * its entry, the path and the outcome. loadInto stores a file's raw bytes Base64-encoded in a
 * payload's label, and parse builds a payload from a UTF-8 JSON file. The write helpers store
 * bytes or UTF-8 text and report success as a boolean. The two public decoders are not called by
 * the other methods here.
 */
package com.dalleria.oms.asm.enroll;

import com.priretec.fido.json.Payload;
import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.util.FileUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;

public class SdCardFileIo {
    private static final String tag = "SDReadWriter";

    /**
     * The payload is changed in place by replacing its label. A false result means the label was
     * left untouched.
     */
    static boolean loadInto(String filePath, Payload payload) {
        OnePassLogger.d(tag, PinUtil.decodeString(""), AuthenticatorRecord.decodeString(""));
        OnePassLogger.i(tag, PinUtil.decodeString(""), AuthenticatorRecord.decodeString("") + filePath);
        byte[] rawData = FileUtil.readBytes(filePath);
        if (rawData == null) {
            OnePassLogger.w(tag, PinUtil.decodeString(""), AuthenticatorRecord.decodeString(""));
            OnePassLogger.d(tag, PinUtil.decodeString(""), AuthenticatorRecord.decodeString(""));
            return false;
        }
        // No-wrap Base64 yields a single line with no breaks. n bytes become 4*ceil(n/3)
        // characters, so 5 bytes give 8.
        String label = Base64Helper.encodeNoWrapToString(rawData);
        payload.setLabel(PinUtil.decodeString("") + label);
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        return true;
    }

    static boolean writeBytes(byte[] data, String filePath) {
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        OnePassLogger.i(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString("") + filePath);
        boolean ok = FileUtil.writeBytes(data, filePath);
        if (!ok) {
            OnePassLogger.w(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            return false;
        }
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        return true;
    }

    static Payload parse(String filePath) {
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        OnePassLogger.i(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString("") + filePath);
        String jsonText = FileUtil.readText(filePath, "UTF-8");
        if (jsonText == null) {
            OnePassLogger.w(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            return null;
        }
        // Starting from null lets a JSON parse failure fall through to the normal exit. The method
        // then returns null after the error message is logged.
        Payload payload = null;
        try {
            payload = Payload.fromJson(jsonText);
        } catch (Exception e) {
            OnePassLogger.e(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        return payload;
    }

    static boolean writeText(String filePath, String content) {
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        OnePassLogger.i(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString("") + filePath);
        OnePassLogger.i(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString("") + content);
        // Success comes straight from FileUtil's boolean. The UTF-8 encoding matches the one parse
        // uses to read files back.
        boolean ok = FileUtil.writeText(filePath, content, "UTF-8");
        if (!ok) {
            OnePassLogger.w(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
            return false;
        }
        OnePassLogger.d(tag, AuthenticatorRecord.decodeString(""), PinUtil.decodeString(""));
        return true;
    }

    // Decodes a string XOR-ed with two alternating keys, walking from the end.
    public static String xorDecode(String input) {
        // The output has the same length as the input. A null input throws NullPointerException at
        // length().
        char[] decoded = new char[input.length()];
        // Each pass handles two characters and steps i down by two. The character at i uses
        // 0x30^0x58 = 0x68, and the one before it uses 0x0e^0x01 = 0x0f. For a 3-character input,
        // indexes 2 and 0 get 0x68 and index 1 gets 0x0f.
        for (int i = decoded.length - 1; i >= 0; ) {
            char current = input.charAt(i);
            int next = i - 1;
            decoded[i] = (char) (current ^ (char) (0x30 ^ 0x58));
            // At index 0 there is no earlier character, so the loop stops here instead of reading
            // index -1.
            if (next < 0) {
                break;
            }
            i = next - 1;
            decoded[next] = (char) (input.charAt(next) ^ (char) (0x0e ^ 0x01));
        }
        return new String(decoded);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
