/*
 * Sends a JSON body by POST on a new thread per request and reports back by one of two channels: a
 * Handler message, or an IRaonHTTPCallback posted to the main looper. Both paths share post, which
 * reads the timeouts and socket factory from RaonHttpManager each time and reduces every outcome
 * to a Result holding a code and a text. Only the Handler path adds the command field to the body.
 */
package com.dalleria.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * JSON POST to the OnePass server on a worker thread.
 * <ul>
 * <li>{@code response(ctx, url, command, json, handler)}: the JSON object gets the field {@code command};
 * the answer reaches the handler as a Message: what = 1200 and obj = the body (String) on HTTP 200,
 * else what = error code (6019 no connection, 6007 HTTP status not 200) and obj = the error text;
 * data Bundle key {@code command} = the command.</li>
 * <li>{@code response(ctx, url, uafType, json, callback)}: uafType 1 = UAF request, 2 = UAF response; the body is
 * posted as is; the callback is called on the main thread.</li>
 * </ul>
 */
public class RaonHttpRequest {
    private static final String TAG = "RaonHttpRequest";
    public static final String KEY_COMMAND = "command";
    /**
     * Built when the class loads. Posting to it runs callbacks on the main thread whatever thread
     * made the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * body is the response text only when code is 1200; otherwise it is a short error string.
     */
    private static class Result {
        int code;
        String body;
    }

    public static void response(Context context, final String url, final String command, final String json, final Handler handler) {
        // The body is built on the caller's thread before the worker starts. Text that cannot be
        // parsed is sent unchanged.
        final String body = withCommand(json, command);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result r = post(url, body);
                // Without a handler the request is still sent, and the answer is dropped.
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage(r.code, r.body);
                // With the command in the data Bundle, one handler can tell apart answers to
                // requests that run at the same time.
                msg.getData().putString(KEY_COMMAND, command);
                handler.sendMessage(msg);
            }
        }).start();
    }

    public static void response(Context context, final String url, final int uafType, final String json, final IRaonHTTPCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result r = post(url, json);
                if (callback == null) {
                    return;
                }
                // Switching to the main looper keeps callback code off the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.code == 1200) {
                            callback.onHttpData(r.body);
                        } else {
                            callback.onHttpResponse(r.code, r.body);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Example: json {"a":1} with command "reg" gives {"a":1,"command":"reg"}, and an existing
     * command key is overwritten. Null or empty json becomes {"command":"reg"}. A JSON array or
     * unparsable text comes back unchanged, as does any json when command is null or empty.
     */
    static String withCommand(String json, String command) {
        if (command == null || command.isEmpty()) {
            return json;
        }
        try {
            JsonElement e = JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json);
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty(KEY_COMMAND, command);
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private static Result post(String url, String body) {
        Result r = new Result();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // The custom factory applies only to https URLs; plain http ignores it.
            if (con instanceof HttpsURLConnection && RaonHttpManager.getSSLSocketFactory() != null) {
                ((HttpsURLConnection) con).setSSLSocketFactory(RaonHttpManager.getSSLSocketFactory());
            }
            con.setConnectTimeout(RaonHttpManager.getConnectionTimeoutSec() * 1000);
            con.setReadTimeout(RaonHttpManager.getReadTimeoutSec() * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A null body is sent as an empty POST. The text is always encoded as UTF-8, matching
            // the Content-Type header.
            byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = con.getOutputStream()) {
                os.write(out);
            }
            int status = con.getResponseCode();
            // For status 400 and above the body is on the error stream, where getInputStream would
            // throw. getErrorStream may return null, which read turns into "".
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            String text = read(in);
            // Only 200 counts as success. A 201 or 204 also gives 6007, with text such as "HTTP
            // 204".
            if (status == HttpURLConnection.HTTP_OK) {
                r.code = 1200;
                r.body = text;
            } else {
                r.code = 6007;
                r.body = "HTTP " + status;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, "post", String.valueOf(e));
            // Any exception, including a timeout, a malformed URL or an SSL failure, becomes 6019
            // with the exception's message. String.valueOf turns a null message into "null".
            r.code = 6019;
            r.body = String.valueOf(e.getMessage());
        } finally {
            if (con != null) {
                // Runs on every path, so the connection is released after both success and
                // failure.
                con.disconnect();
            }
        }
        return r;
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; it could return 0 only for a zero-length
        // buffer.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
