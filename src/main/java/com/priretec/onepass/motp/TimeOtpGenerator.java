/*
 * Produces an OTP from the current epoch second. generateOtpWithKey appends lastDigitsAndUserId to
 * the formatted counter and raises SmartOTPException on any failure. generateOtp decodes an
 * encoded key through KeyCodec and returns an empty string on failure. Both pass the message, key
 * and digit count to OtpCrypto.generateOtp.
 */
package com.priretec.onepass.motp;

import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.ByteUtil;
import com.priretec.onepass.motp.crypto.OtpCrypto;
import com.priretec.onepass.motp.crypto.KeyCodec;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 시간 기반 OTP 생성기.
 */
public class TimeOtpGenerator {

    private final String tag = "SmartOTPGenerator";

    /**
     * 현재 시각(초)과 접미사로 OTP 생성. 실패 시 SmartOTPException.
     */
    public String generateOtpWithKey(byte[] keyBytes, String lastDigitsAndUserId, int digits)
            throws SmartOTPException {

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        // The TimeZone given here has no effect on getTimeInMillis, so the value is plain epoch
        // seconds.
        long interval = Calendar.getInstance(
                TimeZone.getTimeZone(ByteUtil.decodeText("")), Locale.KOREA)
                .getTimeInMillis() / 1000;

        String counterHex = String.format(PasscodeDesign.decodeLabel(""), interval);
        // Counter text comes first and the caller's suffix second; swapping them would change
        // every OTP produced for the same key and second.
        String message = counterHex + lastDigitsAndUserId;

        String otp = "";
        try {
            // Each failure becomes a SmartOTPException whose code matches the caught type, so this
            // method never returns the empty initial value.
            otp = OtpCrypto.generateOtp(keyBytes, message, digits);
        } catch (InvalidKeyException e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PasscodeDesign.decodeLabel(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDKEYEXCEPTION, e.toString());
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PasscodeDesign.decodeLabel(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_NOSUCHALGORITHMEXCEPTION, e.toString());
        } catch (Exception e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PasscodeDesign.decodeLabel(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_EXCEPTION, e.toString());
        }

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));
        return otp;
    }

    /**
     * 현재 시각(초)으로 OTP 생성. 실패 시 빈 문자열.
     */
    public String generateOtp(String keyBase64, int lastDigits, int digits)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Logger2.debug(tag, ByteUtil.decodeText(""),
                PasscodeDesign.decodeLabel(""));

        // Locale does not affect the epoch millis, so this reads the same seconds as
        // generateOtpWithKey at that moment.
        long interval = Calendar.getInstance(Locale.KOREA).getTimeInMillis() / 1000;
        String counterHex = String.format(ByteUtil.decodeText(""), interval);

        // Returned empty whenever KeyCodec.decodeKey or OtpCrypto.generateOtp throws, because both
        // catch branches only log.
        String otp = "";
        try {
            byte[] key = KeyCodec.decodeKey(keyBase64);
            otp = OtpCrypto.generateOtp(key, counterHex, digits);
        } catch (InvalidKeyException e) {
            Logger2.error(tag, PasscodeDesign.decodeLabel(""),
                    new StringBuilder().insert(0, ByteUtil.decodeText(""))
                            .append(e.getMessage()).toString());
        } catch (Exception e) {
            Logger2.error(tag, PasscodeDesign.decodeLabel(""),
                    new StringBuilder().insert(0, ByteUtil.decodeText(""))
                            .append(e.getMessage()).toString());
        }

        Logger2.debug(tag, PasscodeDesign.decodeLabel(""), ByteUtil.decodeText(""));
        return otp;
    }
}
