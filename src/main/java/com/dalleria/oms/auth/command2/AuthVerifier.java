/*
 * Issues and checks short-lived challenges kept in a per-aaid config record held by AuthDbHelper.
 * createChallenge loads the record and, for listed aaids in modes 4 or 512, first proves the pin
 * by decrypting the stored digest. It then saves fresh random bytes as the record's tail, together
 * with the current time, and returns them. verifyAuth later loads the same record and hands it to
 * isEntryValid, which accepts input equal to that tail while the revision-based time window is
 * still open. For any record whose channel is not 0, createChallenge must have run and saved
 * successfully before verifyAuth can succeed.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.DataBlock;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.crypto.CertificateFieldParser;

import java.util.Arrays;

/**
 * Verifies stored authenticator challenges
 */
public class AuthVerifier {

    private static final String TAG = "Auth_Verify";

    /**
     * @param entry config record object
     * @param in    input hash
     * @return true when the entry needs no check, or when input hash equals the last hash in config and hash is not expired, otherwise false
     */
    static boolean isEntryValid(DataBlock entry, byte[] in) {

        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        // Channel 0 turns off every later check, so even null input passes.
        if (entry.getChannel() == 0) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return true;
        }

        // Rejecting null here matters because Arrays.equals(null, null) is true, so a record with
        // no tail would otherwise match null input.
        if (in == null) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return false;
        }

        // Compares array contents, so the caller may pass its own copy of the challenge bytes.
        if (!Arrays.equals(entry.getTail(), in)) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return false;
        }

        // Revision 0 means the stored tail never expires.
        if (entry.getRevision() == 0) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return true;
        }

        // Revision counts seconds after the timestamp. For example, timestamp 1,000,000 ms and
        // revision 30 give a deadline of 1,030,000 ms. Input checked at 1,030,000 still passes,
        // and at 1,030,001 it is rejected.
        if (System.currentTimeMillis() > entry.getTimestamp() + (entry.getRevision() * 1000)) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        return true;
    }

    /**
     * @param context handle
     * @param aaid    aaid
     * @return true when the stored entry has no expiry, otherwise false
     */
    public boolean checkKeyStatus(Context context, byte[] aaid) {
        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode("") + aaid);
        // A missing record counts as not having an unlimited key.
        DataBlock entry = AuthDbHelper.getInstance(context).loadConfig(aaid);
        if (entry == null) {
            return false;
        }
        // Only revision 0 returns true; any time-limited record returns false.
        if (entry.getRevision() == 0) {
            OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return true;
        }

        OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        return false;
    }


    /**
     * @param context handle
     * @param in      hash
     * @param aaid    aaid
     * @return true if hash exists in config and not expired, otherwise false
     */
    public boolean verifyAuth(Context context, byte[] in, byte[] aaid) {
        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        // Without a record there is no stored tail to compare against, so verification fails.
        DataBlock ua = AuthDbHelper.getInstance(context).loadConfig(aaid);
        // UA not found
        if (ua == null) {
            OnePassLogger.w(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
        return isEntryValid(ua, in);
    }

    /**
     * @param context handle
     * @param pin     pin
     * @param aaid    aaid
     * @return challenge hash when success, otherwise null
     */

    public byte[] createChallenge(Context context, byte[] pin, byte[] aaid) {
        OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));

        AuthDbHelper dbHelper = AuthDbHelper.getInstance(context);
        // UA not found
        DataBlock ua = dbHelper.loadConfig(aaid);
        if (ua == null) {
            OnePassLogger.w(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return null;
        }

        // The pin check can apply only when aaid matches an entry in ASMConst.aaids. An unlisted
        // aaid goes straight to challenge generation.
        for (int i = 0; i < ASMConst.aaids.length; i++) {
            if (Arrays.equals(aaid, ASMConst.aaids[i].getBytes())) {
                int authenticatorMode = dbHelper.loadAuthenticatorByAaid(aaid).getIdentifier();
                OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode("") + authenticatorMode);

                // Modes 4 and 512 check the pin. Modes 2, 16 and any other value skip it.
                switch (authenticatorMode) {
                    case 4:
                    case 512:
                        // these modes require the pin to decrypt the stored digest
                        try {
                            // The pin is used as the AES key for the stored digest. The result
                            // must equal the bytes of a fixed constant string, or no challenge is
                            // issued and the record stays unchanged.
                            if (!Arrays.equals("examplevendor".getBytes(), CryptoHelper.decryptAes(pin, ua.getDigest()))) {
                                OnePassLogger.w(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
                                OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
                                return null;
                            }

                        } catch (TlvException e) {
                            // A decryption failure reported as TlvException also ends with null
                            // and leaves the record unchanged.
                            OnePassLogger.e(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode("") + e.getMessage());
                            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
                            return null;
                        }
                        break;

                    case 2:
                    case 16:
                        break;

                    default:
                        OnePassLogger.i(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
                        break;
                }

                // Stops the scan after the first matching aaid.
                break;
            }
        }

        byte[] challenge;
        try {
            // If random generation fails, the method returns before touching the record, so any
            // earlier challenge stays valid.
            challenge = CryptoHelper.randomBytes();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.e(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode("") + e.getMessage());
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return null;
        }

        // The new timestamp restarts the expiry window that isEntryValid measures. The new tail
        // replaces any earlier challenge, so only the latest one can verify.
        ua.setTimestamp(System.currentTimeMillis());
        ua.setTail(challenge);

        // The challenge is returned only when it was saved. If it were returned after a failed
        // save, verifyAuth would compare against the old tail and reject it.
        if (dbHelper.updateConfig(ua)) {
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return challenge;
        } else {
            OnePassLogger.w(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            OnePassLogger.d(TAG, KeyRecord2.decode(""), CertificateFieldParser.decode(""));
            return null;
        }
    }
}
