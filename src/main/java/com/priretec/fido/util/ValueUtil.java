/*
 * Null-aware equality helpers for boxed values, arrays and byte matrices, plus a date stamp and a
 * byte-matrix printer. Every equals helper treats two nulls as equal and one null as unequal.
 * Format and separator strings come from the CryptoBox and Sha1Digest calls.
 */
package com.priretec.fido.util;

import com.dalleria.oms.auth.utility.crypto.CryptoBox;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ValueUtil {

	public static boolean equalsByString(Object arg1, Object arg2) {
		if (arg1 == null && arg2 == null) {
			return true;
		} else if (arg1 == null || arg2 == null) {
			return false;
		} else {
			// Compares the toString forms ignoring case, so Integer 5 and String "5" count as
			// equal.
			return arg1.toString().equalsIgnoreCase(arg2.toString());
		}
	}
	public static boolean enabled = true;
	public static boolean equalsByte(Byte arg1, Byte arg2) {
        if (arg1 == null) return arg2 == null;
        else return arg1.equals(arg2);
    }

    public static boolean equalsBytes(byte[] arg1, byte[] arg2) {
        return Arrays.equals(arg1, arg2);
    }

    /**
     * Arrays are equal only with the same length and equal rows in order. A null row equals only a
     * null row, because Arrays.equals handles nulls.
     */
    public static boolean equalsByteMatrix(byte[][] arg1, byte[][] arg2) {
        boolean ret = true;
        if (arg1 == null) ret = arg2 == null;
        else if (arg2 == null || arg1.length != arg2.length) ret = false;
        else {
            for (int i = 0; i < arg1.length; i++) {
                if (!Arrays.equals(arg1[i], arg2[i])) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean equalsInteger(Integer arg1, Integer arg2) {
        if (arg1 == null) return arg2 == null;
        else return arg1.equals(arg2);
    }

    public static boolean equalsArray(Object[] arg1, Object[] arg2) {
        if(arg1 == null) {
        	return arg2 == null;
        } else {
        	// Elements are compared by their string forms. When arg2 is null its form is "null",
        	// which never matches a bracketed array string, so the result is false.
        	return Arrays.toString(arg1).equals(Arrays.toString(arg2));
        }
    }

    public static boolean equalsShort(Short arg1, Short arg2) {
        if(arg1 == null) {
        	return arg2 == null;
        } else {
        	return arg1.equals(arg2);
        }
    }

    public static boolean equalsString(String arg1, String arg2) {
        if(arg1 == null) {
        	return arg2 == null;
        } else {
        	return arg1.equals(arg2);
        }
    } 

	public static String getCurrentDate() {
		Date date = Calendar.getInstance().getTime();
		// A new SimpleDateFormat is created on each call, so no formatter is shared between
		// threads.
		String DATE_FORMAT = CryptoBox.xorStringChars("");
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}

	public static String arraysToString(byte[][] arr) {
		StringBuffer buf = new StringBuffer();
		if (arr != null) {
			buf.append(CryptoBox.xorStringChars(""));
			for (int i = 0; i < arr.length; i++) {
				// Every row, including the last, is followed by the separator.
				buf.append(Arrays.toString(arr[i])).append(Sha1Digest.decodeStrings(""));
			}
			buf.append(CryptoBox.xorStringChars(""));
		} else {
			// A null matrix produces only this marker, with neither surrounding string.
			buf.append(Sha1Digest.decodeStrings(""));
		}
		return buf.toString();
	}
}
