/*
 * Single callback through which certificate issuing reports a code, a message and a Bundle;
 * OPPrivateCertManager always passes a Bundle, empty when no certificate came back.
 */
package com.dalleria.wellavik.onepass.biocertmanager.callback;

import android.os.Bundle;

/** Result of a certificate operation: 1200 and the data (e.g. "certificate") or an error code and message. */
public interface IOPResultCallback {
    void onResult(int opErrorcode, String errmsg, Bundle data);
}
