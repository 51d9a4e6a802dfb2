/*
 * Decides once, at construction, whether licensed features may be used and which ones.
 * verifyLicense runs isTampered, checks a license file derived from licenseName with a fallback
 * file, double-checks it, then turns the schema options into a sum of PatternMode codes.
 * checkFeature reads licenseStatus and featureFlags and can push the status to LICENSE_ERROR,
 * after which every later call returns that negative value.
 */
package com.quarira.transkey.util;

import android.content.Context;

import com.dalleria.license.RSLicenseChecker;
import com.quarira.transkey.SecureKeyHelper;
import com.quarira.transkey.pbkdf.KeyDerivation;

public class LicenseVerifier {

    /**
     * Set on tampering or on a missing feature; any negative status makes checkFeature skip its
     * test.
     */
    private static final int LICENSE_ERROR = -1000;
    private static final String EMPTY = "";

    private final String tag = getClass().getSimpleName();
    private final String licenseName;
    private final Context context;

    /**
     * Field initializers run before the constructor body, so this list exists when verifyLicense
     * calls isTampered.
     */
    private final String suspiciousNames[] = {SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode(""),
            KeyDerivation.unmaskText(""),
            SecureKeyHelper.decode("")};

    private int licenseStatus;
    private int featureFlags;

    public LicenseVerifier(Context context, String licenseName) {
        this.licenseName = licenseName;
        this.context = context;
        this.licenseStatus = 0;
        this.featureFlags = 0;
        verifyLicense();
    }

    // Matches the package name and the current call stack against the built-in name list
    public boolean isTampered() {

        for (String suspiciousName : suspiciousNames) {
            if (context.getPackageName().equals(suspiciousName)) {
                return true;
            }
        }

        // The Exception is created only to capture the current call stack; each frame's text is
        // matched by substring, unlike the exact package-name match above.
        final Exception e = new Exception();
        for (StackTraceElement element : e.getStackTrace()) {
            for (String suspiciousName : suspiciousNames) {
                if(element.toString().contains(suspiciousName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void verifyLicense() {

        boolean isTampered = isTampered();
        DebugLogger.debug(tag, SecureKeyHelper.decode("")+isTampered);
        if(isTampered) {
            this.licenseStatus = LICENSE_ERROR;
            return;
        }

        DebugLogger.debug(tag, KeyDerivation.unmaskText("")+licenseName);

        RSLicenseChecker licenseChecker = RSLicenseChecker.getInstance(this.context);
        this.licenseStatus = licenseChecker.checkLicenseFile(this.licenseName+SecureKeyHelper.decode(""));

        DebugLogger.debug(tag, KeyDerivation.unmaskText("")+licenseStatus);

        if(this.licenseStatus < 0) {
            // If the fallback file also fails, its negative status stays and featureFlags remains
            // 0.
            this.licenseStatus = licenseChecker.checkLicenseFile(SecureKeyHelper.decode(""));
            if(this.licenseStatus < 0) {
                return;
            }
        }

        boolean result = licenseChecker.doubleCheckLicense();
        DebugLogger.debug(tag, KeyDerivation.unmaskText("")+result);

        if(result) {
            String schemaOptions = licenseChecker.getSchema_Options();
            DebugLogger.debug(tag, SecureKeyHelper.decode("")+schemaOptions);
            if (schemaOptions != null) {
                // Each piece that exactly equals a mode label adds that mode's code; for example,
                // matching modes with codes 1 and 4 give featureFlags 5.
                final String[] values = schemaOptions.split(KeyDerivation.unmaskText(""));
                for (String value: values) {
                    for (PatternMode mode : PatternMode.values()) {
                        if(value.equals(mode.getLabel()))
                            this.featureFlags += mode.code;
                    }
                }
            }
            DebugLogger.debug(tag, SecureKeyHelper.decode("")+this.featureFlags);
        }
        else {
            // A failed double check overrides the non-negative file status.
            this.licenseStatus = -1;
        }
    }

    public int checkFeature(PatternMode mode) {

        if( mode == null || this.licenseStatus < 0 ) {
            return this.licenseStatus;
        }

        // A mode passes only if all its code bits are in featureFlags: with flags 5, code 4 gives
        // 4&5=4 and passes, while code 2 gives 0 and sets LICENSE_ERROR.
        int check = mode.getCode()&(this.featureFlags);
        if( mode.getCode() != check ) {
            this.licenseStatus = LICENSE_ERROR;
        }
        DebugLogger.debug(tag, KeyDerivation.unmaskText("")+this.licenseStatus);
        return this.licenseStatus;
    }

    public int getLicenseStatus() {
        return this.licenseStatus;
    }

    /**
     * Passing null skips the feature test and returns the current status unchanged.
     */
    public int checkLicense() {
        return checkFeature(null);
    }
}
