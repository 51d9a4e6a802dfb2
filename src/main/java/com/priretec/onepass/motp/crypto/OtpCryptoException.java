/*
 * Checked exception whose message is free text or a numeric error code; decryptBlock maps it to
 * SmartOTPException 971.
 */
package com.priretec.onepass.motp.crypto;

public class OtpCryptoException extends Exception {
   private static final long serialVersionUID = 1L;

   public OtpCryptoException(int errorCode) {
      super(Integer.toString(errorCode));
   }

   public OtpCryptoException() {
   }

   public OtpCryptoException(String detailMessage) {
      super(detailMessage);
   }
}
