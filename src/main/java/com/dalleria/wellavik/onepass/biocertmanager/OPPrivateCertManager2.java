/*
 * Adds nothing to OPBioCertManager. getInstance returns a new object on every call rather than a
 * shared one.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;

/** The private (issuer-run) certificate of the issueCert job; issued like the bio certificate. */
public class OPPrivateCertManager2 extends OPBioCertManager {
    public OPPrivateCertManager2(Context context) {
        super(context);
    }

    public static OPPrivateCertManager2 getInstance(Context context) {
        return new OPPrivateCertManager2(context);
    }
}
