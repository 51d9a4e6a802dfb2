/*
 * Holds the settings needed to start the OTP module: a site id, a service id, a license file name,
 * a server URL and an Android Context. Instances are made only through the nested Builder. Its
 * build method throws SmartOTPException with ERROR_INVALIDPARAM when no context was set. Otherwise
 * the private constructor copies each builder field in through the public setters. The setters
 * stay public after construction, so any field can still be replaced later.
 */
package com.priretec.onepass.motp.data;

import android.content.Context;

import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

public class OTPInitInfo {
    private String siteId;
    private String svcId;
    private String liecnseFileName;
    private String topsURL;
    private Context context;

    /**
     * Copies values through the setters rather than assigning the fields directly, so any logic
     * later added to a setter also runs during construction.
     */
    private OTPInitInfo(Builder builder) {
        setSiteId(builder.siteId);
        setSvcId(builder.svcId);
        setLiecnseFileName(builder.liecnseFileName);
        setContext(builder.context);
        setTopsURL(builder.topsURL);
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getSvcId() {
        return svcId;
    }

    public void setLiecnseFileName(String liecnseFileName) {
        this.liecnseFileName = liecnseFileName;
    }

    public String getLiecnseFileName() {
        return liecnseFileName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTopsURL(String topsURL) {
        this.topsURL = topsURL;
    }

    public String getTopsURL() {
        return topsURL;
    }

    @Override
    public String toString() {
        // Builds a debug string from a helper-produced label before each field, closing each
        // quoted value with a single quote and ending with a brace; context is appended through
        // its own toString with no quotes around it.
        return FingerprintDesign.decodeString("") + siteId + '\'' +
                PatternCrypto.unmaskString("") + svcId + '\'' +
                FingerprintDesign.decodeString("") + liecnseFileName + '\'' +
                PatternCrypto.unmaskString("") + context +
                FingerprintDesign.decodeString("") + topsURL + '\'' +
                '}';
    }

    /**
     * Mutable builder whose setters return the same instance for chaining; it can be reused, and
     * each build call makes a separate OTPInitInfo from the values held at that moment.
     */
    public static final class Builder {
        private String siteId;
        private String svcId;
        private String liecnseFileName;
        private Context context;
        private String topsURL;

        public Builder() {
        }

        public Builder setSiteId(String val) {
            siteId = val;
            return this;
        }

        public Builder setSvcId(String val) {
            svcId = val;
            return this;
        }

        public Builder setLiecnseFileName(String val) {
            liecnseFileName = val;
            return this;
        }

        public Builder setContext(Context val) {
            context = val;
            return this;
        }

        public Builder setTopsURL(String val) {
            topsURL = val;
            return this;
        }

        public OTPInitInfo build() throws SmartOTPException {
            // Only the context is checked here; site id, service id, license file name and URL may
            // still be null when the object is built.
            if (context == null)
                throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, SvcInfo.decodeString(""));

            return new OTPInitInfo(this);
        }
    }
}
