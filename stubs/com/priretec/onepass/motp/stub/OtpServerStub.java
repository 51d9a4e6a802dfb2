package com.priretec.onepass.motp.stub;

import com.google.gson.JsonArray;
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
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the SmartOTP server (the real one cannot be had): plain HTTP on 127.0.0.1, port chosen by the OS.
 * POST {topsURL}/siteInfo {siteId} answers the site's services as SiteInfoList JSON; POST {topsURL}/issue
 * {siteId, svcId, authCode} checks the one-time auth code handed out by {@link #addService} and answers
 * {resultCode "0000", seed (base64, fresh random)} or resultCode "9001" (unknown service / wrong or used code).
 */
public class OtpServerStub {
    private final HttpServer server;
    private final Map<String, JsonObject> services = new LinkedHashMap<>();
    private final Map<String, String> authCodes = new LinkedHashMap<>();
    private final Map<String, byte[]> seeds = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public OtpServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/siteInfo", this::siteInfo);
        server.createContext("/issue", this::issue);
        server.start();
    }

    /** The topsURL the app's setting should hold. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers a service and returns a one-time auth code for it. */
    public synchronized String addService(String svcId, String svcNm, int otpLength, int avlblTime) {
        JsonObject svc = new JsonObject();
        svc.addProperty("svcId", svcId);
        svc.addProperty("svcNm", svcNm);
        JsonObject policy = new JsonObject();
        policy.addProperty("otpLength", otpLength);
        policy.addProperty("avlblTime", avlblTime);
        policy.addProperty("useYn", "Y");
        svc.add("otpPolicyInfo", policy);
        services.put(svcId, svc);
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(svcId, code);
        return code;
    }

    /** The seed issued for a service, or null. */
    public synchronized byte[] issuedSeed(String svcId) {
        return seeds.get(svcId);
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        String s = bos.toString("UTF-8");
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static void write(HttpExchange ex, JsonObject reply) throws IOException {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized void siteInfo(HttpExchange ex) throws IOException {
        JsonObject req = read(ex);
        JsonObject reply = new JsonObject();
        reply.addProperty("siteId", req.has("siteId") ? req.get("siteId").getAsString() : "");
        JsonArray list = new JsonArray();
        for (JsonObject svc : services.values()) list.add(svc);
        reply.add("svcInfoList", list);
        write(ex, reply);
    }

    private synchronized void issue(HttpExchange ex) throws IOException {
        JsonObject req = read(ex);
        String svcId = req.has("svcId") ? req.get("svcId").getAsString() : null;
        String code = req.has("authCode") ? req.get("authCode").getAsString() : null;
        JsonObject reply = new JsonObject();
        if (svcId != null && code != null && code.equals(authCodes.get(svcId))) {
            authCodes.remove(svcId);
            byte[] seed = new byte[20];
            random.nextBytes(seed);
            seeds.put(svcId, seed);
            reply.addProperty("resultCode", "0000");
            reply.addProperty("seed", Base64.getEncoder().encodeToString(seed));
        } else {
            reply.addProperty("resultCode", "9001");
            reply.addProperty("resultMsg", "unknown service or wrong auth code");
        }
        write(ex, reply);
    }
}
