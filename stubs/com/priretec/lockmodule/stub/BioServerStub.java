package com.priretec.lockmodule.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the bio (TOPS) server of the pattern lock (the real one cannot be had): plain HTTP on 127.0.0.1,
 * path /bioDevice/serviceRequest.do, JSON with "command" and the fields of the client's request contexts (keyId, deviceId,
 * bioData). requestServiceRegist keeps bioData per keyId and deviceId; requestServiceAuth compares it and counts failures
 * (localFailCnt, localFailAllowCnt = maxWrong); requestServiceRelease forgets the keys of the deviceId. A request without
 * the fields it needs is refused: the pattern lock's BioServerManager would send them only AES-encrypted under hidden
 * names with a wrapped session key (EncryptedRequestContext), which a stand-in cannot open, and as the wrapping key is not
 * in the tree each of its requests carries only "command".
 * Replies: resultCode ("0000" ok, "1001" wrong pattern, "1002" unknown key, "1003" locked, "9999" unknown command or
 * missing fields), resultMsg, localFailAllowCnt, localFailCnt, localFailType.
 */
public class BioServerStub {
    private final HttpServer server;
    private final int maxWrong;
    private final Map<String, String> records = new HashMap<>();
    private final Map<String, Integer> fails = new HashMap<>();

    public BioServerStub(int maxWrong) throws IOException {
        this.maxWrong = maxWrong;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bioDevice/serviceRequest.do", this::handle);
        server.start();
    }

    /** The TOPS base URL the app's setting should hold. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        JsonObject req = JsonParser.parseString(bos.toString("UTF-8")).getAsJsonObject();
        String key = str(req, "keyId") + "|" + str(req, "deviceId");
        boolean missing = str(req, "deviceId").isEmpty()
                || !str(req, "command").equals("requestServiceRelease") && (str(req, "keyId").isEmpty() || str(req, "bioData").isEmpty());
        JsonObject reply = new JsonObject();
        String code;
        switch (missing ? "" : str(req, "command")) {
            case "requestServiceRegist":
                records.put(key, str(req, "bioData"));
                fails.put(key, 0);
                code = "0000";
                break;
            case "requestServiceAuth": {
                String stored = records.get(key);
                int f = fails.containsKey(key) ? fails.get(key) : 0;
                if (stored == null) code = "1002";
                else if (f >= maxWrong) code = "1003";
                else if (stored.equals(str(req, "bioData"))) {
                    fails.put(key, 0);
                    f = 0;
                    code = "0000";
                } else {
                    fails.put(key, ++f);
                    code = f >= maxWrong ? "1003" : "1001";
                }
                reply.addProperty("localFailCnt", f);
                reply.addProperty("localFailAllowCnt", maxWrong - 1);
                reply.addProperty("localFailType", code.equals("1001") ? 1 : 0);
                break;
            }
            case "requestServiceRelease":
                records.keySet().removeIf(k -> k.endsWith("|" + str(req, "deviceId")));
                code = "0000";
                break;
            default:
                code = "9999";
        }
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", code.equals("0000") ? "OK" : "FAIL");
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
