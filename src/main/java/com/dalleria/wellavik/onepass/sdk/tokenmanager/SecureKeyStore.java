/*
 * Wraps one RSA key pair per alias: the constructor loads or creates it, encrypt and decrypt use
 * its public and private halves, and the static sign encrypts with a server key instead. Every
 * failure, from a missing pair to a cipher error, ends in a null result rather than an exception,
 * so callers must check for null.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The device's RSA-2048 key pair (alias "onepassalias", the bio one "onepassaliasBio") in the Android Keystore;
 * where no Android Keystore is present (JVM tests) the pair is made in software and kept in private preferences.
 * encrypt/decrypt use RSA/ECB/PKCS1Padding (245 bytes at most); sign(serverPuk, data) encrypts for the server's key.
 */
public class SecureKeyStore {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PREFS = "onepass_sdk_keys";
    private final Context context;
    private final String alias;
    /**
     * Set once by the constructor. It is null when both the keystore and the software path failed,
     * which makes every instance operation return null.
     */
    private KeyPair keyPair;

    public SecureKeyStore(Context context) {
        this(context, false);
    }

    public SecureKeyStore(Context context, boolean bio) {
        this.context = context;
        this.alias = bio ? "onepassaliasBio" : "onepassalias";
        // Runs during construction, so creating an instance may generate a 2048-bit key and write
        // preferences.
        this.keyPair = load();
    }

    public PublicKey getPublicKey() {
        return keyPair == null ? null : keyPair.getPublic();
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, keyPair == null ? null : keyPair.getPublic(), data);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, keyPair == null ? null : keyPair.getPrivate(), data);
    }

    /** Encrypts data for the server: serverPuk is its X.509 (SubjectPublicKeyInfo) RSA public key. */
    public static byte[] sign(byte[] serverPuk, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(serverPuk));
            return run(Cipher.ENCRYPT_MODE, key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a new Cipher per call, so no cipher state is shared. A 2048-bit key has a 256-byte
     * modulus and PKCS#1 padding takes 11 bytes, so plaintext over 245 bytes fails and returns
     * null, and ciphertext is always 256 bytes.
     */
    private static byte[] run(int mode, java.security.Key key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private KeyPair load() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // First use of an alias creates the pair inside the keystore, limited to encryption
            // and decryption with PKCS#1 padding to match TRANSFORMATION.
            if (!ks.containsAlias(alias)) {
                KeyPairGenerator g = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                g.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(2048).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
                return g.generateKeyPair();
            }
            // The public key comes from the certificate the keystore stores with the pair; the
            // private key is fetched with a null password.
            return new KeyPair(ks.getCertificate(alias).getPublicKey(), (PrivateKey) ks.getKey(alias, null));
        } catch (Exception noKeystore) {
            // Any exception above, including a missing AndroidKeyStore provider, sends control to
            // the preferences-based path.
            return loadSoftware();
        }
    }

    private KeyPair loadSoftware() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String pub = prefs.getString(alias + ".pub", null);
            String priv = prefs.getString(alias + ".priv", null);
            KeyFactory f = KeyFactory.getInstance("RSA");
            // Both halves must be present; if either is missing a fresh pair is made and the
            // surviving half is overwritten.
            if (pub != null && priv != null) {
                return new KeyPair(f.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP))),
                        f.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priv, Base64.NO_WRAP))));
            }
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair pair = g.generateKeyPair();
            // apply writes asynchronously, but the pair is returned at once, so this instance
            // works before the write completes.
            prefs.edit().putString(alias + ".pub", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(alias + ".priv", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP)).apply();
            return pair;
        } catch (Exception e) {
            return null;
        }
    }
}
