/*
 * Keeps the phone number and a one-byte carrier code in static fields. They are filled either from
 * Android's TelephonyManager or from a number the caller passes in. The getters only read those
 * statics, so one of the init methods must run before getPhoneNumber and getCarrierType return
 * anything useful. getInstance creates a shared instance on first use, but all the state lives in
 * the static fields.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priretec.fido.bytes.ByteArrayUtil;

public class DeviceInfo2 {

    public static final int MODE_NONE = 0x00;
    public static final int MODE_PRIMARY = 0x01;

    private static DeviceInfo2 instance;
    private static String phoneNumber;
    /**
     * Written by both init methods: 'S', 'L' or 'K', depending on which substrings appear in the
     * network operator name.
     */
    public static byte carrierType;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DeviceInfo2 getInstance() {
        if (instance == null)
            instance = new DeviceInfo2();
        return instance;
    }

    /**
     * Reads the device's line number and maps null or either of two known values to the empty
     * string, so phoneNumber is never null after this call. When the number starts with a given
     * prefix, matching text is removed from it.
     */
    public static void initFromTelephony(Context aContext) {
        TelephonyManager mgr = (TelephonyManager) aContext.getSystemService(CertificateParser.decodeText(""));

        phoneNumber = mgr.getLine1Number();

        if (phoneNumber == null) {
            phoneNumber = "";
        } else if (phoneNumber.equals(ByteArrayUtil.decodeString(""))) {
            phoneNumber = "";
        } else if (phoneNumber.equals(CertificateParser.decodeText(""))) {
            phoneNumber = "";
        }

        if (phoneNumber.startsWith(ByteArrayUtil.decodeString(""))) {
            phoneNumber = phoneNumber.replace(CertificateParser.decodeText(""), "");
        }

        String strCarriar = mgr.getNetworkOperatorName();
        // Carrier checks run in order. A first match gives 'S'; the combined condition gives 'L'
        // on both of its inner branches; anything else gives 'K'.
        if (strCarriar.indexOf(ByteArrayUtil.decodeString("")) != -1) {
            carrierType = 'S';
        } else if (strCarriar.indexOf(CertificateParser.decodeText("")) == -1
                && (strCarriar.indexOf(ByteArrayUtil.decodeString("")) != -1
                || strCarriar.indexOf(CertificateParser.decodeText("")) == -1)) {
            if (strCarriar.indexOf(ByteArrayUtil.decodeString("")) != -1) {
                carrierType = 'L';
            } else {
                carrierType = 'L';
            }
        } else {
            carrierType = 'K';
        }

        DebugLog.log(CertificateParser.decodeText("") + carrierType + ByteArrayUtil.decodeString("") + phoneNumber
                + CertificateParser.decodeText("") + mgr.getNetworkOperator() + ByteArrayUtil.decodeString("")
                + mgr.getNetworkOperatorName() + CertificateParser.decodeText(""));
    }

    public static byte getCarrierType() {
        return carrierType;
    }

    /**
     * Sorts the carrier the same way as initFromTelephony but stores aPhone exactly as passed,
     * with no empty-string mapping, so it may be null.
     */
    public static void initWithNumber(String aPhone, Context aContext) {

        // 통신사
        TelephonyManager mgr = (TelephonyManager) aContext.getSystemService(ByteArrayUtil.decodeString(""));
        String strCarriar = mgr.getNetworkOperatorName();
        if (strCarriar.indexOf(CertificateParser.decodeText("")) != -1) {
            carrierType = 'S';
        } else if (strCarriar.indexOf(ByteArrayUtil.decodeString("")) == -1
                && (strCarriar.indexOf(CertificateParser.decodeText("")) != -1
                || strCarriar.indexOf(ByteArrayUtil.decodeString("")) == -1)) {
            if (strCarriar.indexOf(CertificateParser.decodeText("")) != -1) {
                carrierType = 'L';
            } else {
                carrierType = 'L';
            }
        } else {
            carrierType = 'K';
        }

        // 전화번호
        phoneNumber = aPhone;
        DebugLog.log(ByteArrayUtil.decodeString("") + carrierType + CertificateParser.decodeText("")
                + phoneNumber + ByteArrayUtil.decodeString(""));
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Always returns MODE_NONE.
     */
    public static int getStatusCode() {
        return MODE_NONE;
    }

    /**
     * Always 'K', whatever carrierType holds; SecureChannel2 uses it as the first byte of its
     * request header.
     */
    public static byte getDefaultCode() {
        return 'K';
    }
}
