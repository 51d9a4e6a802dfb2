/*
 * Keeps the phone number and a one-byte operator code in static fields. One of the two init
 * methods fills them, and the static getters read them back. init(Context) reads the number from
 * TelephonyManager and normalizes it, while init(String, Context) stores the caller's number. Both
 * classify the network operator name by substring tests. Before any init call, getPhoneNumber
 * returns null and getOperatorCode returns 0.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimCardInfo {

    public static SimCardInfo instance;
    public static String phoneNumber;
    public static final int SIM_PRESENT = 1;
    public static final int SIM_ABSENT = 0;
    public static byte operatorCode;

    public static byte getOperatorCode() {
        return operatorCode;
    }

    public static int getSimState() {
        return SIM_ABSENT;
    }

    /**
     * Creates the instance on the first call only; every field is static, so the instance carries
     * no data of its own.
     */
    public static SimCardInfo getInstance() {
        if (instance == null) {
            instance = new SimCardInfo();
        }
        return instance;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void init(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(DerDecoder.decode(""));
        phoneNumber = tm.getLine1Number();

        // A null number, or one equal to either decoded value, becomes eleven zeros, so the code
        // below never sees null.
        if (phoneNumber == null ||
                phoneNumber.equals(StringTable.decode("")) || phoneNumber.equals(DerDecoder.decode("")))
            phoneNumber = "00000000000";
        if (phoneNumber.startsWith(StringTable.decode(""))) {
            // String.replace substitutes every occurrence, not just the prefix that startsWith
            // matched.
            phoneNumber = phoneNumber.replace(DerDecoder.decode(""), StringTable.decode(""));
        }
        // The first substring test wins outright. Otherwise 0x4C is chosen when the second
        // substring is absent and either the third is present or the fourth is absent; every other
        // case gives 0x4B.
        String operatorName = tm.getNetworkOperatorName();
        byte operator_code;

        /* the operator code is an ASCII letter: 'S', 'L' or 'K' */
        if (operatorName.indexOf(DerDecoder.decode("")) != -1)
            operator_code = (byte) 0x53;
        else if (operatorName.indexOf(StringTable.decode("")) == -1
                && (operatorName.indexOf(DerDecoder.decode("")) != -1
                || operatorName.indexOf(StringTable.decode("")) == -1)) {
            operatorName.indexOf(DerDecoder.decode(""));
            operator_code = (byte) 0x4C;
        } else
            operator_code = (byte) 0x4B;
        operatorCode = operator_code;

        com.dalleria.mvaccine.crypto.CryptoLogger.log(StringTable.decode("") + operatorCode + DerDecoder.decode("") + phoneNumber + StringTable.decode("") + tm.getNetworkOperator() + DerDecoder.decode("") + tm.getNetworkOperatorName() + StringTable.decode(""));
    }

    /**
     * The given number is stored without a null check or normalization, and the log omits the
     * network operator fields.
     */
    public static void init(String PhoneNumber, Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(DerDecoder.decode(""));

        String operatorName = tm.getNetworkOperatorName();
        byte operator_code;

        if (operatorName.indexOf(StringTable.decode("")) != -1)
            operator_code = (byte) 0x53;
        else if (operatorName.indexOf(DerDecoder.decode("")) == -1
                && (operatorName.indexOf(StringTable.decode("")) != -1
                || operatorName.indexOf(DerDecoder.decode("")) == -1)) {
            operatorName.indexOf(StringTable.decode(""));
            operator_code = (byte) 0x4C;
        } else
            operator_code = (byte) 0x4B;
        operatorCode = operator_code;

        phoneNumber = PhoneNumber;

        com.dalleria.mvaccine.crypto.CryptoLogger.log(DerDecoder.decode("") + operatorCode + StringTable.decode("") + phoneNumber + DerDecoder.decode(""));
    }

    /**
     * This is the same byte that the final else branch of each init method assigns.
     */
    public static byte getDefaultOperatorCode() {
        return (byte) 0x4B;
    }
}
