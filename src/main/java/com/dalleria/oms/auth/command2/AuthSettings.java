/*
 * Answers an open-settings command with an encoded TLV response. openSettings only checks that the
 * command parses. A parse failure returns a status-1 reply built by encodeErrorCode, and a valid
 * command gets an OpenSettingsCmdResp with status 6. decodeStr supplies the log text.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command.DeregisterCmdResp;
import com.dalleria.oms.auth.command.OpenSettingsCmdResp;
import com.dalleria.oms.auth.command.OpenSettingsCommand;
import com.dalleria.oms.auth.storage2.ImageInfo;

public class AuthSettings {
    private static final String TAG = "Auth_OpenSettings";

    /**
     * Serializes a DeregisterCmdResp holding only the given status. If serialization throws, the
     * error is logged and null is returned.
     */
    private static byte[] encodeErrorCode(short error) {
        OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
        OnePassLogger.i(TAG, decodeStr(""), ImageInfo.decodeText("") + error);

        DeregisterCmdResp errResp = new DeregisterCmdResp();
        byte[] result = null;
        errResp.setStatus(error);

        try {
            result = errResp.toBytes();
        } catch (TlvException e1) {
            OnePassLogger.e(TAG, decodeStr(""), ImageInfo.decodeText("") + e1.getMessage());
        }
        OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
        return result;
    }

    public byte[] openSettings(Context context, byte[] cmd) {

        OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
        OnePassLogger.i(TAG, decodeStr(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(cmd));

        try {
            // The parsed result is discarded, so this call only validates cmd.
            OpenSettingsCommand.parse(cmd);
        } catch (TlvException e1) {
            byte[] result = encodeErrorCode((short) 1);
            OnePassLogger.e(TAG, decodeStr(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(result));
            OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
            return result;
        }

        OpenSettingsCmdResp resp = new OpenSettingsCmdResp();
        resp.setStatus((short) 6);

        byte[] result;
        try {
            result = resp.toBytes();
        } catch (TlvException e1) {
            // If the success response cannot be serialized, the caller gets the status-1 error
            // response instead, which is null if that serialization also fails.
            result = encodeErrorCode((short) 1);
            OnePassLogger.e(TAG, decodeStr(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(result));
            OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
            return result;
        }
        OnePassLogger.i(TAG, decodeStr(""), ImageInfo.decodeText("") + ByteArrayUtil.toHexString(result));
        OnePassLogger.d(TAG, decodeStr(""), ImageInfo.decodeText(""));
        return result;
    }

    // Decodes an obfuscated string by XOR-ing its characters pairwise from the end.
    public static String decodeStr(String in) {
        // Walks from the last character back in steps of two, XOR-ing the character at i with 0x44
        // and the one before it with 0x08. For a three-character input, positions 2 and 0 use 0x44
        // and position 1 uses 0x08, so each mask depends on distance from the end.
        int len = in.length();
        char[] buf = new char[len];
        for (int i = len - 1; i >= 0; i -= 2) {
            buf[i] = (char) (in.charAt(i) ^ 0x44);
            if (i - 1 >= 0) {
                buf[i - 1] = (char) (in.charAt(i - 1) ^ 0x08);
            } else {
                break;
            }
        }
        return new String(buf);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
