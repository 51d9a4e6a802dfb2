package com.priretec.onepass.motp.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.motp.error.SmartOTPError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sends one request (body = protocolData, method = httpURLType, "POST" when empty) and posts the reply to the
 * handler: what 0 with the reply text as obj, or what ERROR_NETWORK_EXCEPTION with the error text.
 */
class SslRequestThread extends Thread {
    private final String url;
    private final String body;
    private final String method;
    private final int timeout;
    private final Context context;
    private final Handler handler;

    SslRequestThread(String url, String body, String method, int timeout, Context context, Handler handler) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.timeout = timeout;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SslSetup.createSslContext(context, null);
                if (ssl == null) throw new java.io.IOException("no SSL context");
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            conn.setConnectTimeout(timeout > 0 ? timeout : SslSetup.connectTimeout);
            conn.setReadTimeout(timeout > 0 ? timeout : SslSetup.readTimeout);
            conn.setRequestMethod(method == null || method.isEmpty() ? "POST" : method);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (body != null && !"GET".equals(conn.getRequestMethod())) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            msg.what = status < 400 ? 0 : SmartOTPError.ERROR_NETWORK_EXCEPTION;
            msg.obj = bos.toString("UTF-8");
        } catch (Exception e) {
            msg.what = SmartOTPError.ERROR_NETWORK_EXCEPTION;
            msg.obj = e.toString();
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (handler != null) handler.sendMessage(msg);
    }
}
