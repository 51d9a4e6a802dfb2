/*
 * Reads the user-verification token, ASM token and AAID columns of a token table from an Android
 * Cursor, with both tokens read as raw blobs. It also creates fresh token strings: 32 random bytes
 * are hex-encoded and framed between a prefix and a suffix, each produced by a different external
 * decoder.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.auth.utility.crypto.CertificateFieldParser;

public class TokenStore {
    public static final String uvTokenColumn = "uvtoken";
    public static final String tokenInfoTable = "tokeninfotbl";
    public static final String asmTokenColumn = "asmtoken";
    public static final String aaidColumn = "aaid";

    public static byte[] getUvToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(uvTokenColumn));
    }

    public static byte[] getAsmToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(asmTokenColumn));
    }

    public static String getAaid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(aaidColumn));
    }

    public static String getTokenPrefix() {
        String key7 = "";
        return CustomCmdsContext.xorDecode(key7);
    }

    public static String getTokenSuffix() {
        String tag = "";
        return CertificateFieldParser.xorDecodeTag(tag);
    }

    /**
     * Each call draws 32 new random bytes, so two calls return different tokens. The prefix and
     * suffix are decoded again on each call.
     */
    public static String buildTokenString() {
        String hexToken;
        int tokenSizeBytes = 32;
        byte[] tokenBuffer = new byte[tokenSizeBytes];
        try {
            CryptoHelper.fillRandom(tokenBuffer);
        } catch (TlvException e) {
            return null;
        }
        hexToken = ByteArrayUtil.toHexString(tokenBuffer);
        return getTokenPrefix() + hexToken + getTokenSuffix();
    }
}
