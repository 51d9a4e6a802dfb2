/*
 * Static helpers for byte-level file I/O, UTF-8 decoding and small character checks. The write
 * methods open a FileOutputStream on a path, write once and pass the stream to closeQuietly in a
 * finally block; readFile does the same with a FileInputStream. None of the I/O methods throws a
 * checked exception. Failures are printed as stack traces and the method returns normally, so a
 * caller cannot tell a failed write from a successful one. The other methods are pure functions
 * over arrays and ints with no shared state.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CryptoByteUtils {

    /**
     * Accepts null so a finally block can pass a stream that was never opened; a close failure is
     * printed, not rethrown, so the finally block cannot throw.
     */
    public static void closeQuietly(FileInputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
    }
    public static void closeQuietly(FileOutputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
    }
    public static void appendBytes(String s, byte[] bs) {
        FileOutputStream ins;

        ins = null;
        try {
            // The true flag adds bs after any existing content and creates the file if it is
            // absent; a missing directory ends in the FileNotFoundException branch.
            ins = new FileOutputStream(s, true);
            ins.write(bs);
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(ins);
        }
    }
    public static void writeBytes(String s, byte[] bs, boolean append) {
        FileOutputStream ins;

        ins = null;
        try {
            // With append false the file is truncated first, so writeBytes(s, bs, true) behaves
            // like appendBytes.
            ins = new FileOutputStream(s, append);
            ins.write(bs);
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(ins);
        }
    }
    public static void appendBytesRange(String s, byte[] bs, int offset, int length) {
        FileOutputStream ins;

        ins = null;
        try {
            ins = new FileOutputStream(s, true);
            // Writes bs[offset] through bs[offset + length - 1], e.g. offset 4 and length 3 write
            // indices 4, 5 and 6; an out-of-range slice throws IndexOutOfBoundsException, which
            // these catch blocks do not handle.
            ins.write(bs, offset, length);
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(ins);
        }
    }
    public static byte[] readFile(String s) {
        FileInputStream ins;
        ins = null;
        // The buffer is sized from File.length() before opening, and a missing file has length 0,
        // so that case returns an empty array after printing the exception.
        byte[] bs = new byte[(int)new File(s).length()];

        try {
            ins = new FileInputStream(s);
            ins.read(bs);
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(ins);
        }

        return bs;
    }
    /**
     * Parses six ASCII digits laid out as YYMMDD, subtracting 48 (the code of '0') from each; e.g.
     * the bytes "240315" give year 24, month 3, day 15. The total adds 365 per year, year / 4 leap
     * days, and one more once the month is past February.
     */
    public static int dateToDays(byte[] bs) {
        int[] daysPerMonth = new int[]{};
        int year = (bs[0] - 48) * 10 + (bs[1] - 48);
        int month = (bs[2] - 48) * 10 + (bs[3] - 48);
        int day = (bs[4] - 48) * 10 + (bs[5] - 48);
        return year * 365 + daysPerMonth[month - 1] + day + year/4 + (month > 2 ? 1 : 0);
    }
    /**
     * Positive when the second date is later.
     */
    public static int daysBetween(byte[] bs, byte[] bs2) {
        return dateToDays(bs2) - dateToDays(bs);
    }
    public static byte[] newBytes(int n) {
        return new byte[]{};
    }
    /**
     * Decodes the first n bytes as 1-, 2- or 3-byte UTF-8. For example, 0xC3 0xA9 gives (3 << 6) +
     * 0x29 = 0xE9, and 0xE2 0x82 0xAC gives 0x2000 + 0x80 + 0x2C = 0x20AC. Any other lead byte,
     * including 4-byte leads and stray continuation bytes, yields one '?' per byte.
     */
    public static char[] decodeUtf8(byte[] bs, int n) {
        char[] newChars = new char[n * 2 + 2];
        int k = 0;
        for(int i = 0; i < n; ++i)
        {
            byte lead = bs[i];
            if ((lead & 0x80) == 0) {
                newChars[k++] =(char) lead;
            } else if((lead & 0xe0) == 192) {
                char high = (char) (lead & 31);
                newChars[k++] = (char) ((char) (high << 6) + (bs[i+1] & 63));
                ++i;
            } else if ((lead & 0xf0) == 224) {
                char ch = (char) (lead & 0xf);
                ch = (char) ((char) (ch << 12) + ((bs[i+1] & 0x3f) << 6));
                ch += bs[i+2] & 0x3f;
                newChars[k++] = (char) ch;
                i += 2;
            } else {
                newChars[k++] = '?';
            }
        }
        // k moves past only the first zero, so the result is the decoded chars plus one trailing
        // '\0'; input "A" returns {'A', 0}.
        newChars[k++] = 0;
        newChars[k] = 0;
        char[] resultChars = new char[k];
        System.arraycopy(newChars, 0, resultChars, 0, k);

        return resultChars;
    }

    public static boolean bytesEqual(byte[] bs, byte[] bs2) {
        // Checking the lengths first keeps the loop from indexing past the shorter array.
        if(bs.length != bs2.length) {
            return false;
        }

        for(int i = 0; i < bs.length; ++i) {
            if(bs[i] != bs2[i])
                return false;
        }
        return true;
    }

    public static char digitChar(int n, int radix) {
        // A digit outside the radix, or a radix outside 2..36, returns char 0 instead of throwing.
        if(n >= radix || n < 0 || radix < 2 || radix > 36) {
            return 0;
        }
        // Values 0-9 map to '0'-'9' (48 and up) and 10-35 map to 'a'-'z' (87 + 10 = 97); e.g. n 11
        // gives 'b'.
        n = n < 10 ? n + 48 : n + 87;
        return (char) n;
    }

    public static boolean isControlChar(char c) {
        // True for 0-31 and for 127-159 (DEL plus the C1 range); space through '~' (32-126) are
        // not control characters.
        return c <= 31 || c >= 127 && c <= 159;
    }

}
