package com.priretec.onepass.motp.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps the client key for storage: AES-GCM under a key derived (PBKDF2, per-wrap salt) from a random device secret
 * kept in the app's private preferences. Errors: 988 (make key), 984 (wrap), 985 (unwrap), 957 (nothing to unwrap).
 */
public class KeyProtector {
    private static final String PREFS = "SmartOTPKeyProtector";
    private static final String SECRET = "device_secret";
    private final Context context;
    private byte[] salt;

    public KeyProtector(Context context) {
        this.context = context;
    }

    public byte[] getSalt() {
        return salt;
    }

    private SecretKeySpec deriveKey(byte[] salt) throws SmartOTPException {
        try {
            SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String s = p.getString(SECRET, null);
            if (s == null) {
                byte[] b = new byte[32];
                new SecureRandom().nextBytes(b);
                s = Base64.encodeToString(b, Base64.NO_WRAP);
                p.edit().putString(SECRET, s).apply();
            }
            PBEKeySpec spec = new PBEKeySpec(s.toCharArray(), salt, 10000, 256);
            byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(k, "AES");
        } catch (Exception e) {
            throw new SmartOTPException(SmartOTPError.ERROR_KEYSTORE_GENKEY, e.toString());
        }
    }

    public byte[] wrapKey(byte[] clientKey) throws SmartOTPException {
        salt = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, deriveKey(salt), new GCMParameterSpec(128, iv));
            byte[] enc = c.doFinal(clientKey);
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return out;
        } catch (SmartOTPException e) {
            throw e;
        } catch (Exception e) {
            throw new SmartOTPException(SmartOTPError.ERROR_KEYSTORE_ENCRYPT_EXCEPTION, e.toString());
        }
    }

    public byte[] unwrapKey(byte[] wrapped, byte[] salt) throws SmartOTPException {
        if (wrapped == null || salt == null || wrapped.length <= 12) throw new SmartOTPException(SmartOTPError.ERROR_NOTFOUND_WRAPKEY, "");
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, deriveKey(salt), new GCMParameterSpec(128, wrapped, 0, 12));
            return c.doFinal(wrapped, 12, wrapped.length - 12);
        } catch (SmartOTPException e) {
            throw e;
        } catch (Exception e) {
            throw new SmartOTPException(SmartOTPError.ERROR_KEYSTORE_DECRIPT_EXCEPTION, e.toString());
        }
    }
}
