/*
 * Holds one user id together with two byte arrays, a payload and a key, as a mutable bean. The
 * setters store the caller's array references directly and the getters return those same
 * references, so no copies are made in either direction. toString joins the user id and both
 * arrays in a fixed order, putting a label string obtained from a decoder call before each part.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

import java.util.Arrays;

public class AuthDataRecord {
    private String userId;
    private byte[] payload;
    private byte[] key;

    public String getUserId() {
        return userId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getKey() {
        return key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // Each label comes from passing a local literal through UserNameKeyHandle.unscramble or
        // CryptoBox.xorStringChars, alternating between the two, and the text depends wholly on
        // those decoders; Arrays.toString renders a null payload or key as "null" instead of
        // throwing.
        String key32 = "";
        key32 = UserNameKeyHandle.unscramble(key32);
        String str = key32 + userId;
        String key33 = "";
        key33 = CryptoBox.xorStringChars(key33);
        str += key33 + Arrays.toString(payload);
        String key34 = "";
        key34 = UserNameKeyHandle.unscramble(key34);
        str += key34 + Arrays.toString(key);
        String key35 = "";
        key35 = CryptoBox.xorStringChars(key35);
        str += key35;
        return str;
    }
}
