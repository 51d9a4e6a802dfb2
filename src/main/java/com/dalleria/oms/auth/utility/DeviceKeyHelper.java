/*
 * Derives symmetric keys through PaddedCipher.pbkdf2, from either a device identifier or a fixed
 * string, and uses them to AES-encrypt byte arrays and whole files in place. The device identifier
 * comes from the telephony service, or else from a UUID built from the Android ID and Wi-Fi MAC.
 * It is cached in the static deviceId, which both device-key methods read and write. The
 * byte-array methods use getDeviceKey, and the two file methods use deriveDeviceKey or
 * deriveStringKey and share one ReentrantLock. Errors are printed or swallowed rather than thrown.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.PaddedCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceKeyHelper {
    /**
     * One process-wide lock guards both file transforms, so an encrypt and a decrypt of the same
     * file in this process run one after the other.
     */
    private static final ReentrantLock fileLock = new ReentrantLock();
    /**
     * Shared by getDeviceKey and deriveDeviceKey, so whichever runs first fixes the id for the
     * life of the process. It is package-visible, so other classes in the package can also read or
     * set it.
     */
    static String deviceId = null;

    /**
     * Appends the integer 1572389 as decimal text after a decoded prefix and the input, so for
     * input "x" the result ends in "x1572389".
     */
    public static String appendSalt(String input) {
        return ByteArrayUtil.decodeString("") + input + 1572389;
    }

    /**
     * The salt is the device id bytes followed by one salted text, and the password is a second
     * salted text. A CryptoException is printed and null is returned. getBytes uses the default
     * charset, so the key repeats only if the id encodes the same way each time.
     */
    static byte[] getDeviceKey(Context context) {
        byte[] key = null;
        PaddedCipher cipher = new PaddedCipher();

        try {
            // The telephony lookup runs only while no id is cached, and a null result falls
            // through to the UUID fallback below.
            if (deviceId == null) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(AuthSigner.decryptString(""));
                deviceId = telephonyManager.getDeviceId();
            }
            if (null == deviceId) {
                deviceId = buildFallbackDeviceId(context);
            }

            byte[] ksalt = deviceId.getBytes();
            byte[] ssalt = appendSalt(ByteArrayUtil.decodeString("")).getBytes();
            byte[] password = appendSalt(AuthSigner.decryptString("")).getBytes();

            byte[] salt = new byte[ksalt.length + ssalt.length];
            System.arraycopy(ksalt, 0, salt, 0, ksalt.length);
            System.arraycopy(ssalt, 0, salt, ksalt.length, ssalt.length);
            key = cipher.pbkdf2(salt, password, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Puts the hash codes of the Android ID text and the Wi-Fi MAC text into the two 64-bit halves
     * of a UUID, so the same pair always gives the same id. The "" prefix turns a null Android ID
     * into the text "null" instead of failing.
     */
    private static String buildFallbackDeviceId(Context context) {
        WifiManager wifiManager = ((WifiManager) context.getSystemService(AuthSigner.decryptString("")));
        String wifiMac = wifiManager.getConnectionInfo().getMacAddress();
        String androidID = "" + Settings.Secure.getString(context.getContentResolver(),
                ByteArrayUtil.decodeString(""));
        UUID deviceUuid = new UUID(androidID.hashCode(), wifiMac.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Same derivation as getDeviceKey, but the two decoders swap roles between salt suffix and
     * password, and an empty id is the last default. Files encrypted through this key must be
     * decrypted through it.
     */
    static byte[] deriveDeviceKey(Context context) {
        byte[] key = null;
        PaddedCipher cipher = new PaddedCipher();

        try {
            if (null == deviceId) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(ByteArrayUtil.decodeString(""));
                deviceId = telephonyManager.getDeviceId();
            }
            if (null == deviceId) {
                deviceId = buildFallbackDeviceId(context);
            }
            if (null == deviceId) {
                deviceId = "";
            }

            byte[] deviceSalt = deviceId.getBytes();
            byte[] kalt = appendSalt(AuthSigner.decryptString("")).getBytes();
            byte[] password = appendSalt(ByteArrayUtil.decodeString("")).getBytes();

            byte[] salt = new byte[deviceSalt.length + kalt.length];
            System.arraycopy(deviceSalt, 0, salt, 0, deviceSalt.length);
            System.arraycopy(kalt, 0, salt, deviceSalt.length, kalt.length);
            key = cipher.pbkdf2(salt, password, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Salt starts with the caller's text instead of a device id, and pbkdf2's third argument is 32
     * rather than 1. The copy length is data.length(), the char count, which equals the byte count
     * only when every char encodes to one byte.
     */
    static byte[] deriveStringKey(String data) {
        byte[] key = null;
        PaddedCipher cipher = new PaddedCipher();
        try {
            byte[] kalt = appendSalt(AuthSigner.decryptString("")).getBytes();
            byte[] password = appendSalt(ByteArrayUtil.decodeString("")).getBytes();

            byte[] salt = new byte[data.length() + kalt.length];
            System.arraycopy(data.getBytes(), 0, salt, 0, data.length());
            System.arraycopy(kalt, 0, salt, data.length(), kalt.length);
            key = cipher.pbkdf2(salt, password, 32, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Uses getDeviceKey, so decryptWithDeviceKey can read the output back only while the same id
     * is derived. A TlvException leaves out as null, and that null is returned.
     */
    public static byte[] encryptWithDeviceKey(byte[] data, Context context) {
        byte[] key = getDeviceKey(context);
        byte[] out = null;
        try {
            out = CryptoHelper.encryptAes(key, data);
        } catch (TlvException e) {

        }

        return out;
    }

    /**
     * Uses the same key as encryptWithDeviceKey. A TlvException is swallowed and null is returned.
     */
    public static byte[] decryptWithDeviceKey(byte[] data, Context context) {
        byte[] key = getDeviceKey(context);
        byte[] out = null;
        try {
            out = CryptoHelper.decryptAes(key, data);
        } catch (TlvException e) {

        }
        return out;
    }

    /**
     * Flips every bit of the caller's array in place, so 0x0F becomes 0xF0 and a second call
     * restores it. The return value is always true.
     */
    public static boolean invertBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (~data[i]);
        }
        return true;
    }

    /**
     * With enc true and a header not matching magic, rewrites the file as magic followed by the
     * AES output. With enc false and a matching header, rewrites it as the decrypted bytes after
     * the header. A missing file, or one already in the requested state, is left as it is.
     */
    static void transformFileWithDeviceKey(String path, boolean enc, Context context) {
        File target = new File(path);
        byte[] key = deriveDeviceKey(context);
        byte[] magic = new byte[] {};

        // The key is derived before the lock is taken, so only the file read and rewrite are
        // serialised.
        fileLock.lock();
        if (target.exists()) {
            try {
                RandomAccessFile rf = new RandomAccessFile(target, AuthSigner.decryptString(""));
                byte[] plain = new byte[(int) rf.length()];
                byte[] header = new byte[5];
                // On a file of at least five bytes, this read moves the pointer to offset 5, where
                // the decrypt branch starts reading.
                rf.read(header);

                boolean isEnc = Arrays.equals(magic, header);
                if (enc) {
                    if(!isEnc) {
                        // Seek back because the header read moved the pointer, since here the
                        // header bytes are part of the plaintext.
                        rf.seek(0);
                        rf.read(plain);
                        byte[] encrypted = CryptoHelper.encryptAes(key, plain);
                        rf.seek(0);
                        // Truncating first drops old bytes past the new end, because the new
                        // content need not match the old length.
                        rf.setLength(0);
                        rf.write(magic);
                        rf.write(encrypted);
                        String newData = new String(encrypted, 0, encrypted.length);
                    }
                    rf.close();
                } else {
                    if (isEnc) {
                        // Sized to everything after the five header bytes, and read from the
                        // current pointer at offset 5.
                        byte[] encrypted = new byte[(int) rf.length() - 5];
                        rf.read(encrypted);
                        byte[] decrypted = CryptoHelper.decryptAes(key, encrypted);
                        rf.seek(0);
                        rf.setLength(0);
                        rf.write(decrypted);
                        String newData = new String(decrypted, 0, decrypted.length);
                    }
                    rf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TlvException e) {

                e.printStackTrace();
            }
        }
        fileLock.unlock();
    }

    /**
     * Follows transformFileWithDeviceKey, but data is the file path and the key comes from
     * deriveStringKey over a fixed decoded text, so it does not depend on the device id.
     */
    public static void transformFileWithKey(String data, boolean enc) {
        File target = new File(data);
        byte[] key = deriveStringKey(ByteArrayUtil.decodeString(""));
        byte[] magic = new byte[] {};

        fileLock.lock();
        if (target.exists()) {
            try {
                RandomAccessFile rf = new RandomAccessFile(target, AuthSigner.decryptString(""));
                byte[] plain = new byte[(int) rf.length()];
                byte[] header = new byte[5];
                rf.read(header);

                boolean isEnc = Arrays.equals(magic, header);
                if (enc) {
                    if(!isEnc) {
                        rf.seek(0);
                        rf.read(plain);
                        byte[] encrypted = CryptoHelper.encryptAes(key, plain);

                        rf.seek(0);
                        rf.setLength(0);
                        rf.write(magic);
                        rf.write(encrypted);
                        String newData = new String(encrypted, 0, encrypted.length);
                    }
                    rf.close();
                } else {
                    if (isEnc) {
                        byte[] encrypted = new byte[(int) rf.length() - 5];
                        rf.read(encrypted);

                        byte[] decrypted = CryptoHelper.decryptAes(key, encrypted);
                        rf.seek(0);
                        rf.setLength(0);
                        rf.write(decrypted);

                        String newData = new String(decrypted, 0, decrypted.length);
                    }
                    rf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TlvException e) {

                e.printStackTrace();
            }
        }
        fileLock.unlock();
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * XORs the 8-byte bit patterns and reinterprets the result. Because +0.0 is all zero bits,
     * xorDoubles(x, x) gives 0.0 and xorDoubles(x, 0.0) gives x back. bBytes is overwritten in
     * place as the output buffer.
     */
    public static double xorDoubles(double a, double b) {
        byte[] aBytes = doubleToBytes(a);
        byte[] bBytes = doubleToBytes(b);

        for (int i = 0; i < aBytes.length; i++) {
            bBytes[i] = (byte) (aBytes[i] ^ bBytes[i]);
        }

        double xorValue = bytesToDouble(bBytes);

        return xorValue;
    }


    /* getting the binary represenation of a double */
    public static byte[] doubleToBytes(double d) {
        // ByteBuffer defaults to big-endian, so the sign bit ends up as the top bit of byte 0.
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(d);
        return bytes;
    }

    /* getting a double value from the binary representation */
    public static double bytesToDouble(byte[] bytes) {
        // Reads the first eight bytes big-endian. A shorter array throws BufferUnderflowException,
        // and any extra bytes are ignored.
        return ByteBuffer.wrap(bytes).getDouble();
    }

    public static byte[] nullTransform(byte[] data) {
        return null;
    }

    public static byte[] nullEncode(byte[] data) {
        return null;
    }

    public static byte[] nullDecode(byte[] data) {
        return null;
    }

    public static byte[] nullWrap(byte[] data) {
        return null;
    }

    public static byte[] nullUnwrap(byte[] data) {
        return null;
    }
}
