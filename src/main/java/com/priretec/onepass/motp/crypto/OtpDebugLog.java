package com.priretec.onepass.motp.crypto;

import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;

public class OtpDebugLog {
   private static final String LOG_TAG = PasscodeDesign.decodeString("");
   private static final boolean DEBUG_ENABLED = true;

   // true for the ISO control ranges 0x00-0x1F and 0x7F-0x9F
   public static boolean isPrintable(char chr) {
      return chr <= '\u009f' && (chr <= '\u001f' || chr >= '\u007f');
   }

   public static char digitToChar(int digit, int base) {
      if(digit >= base || digit < 0 || base < 2 || base > 36) {
         return '\u0000';
      } else {
         int value = digit < 10?48 + digit:87 + digit;
         return (char)value;
      }
   }

   public static void logDebug(String message) {
   }

   public static void logError(String message) {
   }

    public static void logWarning(String component, String level) {
    }

    public static void logMessage(String tag, String level) {
    }

   public static void logErrorWithCause(String message, String cause) {
   }

   public static void logBuffer(byte[] bytes) {
   }

   public static void logData(String operation, byte[] data) {
   }

   public static void logDataRange(String operation, byte[] data, int start, int length) {
   }
}
