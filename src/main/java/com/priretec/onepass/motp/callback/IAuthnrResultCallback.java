package com.priretec.onepass.motp.callback;

import android.os.Bundle;

/** Result of a local authenticator operation: resultCode 0 = success, -1 = cancelled, else a SmartOTPError code. */
public interface IAuthnrResultCallback {
    void onResult(int authnrType, int resultCode, Bundle data);
}
