package com.dalleria.wellavik.onepass.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the OnePass server (the real one cannot be had): a plain HTTP server on 127.0.0.1 that answers the
 * SDK's requests in the shape the client reads, from what it was sent. It keeps the transactions it opened
 * (service/token requests give a trId whose job list, with the request's siteId/svcId/loginId, bizReqCheck returns),
 * the device info of deviceInfoReg and a count of the local-auth failures reported per device and AAID. A UAF request
 * needs the user name of its RP context (else 1491); Reg gets a fresh challenge and a policy of the AAIDs it was given,
 * Auth and Dereg get one only for a registration of that user and device (else 1404; Dereg ends it). A UAF response is
 * accepted only for a challenge it issued; an accepted Reg keeps its registration, and a tokenSave command in its custom
 * challenge keeps the token that checkTokenStatus and deleteTokens then find (else 6042). It certifies public keys
 * (issueCert/updateCert) with its own CA key. No UAF signature checks.
 * Start: {@code new OnePassStandInServer(port, aaids...).start()} (port 0 = any free port; {@link #baseUrl()} is the
 * address for the app's server setting), or from a shell: {@code java ... OnePassStandInServer 8080 0012#0020}.
 */
public class OnePassStandInServer {
    private final HttpServer server;
    private final String[] aaids;
    private final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final Set<String> registrations = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair serverKey;

    public OnePassStandInServer(int port, String... aaids) throws Exception {
        this.aaids = aaids;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        serverKey = g.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/interfBiz/processRequest.do", ex -> answer(ex, biz(read(ex))));
        server.createContext("/interfToken/processRequest.do", ex -> answer(ex, token(read(ex))));
        server.createContext("/interfDeviceBiz/processRequest.do", ex -> answer(ex, device(read(ex))));
        server.createContext("/fido/deviceUaf/processUafRequest.do", ex -> answer(ex, uafRequest(read(ex))));
        server.createContext("/fido/deviceUaf/processUafResponse.do", ex -> answer(ex, uafResponse(read(ex))));
    }

    public OnePassStandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        String[] aaids = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, Math.min(1, args.length), aaids, 0, aaids.length);
        OnePassStandInServer s = new OnePassStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, aaids).start();
        System.out.println("OnePass stand-in server at " + s.baseUrl());
    }

    // ---- /interfBiz: service registration / release / authentication open a transaction
    private JsonObject biz(JsonObject req) {
        String command = str(req, "command");
        switch (command) {
            case "requestServiceRegist":
                return open(req, "Reg");
            case "requestServiceRelease":
                return open(req, "Dereg");
            case "requestServiceAuth":
                return open(req, "Auth");
            default:
                return result(901, "unknown command '" + command + "'", null);
        }
    }

    // ---- /interfToken: token save / select open a transaction; status and delete answer from the saved tokens
    private JsonObject token(JsonObject req) {
        String command = str(req, "command");
        switch (command) {
            case "requestTokenUpdate":
                return open(req, "tokenSave");
            case "requestTokenSelect":
                return open(req, "tokenSelect");
            case "checkTokenStatus":
                return tokens.containsKey(str(req, "tokenSN")) ? result(1200, "token exists", null) : result(6042, "no token", null);
            case "deleteTokens":
                return tokens.remove(str(req, "tokenSN")) != null ? result(1200, "deleted", null) : result(6042, "no token", null);
            default:
                return result(901, "unknown command '" + command + "'", null);
        }
    }

    private JsonObject open(JsonObject req, String job) {
        if (str(req, "loginId").isEmpty() && str(req, "svcTrId").isEmpty()) {
            return result(901, "svcTrId or loginId missing", null);
        }
        String trId = "TR" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        JsonObject entry = new JsonObject();
        entry.addProperty("job", job);
        entry.addProperty("order", 1);
        if (job.startsWith("token")) {
            JsonObject append = new JsonObject();
            append.addProperty("job", job);
            append.addProperty("order", 1);
            JsonObject channel = new JsonObject();
            channel.addProperty("serverPuk", b64url(serverKey.getPublic().getEncoded()));
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            channel.addProperty("nonce", b64url(nonce));
            append.add("secureChannel", channel);
            JsonArray appends = new JsonArray();
            appends.add(append);
            entry.add("appendJobLists", appends);
        }
        JsonArray jobs = new JsonArray();
        jobs.add(entry);
        JsonObject list = new JsonObject();
        list.addProperty("mainJob", job);
        list.add("appendJobLists", jobs);
        for (String id : new String[]{"siteId", "svcId", "loginId"}) {
            list.addProperty(id, str(req, id));
        }
        transactions.put(trId, list);
        JsonObject data = new JsonObject();
        data.addProperty("trId", trId);
        return result(1200, "OK", data);
    }

    // ---- /interfDeviceBiz: the job list of a transaction, failure reports, device info, certificates
    private JsonObject device(JsonObject req) {
        String command = str(req, "command");
        switch (command) {
            case "bizReqCheck": {
                String trId = str(req, "trId");
                if (trId.isEmpty()) {
                    return result(102, "no trId", null);
                }
                JsonObject list = transactions.remove(trId);
                return list == null ? result(404, "unknown or expired transaction " + trId, null) : result(1200, "OK", list);
            }
            case "reportLocalAuthFail": {
                if (str(req, "deviceMac").isEmpty()) {
                    return result(901, "deviceMac missing", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("localFailCnt", failures.merge(str(req, "deviceMac") + "|" + str(req, "aaid"), 1, Integer::sum));
                return result(1200, "reported " + str(req, "resultCode"), data);
            }
            case "deviceInfoReg":
                if (str(req, "deviceMac").isEmpty()) {
                    return result(901, "deviceMac missing", null);
                }
                return result(1200, devices.put(str(req, "deviceMac"), req) == null ? "registered" : "updated", null);
            case "issueCert":
            case "updateCert":
                return certify(req);
            default:
                return result(901, "unknown command '" + command + "'", null);
        }
    }

    private JsonObject certify(JsonObject req) {
        try {
            SubjectPublicKeyInfo key = SubjectPublicKeyInfo.getInstance(Base64.getUrlDecoder().decode(str(req, "publicKey")));
            Date now = new Date();
            X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("CN=OnePass stand-in CA"), new BigInteger(64, random),
                    now, new Date(now.getTime() + 365L * 86400000L), new X500Name("CN=" + str(req, "pukHash")), key);
            byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(serverKey.getPrivate())).getEncoded();
            JsonObject data = new JsonObject();
            data.addProperty("certificate", b64url(der));
            return result(1200, "OK", data);
        } catch (Exception e) {
            return result(901, "bad public key: " + e.getMessage(), null);
        }
    }

    // ---- UAF: request with a fresh challenge and the policy for a known user; response accepted for an issued challenge
    private JsonObject uafRequest(JsonObject req) {
        String op = str(req, "op");
        JsonObject rp = parse(str(parse(str(req, "context")), "rpContext"));
        String key = str(rp, "userName") + "|" + str(rp, "deviceId");
        JsonObject answer = new JsonObject();
        answer.addProperty("op", op);
        if (op.isEmpty() || str(rp, "userName").isEmpty()) {
            answer.addProperty("statusCode", 1491);
            return answer;
        }
        if (!op.equals("Reg") && !(op.equals("Dereg") ? registrations.remove(key) : registrations.contains(key))) {
            answer.addProperty("statusCode", 1404);
            return answer;
        }
        byte[] c = new byte[32];
        random.nextBytes(c);
        String challenge = b64url(c);
        challenges.put(challenge, op.equals("Reg") ? key : "");
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("serverData", challenge);
        JsonObject msg = new JsonObject();
        msg.add("header", header);
        msg.addProperty("challenge", challenge);
        JsonArray set = new JsonArray();
        for (String aaid : aaids) {
            JsonObject criteria = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(aaid);
            criteria.add("aaid", list);
            JsonArray one = new JsonArray();
            one.add(criteria);
            set.add(one);
        }
        JsonObject policy = new JsonObject();
        policy.add("accepted", set);
        msg.add("policy", policy);
        JsonArray uaf = new JsonArray();
        uaf.add(msg);
        answer.addProperty("statusCode", 1200);
        answer.addProperty("uafRequest", uaf.toString());
        answer.addProperty("lifetimeMillis", 60000);
        return answer;
    }

    private JsonObject uafResponse(JsonObject req) {
        JsonObject answer = new JsonObject();
        JsonObject custom = req.has("customChallenge") && req.get("customChallenge").isJsonObject()
                ? req.getAsJsonObject("customChallenge") : new JsonObject();
        String challenge = str(custom, "serverChallenge");
        String key = null;
        try {
            if (challenge.isEmpty()) {
                JsonObject first = JsonParser.parseString(str(req, "uafResponse")).getAsJsonArray().get(0).getAsJsonObject();
                challenge = str(parse(new String(Base64.getUrlDecoder().decode(str(first, "fcParams")), StandardCharsets.UTF_8)),
                        "challenge");
            }
            key = challenges.remove(challenge);
            if (key != null && !key.isEmpty()) {
                registrations.add(key);
            }
            JsonObject data = parse(new String(Base64.getUrlDecoder().decode(str(custom, "customData")), StandardCharsets.UTF_8));
            for (JsonElement e : key != null && data.has("customCmds") ? data.getAsJsonArray("customCmds") : new JsonArray()) {
                if (str(e.getAsJsonObject(), "command").equals("tokenSave")) {
                    tokens.put(str(e.getAsJsonObject(), "tokenSN"), str(e.getAsJsonObject(), "secureToken"));
                }
            }
        } catch (Exception ignored) {
        }
        // A response is accepted as soon as it names a challenge this server issued, whatever its
        // assertions contain. A server following the FIDO UAF protocol also checks the
        // authenticator's signature over the response before accepting it.
        boolean ok = key != null;
        answer.addProperty("statusCode", ok ? 1200 : 1491);
        answer.addProperty("description", ok ? "OK" : "no such challenge");
        return answer;
    }

    // ---- plumbing
    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", String.valueOf(code));
        o.addProperty("resultMsg", msg);
        if (data != null) {
            o.add("resultData", data);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String b64url(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static JsonObject read(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return parse(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static void answer(HttpExchange ex, JsonObject body) throws java.io.IOException {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
