/*
 * Screens password bytes, read as ASCII, against composition rules: a minimum length, at least one
 * digit and one letter, not all bytes the same, and no runs of ascending, descending or repeated
 * characters. The int checks return a negative code on rejection and 1 on a pass. The passwd_count
 * family returns true on a pass. Most checks scan only the first len bytes. The passwd_count
 * methods and checkSeqA scan the whole array and treat len as the run length that fails.
 */
package com.dalleria.oms.asm.utility;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.storage.RegisterInfoReader;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

public class ASMCheckUtility {
    private static final String CLASS_NAME = ASMCheckUtility.class.getSimpleName();
    /**
     * Length is tested first, so a seven-byte password gets -400 even when it also lacks digits.
     * -404 covers either a missing digit or a missing letter, as reported by checkEngNumCombi.
     */
    private int checkPolicy(byte[] pwd, int len) {

        if (len < 8)
            return -400;
        else if (checkEngNumCombi(pwd, len) < 0)
            return -404;

        return 1;
    }

    /**
     * Returns -1 when the first len bytes all equal pwd[0], e.g. "aaaa", and returns 1 as soon as
     * one byte differs. A len of 0 or 1 also yields -1, and pwd must hold at least one byte.
     */
    public static int checkUni(byte[] pwd, int len) {
        byte chkpwd = pwd[0];
        for(int i = 1; i < len; i++) {
            if(pwd[i] != chkpwd)
                return 1;
        }
        return -1;
    }

    private static int checkAscending(byte[] pwd, int len) {
        for(int i = 1 ; i < len ; i++) {
            // The step from '9' (0x39) to '0' (0x30) is let through, so "7890" counts as ascending
            // and returns -1. Any other pair that is not previous+1 returns 1.
            if(!(pwd[i] == 0x30 && pwd[i-1] == 0x39)) {
                if(!(pwd[i] == pwd[i-1] + 1))
                    return 1;
            }
        }
        return -1;
    }

    private static int checkDescending(byte[] pwd, int len) {
        for(int i = 1 ; i < len ; i++) {
            // Mirrors the ascending check: '0' followed by '9' is allowed, so "2109" counts as one
            // descending run.
            if(!(pwd[i] == 0x39 && pwd[i-1] == 0x30)) {
                if(!(pwd[i] == pwd[i-1] - 1))
                    return 1;
            }
        }
        return -1;
    }

    /**
     * Rejects (-1) only when all of the first len bytes form a single ascending or descending run.
     * A partial run such as "1238" passes.
     */
    public static int checkSeq(byte[] pwd, int len) {
        if(checkAscending(pwd, len) < 0) {
            return -1;
        }
        if(checkDescending(pwd, len) < 0) {
            return -1;
        }
        return 1;
    }

    private static int countDigits(byte[] pwd, int len) {
        int count = 0;
        for(int i = 0 ; i < len ; i++) {
            // Only ASCII digits count. Bytes of multibyte characters are negative as Java bytes,
            // so they fall outside this range and the letter ranges below.
            if(pwd[i] >= 0x30 && pwd[i] <= 0x39) {
                count++;
            }
        }
        return count;
    }

    private static int countUpper(byte[] pwd, int len) {
        int count = 0;
        for(int i = 0 ; i < len ; i++) {
            if(pwd[i] >= 0x41 && pwd[i] <= 0x5a) {
                count++;
            }
        }
        return count;
    }

    private static int countLower(byte[] pwd, int len) {
        int count = 0;
        for(int i = 0 ; i < len ; i++) {
            if(pwd[i] >= 0x61 && pwd[i] <= 0x7a) {
                count++;
            }
        }
        return count;
    }

    public static int checkEngNumCombi(byte[] pwd, int len) {
        int digits = countDigits(pwd, len);
        int num_upp = countUpper(pwd, len);
        int num_low = countLower(pwd, len);

        // The digit test comes first, so "!!!!" returns -1, not -2. One letter of either case is
        // enough for the letter rule.
        if(digits == 0)
            return -1;
        else if(num_upp == 0 && num_low == 0)
            return -2;
        else
            return 1;
    }

    /* --------------------------------------------------------------
     *
     * len개 이상 연속, 역순 연속 체크
     *
     * -------------------------------------------------------------- */
    public static boolean checkSeqA(byte[] pwd, int len) {
        // Here len is the forbidden run length, not a byte count. The result is true only when
        // both the ascending and the descending scans pass.
        boolean result = passwd_count(pwd, len);

        // An empty array makes passwd_count_rv return false, so checkSeqA rejects it even though
        // passwd_count alone passes an empty array.
        result = passwd_count_rv(pwd, len) ? result : false;

        return result;
    }

    public static boolean passwd_count(byte[] pwd, int len) {
        int count = 1;

        // count holds the length of the current run in which each byte is one more than the
        // previous. It resets to 1 on a break, and the scan stops once it reaches len. Example
        // with len 3: "xabc" gives 1, 2, 3 and returns false.
        for (int i = 0; i < pwd.length; ) {
            char ch = (char) pwd[i];
            i++;

            if (i == pwd.length)
                break;
            if ((char) (ch + 1) == (char) pwd[i]) {
                count++;
            } else {
                count = 1;
            }
            if (count >= len) {
                break;
            }
        }
        // Because count starts at 1, a len of 1 or less always returns false.
        return (count < len) ? true : false;
    }


    public static boolean passwd_count_rv(byte[] pwd, int len) {

        if (pwd != null && pwd.length > 0) {
            int count = 1;
            for (int i = 0; i < pwd.length; ) {
                char ch = (char) pwd[i];
                i++;

                if (i == pwd.length)
                    break;
                // Same scan as passwd_count but with each byte one less than the previous, e.g.
                // "cba". Null or empty input returns false rather than passing.
                if ((char) (ch - 1) == (char) pwd[i]) {
                    count++;
                } else {
                    count = 1;
                }

                if (count >= len) {
                    break;
                }
            }
            return (count < len) ? true : false;
        } else
            return false;
    }


    public static boolean passwd_count_same(byte[] pwd, int len) {

        if (pwd != null && pwd.length > 0) {
            int count = 1;
            for (int i = 0; i < pwd.length; ) {
                char ch = (char) pwd[i];
                i++;

                if (i == pwd.length)
                    break;
                // Counts runs of identical bytes. With len 3, "aab" passes and "aaab" fails.
                if (ch == (char) pwd[i]) {
                    count++;
                } else {
                    count = 1;
                }

                if (count >= len) {
                    break;
                }
            }
            return (count < len) ? true : false;
        } else {
            return false;
        }
    }

    public static boolean checkNumToByteArray(byte[] pwd, int len)
    {
        boolean ret;
        int digits;

        digits = 0;

        for(int i = 0 ; i < len ; i++) {
            if(pwd[i] >= 0x30 && pwd[i] <= 0x39) {
                digits++;
            }
        }

        OnePassLogger.i(CLASS_NAME, RegisterInfoReader.xorDecode(""),
                Sha1Digest.decodeStrings("").concat(String.valueOf(len))
                        .concat(RegisterInfoReader.xorDecode("")).concat(String.valueOf(digits)));

        // True only when every one of the first len bytes is an ASCII digit, and a len of 0 gives
        // true. The log line above is built from len and the digit count, not from the password
        // bytes.
        ret = len == digits;
        return ret;
    }
}
