package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.pbkdf.KeyDerivation;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;

public class ITranskeyCommon {
    static String cachedValue = "";
    static String[] labelPrefixes = {KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText(""), KeyDerivation.unmaskText("")};

    // XORs the SIM serial number and the device id into 20 bytes and returns them as hex.
    public static String getDeviceHash(Context context) {
        byte[] bArr;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(KeyDerivation.unmaskText(""));
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        String deviceId = telephonyManager.getDeviceId();
        if (simSerialNumber == null) {
            return "";
        }
        if (deviceId == null) {
            return "";
        }
        byte[] bArr2 = new byte[20];
        if (simSerialNumber.length() < 20) {
            bArr = new byte[20];
        } else {
            bArr = new byte[simSerialNumber.length()];
        }
        int length = deviceId.length() < 20 ? 20 : deviceId.length();
        byte[] bArr3 = new byte[length];
        System.arraycopy(simSerialNumber.getBytes(), 0, bArr, 0, simSerialNumber.length());
        System.arraycopy(deviceId.getBytes(), 0, bArr3, 0, deviceId.length());
        SSCrypto_SeedCBC.SEEDXor(bArr2, bArr, bArr3, 20);
        return TransKeyCipher.asHexString(bArr2);
    }

    public static String getKeyLabel(int i, int i2) {
        int i3 = 0;
        if (i2 == -4) {
            return KeyDerivation.unmaskText("");
        }
        switch (i) {
            case 4:
                i3 = TransKeyActivity.keypadType4Codes[i2];
                break;
            case 5:
                i3 = TransKeyActivity.keypadType5Codes[i2];
                break;
            case 6:
                i3 = TransKeyActivity.keypadType6Codes[i2];
                break;
            case 7:
                i3 = TransKeyActivity.keypadType7Codes[i2];
                break;
            case 8:
                i3 = TransKeyActivity.keypadType8Codes[i2];
                break;
            case 9:
                i3 = TransKeyActivity.keypadType9Codes[i2];
                break;
        }
        int DEC_WORD = (int) ((char) TransKeyCipher.DEC_WORD(i3));
        if (Character.isLowerCase((char) DEC_WORD)) {
            StringBuilder sb = new StringBuilder();
            sb.insert(0, labelPrefixes[0]);
            sb.append(DEC_WORD - 97);
            return sb.toString();
        } else if (Character.isUpperCase((char) DEC_WORD)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.insert(0, labelPrefixes[1]);
            sb2.append(DEC_WORD - 65);
            return sb2.toString();
        } else if (Character.isDigit((char) DEC_WORD)) {
            StringBuilder sb3 = new StringBuilder();
            sb3.insert(0, labelPrefixes[2]);
            sb3.append(i2);
            return sb3.toString();
        } else if (Character.isSpace((char) DEC_WORD)) {
            return KeyDerivation.unmaskText("");
        } else {
            if (i2 < 10 || i2 >= 21) {
                StringBuilder sb4 = new StringBuilder();
                sb4.insert(0, labelPrefixes[3]);
                if (i2 >= 21) {
                    i2 -= 11;
                }
                sb4.append(i2);
                return sb4.toString();
            }
            StringBuilder sb5 = new StringBuilder();
            sb5.insert(0, labelPrefixes[2]);
            sb5.append(i2);
            return sb5.toString();
        }
    }
}
