/*
 * Helpers shared by the keypad screens. getDeviceHash XORs the SIM serial number with the device
 * id and hex-encodes the first 20 bytes. getKeyLabel turns a key position on keypad types 4 to 9
 * into a text label: it reads the matching code table held in TransKeyActivity and passes each
 * entry through TransKeyCipher.DEC_WORD. Each label is one of the labelPrefixes entries followed
 * by a number derived from the decoded character or from the key position.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.pbkdf.KeyDerivation;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;

public class ITranskeyCommon {
    static String cachedValue = "";
    /**
     * getKeyLabel picks a prefix from this array by the class of the decoded character: index 0
     * for lowercase, 1 for uppercase, 2 for digits and 3 for other symbols.
     */
    static String[] labelPrefixes = {KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText("")};

    // XORs the SIM serial number and the device id into 20 bytes and returns them as hex.
    public static String getDeviceHash(Context context) {
        byte[] simBytes;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(KeyDerivation.unmaskText(""));
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        String deviceId = telephonyManager.getDeviceId();
        // If either id is missing, the method returns an empty string rather than a partial hash.
        if (simSerialNumber == null) {
            return "";
        }
        if (deviceId == null) {
            return "";
        }
        byte[] xored = new byte[20];
        // Both buffers are at least 20 bytes long, so the 20-byte XOR never reads past their end;
        // shorter ids are padded with zero bytes, e.g. a 19-character serial has a zero final
        // byte, which leaves the device id's byte at that position unchanged.
        if (simSerialNumber.length() < 20) {
            simBytes = new byte[20];
        } else {
            simBytes = new byte[simSerialNumber.length()];
        }
        int length = deviceId.length() < 20 ? 20 : deviceId.length();
        byte[] deviceIdBytes = new byte[length];
        System.arraycopy(simSerialNumber.getBytes(), 0, simBytes, 0, simSerialNumber.length());
        System.arraycopy(deviceId.getBytes(), 0, deviceIdBytes, 0, deviceId.length());
        // Only the first 20 bytes of each buffer take part, so characters after the twentieth
        // never change the result.
        SSCrypto_SeedCBC.SEEDXor(xored, simBytes, deviceIdBytes, 20);
        return TransKeyCipher.asHexString(xored);
    }

    public static String getKeyLabel(int keypadType, int keyCode) {
        int encodedKey = 0;
        // Key code -4 has a fixed label and is checked before the table lookup, which would throw
        // on a negative index.
        if (keyCode == -4) {
            return KeyDerivation.unmaskText("");
        }
        // A keypad type outside 4 to 9 leaves encodedKey at 0, which is then decoded like any
        // table entry; a keyCode beyond the table's length throws ArrayIndexOutOfBoundsException.
        switch (keypadType) {
            case 4:
                encodedKey = TransKeyActivity.keypadType4Codes[keyCode];
                break;
            case 5:
                encodedKey = TransKeyActivity.keypadType5Codes[keyCode];
                break;
            case 6:
                encodedKey = TransKeyActivity.keypadType6Codes[keyCode];
                break;
            case 7:
                encodedKey = TransKeyActivity.keypadType7Codes[keyCode];
                break;
            case 8:
                encodedKey = TransKeyActivity.keypadType8Codes[keyCode];
                break;
            case 9:
                encodedKey = TransKeyActivity.keypadType9Codes[keyCode];
                break;
        }
        // Only the low 16 bits of the decoded word are kept as the character.
        int keyChar = (int) ((char) TransKeyCipher.DEC_WORD(encodedKey));
        if (Character.isLowerCase((char) keyChar)) {
            StringBuilder sb = new StringBuilder();
            sb.insert(0, labelPrefixes[0]);
            // Lowercase letters are numbered from 'a', so 'c' gives 2.
            sb.append(keyChar - 97);
            return sb.toString();
        } else if (Character.isUpperCase((char) keyChar)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.insert(0, labelPrefixes[1]);
            // Capital letters are numbered from 'A', so 'C' gives 2.
            sb2.append(keyChar - 65);
            return sb2.toString();
        } else if (Character.isDigit((char) keyChar)) {
            StringBuilder sb3 = new StringBuilder();
            sb3.insert(0, labelPrefixes[2]);
            // Digits are labelled by the key position, not by the digit's value.
            sb3.append(keyCode);
            return sb3.toString();
        } else if (Character.isSpace((char) keyChar)) {
            return KeyDerivation.unmaskText("");
        } else {
            // Other characters at positions 10 to 20 take the digit prefix. Elsewhere they take
            // the symbol prefix, and positions from 21 upward are shifted down by 11, so 21
            // becomes 10 and 23 becomes 12.
            if (keyCode < 10 || keyCode >= 21) {
                StringBuilder sb4 = new StringBuilder();
                sb4.insert(0, labelPrefixes[3]);
                if (keyCode >= 21) {
                    keyCode -= 11;
                }
                sb4.append(keyCode);
                return sb4.toString();
            }
            StringBuilder sb5 = new StringBuilder();
            sb5.insert(0, labelPrefixes[2]);
            sb5.append(keyCode);
            return sb5.toString();
        }
    }
}
