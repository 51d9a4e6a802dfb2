/*
 * Builds time-based OTP strings from the current time in whole seconds since the epoch. Each
 * generator formats that count with a format string, and generateOtpWithKey also appends a
 * caller-given suffix. The message, key and digit count then go to OtpCrypto.generateOtp.
 * generateOtp takes an encoded key that KeyCodec decodes and turns any failure into an empty
 * result, while generateOtpWithKey takes raw key bytes and turns any failure into a
 * SmartOTPException. unscramble is a separate static helper that applies an alternating XOR to
 * each character.
 */
package com.priretec.onepass.motp;

import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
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
 * OTP 생성 핵심.
 */
public class PatternOtpGenerator {

    private final String tag = "SmartOTPGenerator";

    /**
     * XOR 0x20/0x2e 디코드
     */
    public static String unscramble(String input) {
        // Walks from the last character back in steps of two: the character at i is XORed with
        // 0x2e and the one before it with 0x20, so parity is counted from the end; for "ab", index
        // 1 gives 0x62 ^ 0x2e = 0x4c and index 0 gives 0x61 ^ 0x20 = 0x41, yielding "AL".
        int len = input.length();
        char[] result = new char[len];
        int i = len - 1;
        while (i >= 0) {
            char c = input.charAt(i);
            int next = i - 1;
            result[i] = (char) (c ^ 0x2e);
            // With odd length the loop ends with i at 0, so character 0 gets 0x2e and the break
            // avoids writing index -1; an empty input skips the loop and returns an empty string.
            if (next < 0) {
                break;
            }
            result[next] = (char) (input.charAt(next) ^ 0x20);
            i -= 2;
        }
        return new String(result);
    }

    /**
     * 현재 시각(초)으로 OTP 생성. 실패 시 빈 문자열.
     */
    public String generateOtp(String encodedKey, int lastDigits, int digits)
            throws NoSuchAlgorithmException, InvalidKeyException {

        Logger2.debug(tag, PatternCrypto.unmaskString(""),
                ByteUtil.decodeText(""));

        // getTimeInMillis gives epoch time whatever the Locale, so this is Unix seconds; nothing
        // here divides by a step, so the counter text changes every second.
        long interval = Calendar.getInstance(Locale.KOREA).getTimeInMillis() / 1000;
        String counter = String.format(PatternCrypto.unmaskString(""), interval);

        // Stays empty if key decoding or generation throws, since both catch branches only log;
        // callers must check for an empty string rather than rely on the declared exceptions.
        String otp = "";
        try {
            byte[] keyBytes = KeyCodec.decodeKey(encodedKey);
            otp = OtpCrypto.generateOtp(keyBytes, counter, digits);
        } catch (InvalidKeyException e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PatternCrypto.unmaskString(""))
                            .append(e.getMessage()).toString());
        } catch (Exception e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PatternCrypto.unmaskString(""))
                            .append(e.getMessage()).toString());
        }

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PatternCrypto.unmaskString(""));
        return otp;
    }

    /**
     * 현재 시각(초)과 접미사로 OTP 생성. 실패 시 SmartOTPException.
     */
    public String generateOtpWithKey(byte[] raw, String suffix, int digits)
            throws SmartOTPException {

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PatternCrypto.unmaskString(""));

        // The time zone argument does not change getTimeInMillis, so this yields the same epoch
        // seconds as generateOtp would at that moment.
        long interval = Calendar.getInstance(
                TimeZone.getTimeZone(ByteUtil.decodeText("")), Locale.KOREA)
                .getTimeInMillis() / 1000;

        String counter = String.format(PatternCrypto.unmaskString(""), interval);
        // The suffix follows the formatted counter, so the same key, second and suffix always
        // yield the same message.
        String message = counter + suffix;

        String otp = "";
        try {
            // Catches go from the specific security exceptions to Exception, each mapped to its
            // own SmartOTPError code with the exception text; Java rejects a broader catch placed
            // before a narrower one.
            otp = OtpCrypto.generateOtp(raw, message, digits);
        } catch (InvalidKeyException e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PatternCrypto.unmaskString(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDKEYEXCEPTION, e.toString());
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PatternCrypto.unmaskString(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_NOSUCHALGORITHMEXCEPTION, e.toString());
        } catch (Exception e) {
            Logger2.error(tag, ByteUtil.decodeText(""),
                    new StringBuilder().insert(0, PatternCrypto.unmaskString(""))
                            .append(e.getMessage()).toString());
            throw new SmartOTPException(SmartOTPError.ERROR_EXCEPTION, e.toString());
        }

        Logger2.debug(tag, ByteUtil.decodeText(""),
                PatternCrypto.unmaskString(""));
        return otp;
    }

}
