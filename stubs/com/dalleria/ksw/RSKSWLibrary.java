package com.dalleria.ksw;

import android.content.Context;

/**
 * STAND-IN for the vendor's native crypto library (JNI), which cannot be had. Written from its one caller
 * (OPBioAuthKeyManager.logCertificate); the Java platform does the work, so there is nothing to load.
 */
public class RSKSWLibrary {
    public static void initJniLib(Context context) {
    }
}
