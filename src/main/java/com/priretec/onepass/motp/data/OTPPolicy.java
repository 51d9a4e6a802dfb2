/*
 * Serializable OTP policy holding an OTP length, an availability time and a use flag string,
 * filled from JSON by fromJSON through the shared JsonUtil.gson instance. Keys missing from the
 * JSON leave their fields at Java defaults: zero for the two ints and null for the flag.
 */
package com.priretec.onepass.motp.data;

import com.priretec.onepass.motp.PatternOtpGenerator;
import com.priretec.onepass.motp.common.JsonUtil;

import java.io.Serializable;

public class OTPPolicy implements Serializable {
    private int otpLength;
    private int avlblTime;
    private String useYn;

    public void setOtpLength(int otpLength) {
        this.otpLength = otpLength;
    }

    public int getOtpLength() {
        return otpLength;
    }

    public void setAvlblTime(int avlblTime) {
        this.avlblTime = avlblTime;
    }

    public int getAvlblTime() {
        return avlblTime;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }

    public String getUseYn() {
        return useYn;
    }

    @Override
    public String toString() {
        return SvcInfo.decodeString("") +
                otpLength +
                PatternOtpGenerator.unscramble("") + avlblTime +
                SvcInfo.decodeString("") + useYn + '\'' +
                '}';
    }

    public static OTPPolicy fromJSON(String json) {
        // Gson matches JSON keys to the field names, including nested use when SvcInfo parses its
        // otpPolicyInfo object, and returns null for null input.
        return JsonUtil.gson.fromJson(json, OTPPolicy.class);
    }
}
