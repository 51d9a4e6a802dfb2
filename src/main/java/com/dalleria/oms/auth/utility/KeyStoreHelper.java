/*
 * Gives callers two static entry points that forward to the AuthDbHelper instance for the given
 * context. One stores a key handle with its payload, attestation certificates, verify token and
 * key parameters, and the other deletes by key handle. Each returns true only when the database
 * call reports success.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

public class KeyStoreHelper  {

    public static boolean saveKeyHandle(Context context, Payload payload,byte[] keyHandle,byte[][] attestCerts, byte[] userVerifyToken, short contentType,byte keySessionIndex,short wrapType) {
        boolean isSuccess = false;
        AuthDbHelper db = AuthDbHelper.getInstance(context);
        if (!db.registerAuthenticator(payload,keyHandle,attestCerts, userVerifyToken, contentType,keySessionIndex,wrapType)) {
            return isSuccess;
        }
        isSuccess = true;
        return isSuccess;
    }

    public static boolean removeKeyHandle(Context context, byte[] keyHandle) {
        boolean isSuccess = false;
        AuthDbHelper db = AuthDbHelper.getInstance(context);
        if (!db.deleteAuthenticator(keyHandle)) {
            return isSuccess;
        }
        isSuccess = true;
        return isSuccess;
    }
}
