/*
 * Process-wide static settings that RaonHttpRequest reads each time it opens a connection: the
 * connect and read timeouts in seconds, 30 by default, and an optional SSL socket factory. Changes
 * apply to connections opened afterwards.
 */
package com.dalleria.common.http;

import javax.net.ssl.SSLSocketFactory;

public class RaonHttpManager {
    private static SSLSocketFactory sslSocketFactory = null;
    /**
     * Multiplied by 1000 when applied. A value of 0 makes HttpURLConnection wait without limit.
     */
    private static int connectionTimeoutSec = 30;
    private static int readTimeoutSec = 30;

    public static void setConnectionTimeoutSec(int sec) {
        connectionTimeoutSec = sec;
    }

    public static void setReadTimeoutSec(int sec) {
        readTimeoutSec = sec;
    }

    static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    static int getReadTimeoutSec() {
        return readTimeoutSec;
    }

    /** The socket factory of HTTPS connections (OnePassManager.SetSSLSocketFactory). */
    public static void setSSLSocketFactory(SSLSocketFactory factory) {
        // Null keeps the platform's default factory, because post applies the factory only when it
        // is non-null.
        sslSocketFactory = factory;
    }

    static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }
}
