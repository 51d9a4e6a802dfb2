/*
 * Stores one entry per key requestId_type in private SharedPreferences as
 * base64(salt):base64(hash), with a requestId_type_fail counter beside it. store writes a fresh
 * 16-byte salt and a PBKDF2-HMAC-SHA1 hash (10000 rounds, 256 bits) and resets the counter. verify
 * recomputes the hash with the stored salt and compares the two. Writes use apply, so disk writes
 * are asynchronous but later reads in the process see them.
 */
package com.priretec.onepass.motp.authnr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keeps, per request id (the site) and authenticator type, a salted PBKDF2 verifier of the PIN / passcode and the
 * count of failed checks. verify gives the fail count (0 = match). The decoders return their argument unchanged.
 */
public class KeyDeriver {
    private static final String PREFS = "SmartOTPKeyDeriver";
    private final String requestId;
    private final int type;
    private final SharedPreferences prefs;

    public KeyDeriver(String requestId, int type, Context context) {
        this.requestId = requestId;
        this.type = type;
        // Uses the application context, so no activity is held; all instances share one
        // preferences file.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key(int t) {
        // For example, requestId "site1" and type 4 give "site1_4", and the counter key becomes
        // "site1_4_fail".
        return requestId + "_" + t;
    }

    private static byte[] derive(byte[] pin, byte[] salt) throws SmartOTPException {
        // The PIN bytes are read as UTF-8 because PBEKeySpec takes chars.
        char[] chars = new String(pin, java.nio.charset.StandardCharsets.UTF_8).toCharArray();
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(chars, salt, 10000, 256)).getEncoded();
        } catch (Exception e) {
            throw new SmartOTPException(SmartOTPError.ERROR_EXCEPTION, e.toString());
        } finally {
            // Wipes the char copy even when derivation throws; the caller's byte array is left
            // untouched.
            Arrays.fill(chars, '\0');
        }
    }

    /** Stores the verifier of a newly registered PIN / passcode and clears the fail count. */
    public void store(byte[] pin) throws SmartOTPException {
        byte[] salt = new byte[16];
        // A new salt is drawn on every store, so re-registering the same PIN yields a different
        // stored entry.
        new SecureRandom().nextBytes(salt);
        byte[] hash = derive(pin, salt);
        prefs.edit().putString(key(type), Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                + Base64.encodeToString(hash, Base64.NO_WRAP)).putInt(key(type) + "_fail", 0).apply();
    }

    public boolean isStored() {
        return prefs.contains(key(type));
    }

    public void remove() {
        prefs.edit().remove(key(type)).remove(key(type) + "_fail").apply();
    }

    /** Checks the PIN / passcode of the given type: 0 when it matches, else the number of failures so far. */
    public int verify(byte[] pin, int type) throws SmartOTPException {
        // The type argument, not the field, picks the entry, so one instance can check another
        // type's verifier; isStored and remove use the field.
        String stored = prefs.getString(key(type), null);
        // With no verifier stored, verify throws error code 957.
        if (stored == null) throw new SmartOTPException(957, "");
        // Salt and hash sit on either side of ':', a character base64 never produces.
        String[] parts = stored.split(":");
        byte[] hash = derive(pin, Base64.decode(parts[0], Base64.NO_WRAP));
        // MessageDigest.isEqual compares the whole arrays instead of stopping at the first
        // differing byte.
        if (MessageDigest.isEqual(hash, Base64.decode(parts[1], Base64.NO_WRAP))) {
            prefs.edit().putInt(key(type) + "_fail", 0).apply();
            return 0;
        }
        // For example, a stored count of 2 makes this call save and return 3; a match resets the
        // count to 0 instead.
        int fails = prefs.getInt(key(type) + "_fail", 0) + 1;
        prefs.edit().putInt(key(type) + "_fail", fails).apply();
        return fails;
    }

    /**
     * Identity: returns s as given.
     */
    public static String decode(String s) { return s; }

    public static String decodeText(String s) { return s; }

    public static String decodeString(String s) { return s; }
}
