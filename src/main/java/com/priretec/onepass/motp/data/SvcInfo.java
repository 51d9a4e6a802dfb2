/*
 * Serializable service record with an id, a name, an svcBi string and a nested OTPPolicy, all
 * filled from JSON by fromJSON using Gson. It also hosts decodeString, a character XOR helper that
 * other classes in this package call to build labels and messages.
 */
package com.priretec.onepass.motp.data;

import com.priretec.onepass.motp.common.ByteUtil;
import com.priretec.onepass.motp.common.JsonUtil;

import java.io.Serializable;

public class SvcInfo implements Serializable {
    private String svcId;
    private String svcNm;
    private String svcBi;
    private OTPPolicy otpPolicyInfo;

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getSvcId() {
        return svcId;
    }

    public void setSvcNm(String svcNm) {
        this.svcNm = svcNm;
    }

    public String getSvcNm() {
        return svcNm;
    }

    public void setSvcBi(String svcBi) {
        this.svcBi = svcBi;
    }

    public String getSvcBi() {
        return svcBi;
    }

    public byte[] getSvcBiByte() {
        // Converts on every call, with the rules of ByteUtil.stringToBytes, rather than caching a
        // byte array.
        return ByteUtil.stringToBytes(svcBi);
    }

    public void setOtpPolicyInfo(OTPPolicy otpPolicyInfo) {
        this.otpPolicyInfo = otpPolicyInfo;
    }

    public OTPPolicy getOtpPolicyInfo() {
        return otpPolicyInfo;
    }

    public static SvcInfo fromJSON(String json) {
        return JsonUtil.gson.fromJson(json, SvcInfo.class);
    }

    // XORs characters in place, alternating 0x72 and 0x0c from the end of the string
    public static String decodeString(String buf) {
        // A null argument throws NullPointerException here; the output always has the same length
        // as the input.
        int length = buf.length();
        char[] to = new char[length];
        // Walks from the last index downward two at a time, so the last character always uses 0x72
        // and the one before it 0x0c whatever the length; for three characters, indexes 2 and 0
        // use 0x72 and index 1 uses 0x0c. XOR with the same key is its own inverse, so applying
        // this twice returns the input.
        for (int i = length - 1; i >= 0; ) {
            to[i] = (char) (buf.charAt(i) ^ 0x72);
            i--;
            if (i >= 0) {
                to[i] = (char) (buf.charAt(i) ^ 0x0c);
                i--;
            } else break;
        }
        return new String(to);
	}
}
