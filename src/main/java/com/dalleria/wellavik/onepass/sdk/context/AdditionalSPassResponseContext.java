/*
 * appId and appCertHash are static, so one value is shared process-wide by every instance, while
 * authToken belongs to each instance. RaonUtil.isSupportedSamsungPass reads appId.
 */
package com.dalleria.wellavik.onepass.sdk.context;

/** Samsung Pass data: the service's app id / certificate hash (static, OnePassManager.setInfoSamsungPass) and the auth tokens sent with the UAF response. */
public class AdditionalSPassResponseContext implements SdkContext {
    private static String appId;
    private static String appCertHash;
    private String[] authToken;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppCertHash(String hash) {
        appCertHash = hash;
    }

    public void setAuthToken(String[] authToken) {
        this.authToken = authToken;
    }
}
