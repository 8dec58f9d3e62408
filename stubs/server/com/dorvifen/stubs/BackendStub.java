// Stands in for the service's own backend, which the app reaches as https://api.company.example/... and
// as its Parse server: the token API (validation/GetAccesToken) and the Parse REST endpoints that
// parse-android 1.17.3 calls (installations, cloud functions, analytics events). It listens on
// 127.0.0.1; the app reaches it through the JVM proxy settings set by useAsProxy(): plain HTTP
// directly, HTTPS through a CONNECT tunnel to its HTTPS side, whose key (AwsStandIn.tls()) the JVM
// trusts.
package com.dorvifen.stubs;

import com.dorvifen.stubs.aws.AwsStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

    private final HttpServer server;
    private HttpsServer secure;
    /** Takes the proxy's CONNECT requests (HTTPS) and joins each to the HTTPS side. */
    private final ServerSocket tunnel;
    /** When set, the token API answers with this body instead of a token. */
    public volatile String tokenAnswer;
    /** "https" or "http": how the last token request came. */
    public volatile String lastTokenScheme;
    /** Parse installations by objectId. */
    private final Map<String, JSONObject> installations = new LinkedHashMap<>();
    /** Names of the cloud functions called, in order. */
    public final List<String> functionCalls = new ArrayList<>();

    private static BackendStub shared;

    /**
     * The one stand-in of this class loader (all test classes of one Robolectric sandbox share it,
     * as they share Parse's state), started on first use and made the JVM's HTTP and HTTPS proxy, so that
     * every start of the app reaches it and nothing leaves the machine.
     */
    public static synchronized BackendStub shared() throws IOException {
        if (shared == null) {
            shared = new BackendStub();
        }
        shared.useAsProxy();
        return shared;
    }

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        try {
            AwsStandIn.tls(); // the key, trusted before any client is built
        } catch (Exception e) {
            throw new IOException(e);
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::tunnel);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Answers each CONNECT once its request head is read, then relays both ways to the HTTPS side. */
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int seen = 0, c; seen < 4 && (c = in.read()) >= 0; ) {
                    seen = c == (seen % 2 == 0 ? '\r' : '\n') ? seen + 1 : 0; // up to the blank line
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket inside = new Socket("127.0.0.1", securePort());
                InputStream back = inside.getInputStream();
                daemon(() -> relay(in, inside));
                daemon(() -> relay(back, client));
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * The HTTPS side, made at the first CONNECT, so that its TLS provider is the one the app's
     * client has then (Robolectric adds Conscrypt only while a test runs).
     */
    private synchronized int securePort() throws Exception {
        if (secure == null) {
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(AwsStandIn.tls()));
            secure.createContext("/", this::handle);
            secure.start();
        }
        return secure.getAddress().getPort();
    }

    private static void relay(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = from.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "backend-stub");
        thread.setDaemon(true);
        thread.start();
    }

    /** The stored installation with this installationId, or null. */
    public synchronized JSONObject installation(String installationId) {
        for (JSONObject installation : installations.values()) {
            if (installationId.equals(installation.optString("installationId"))) {
                return installation;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            String text = readBody(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.endsWith("/validation/GetAccesToken")) {
                lastTokenScheme = exchange instanceof HttpsExchange ? "https" : "http";
            }
            if (path.endsWith("/validation/GetAccesToken") && method.equals("POST") && tokenAnswer != null) {
                respond(exchange, 200, tokenAnswer.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/validation/GetAccesToken") && method.equals("POST")) {
                respond(exchange, 200, accessToken(body));
            } else if (path.contains("/classes/_Installation")) {
                String rest = path.substring(path.indexOf("/classes/_Installation") + "/classes/_Installation".length());
                saveInstallation(exchange, method, rest.replace("/", ""), body);
            } else if (path.contains("/functions/") && method.equals("POST")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                functionCalls.add(name);
                callFunction(exchange, name, body);
            } else if (path.contains("/events/") && method.equals("POST")) {
                respond(exchange, 200, new JSONObject());
            } else {
                respond(exchange, 404, error(119, "unknown endpoint " + method + " " + path));
            }
        } catch (JSONException e) {
            respond(exchange, 400, error(107, "invalid JSON"));
        }
    }

    /** A token naming the identity posted; Success false when no identity is posted. */
    private JSONObject accessToken(JSONObject body) throws JSONException {
        String identity = body.optString("identity", "").trim();
        JSONObject answer = new JSONObject();
        if (identity.isEmpty()) {
            answer.put("Success", false);
            return answer;
        }
        JSONObject claims = new JSONObject();
        claims.put("identity", identity);
        claims.put("iat", System.currentTimeMillis() / 1000);
        claims.put("jti", UUID.randomUUID().toString());
        answer.put("Success", true);
        answer.put("AccessToken", Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    private void saveInstallation(HttpExchange exchange, String method, String objectId, JSONObject body) throws IOException, JSONException {
        JSONObject installation = null;
        if (!objectId.isEmpty()) {
            installation = installations.get(objectId);
        } else if (method.equals("POST") && body.has("installationId")) {
            installation = installation(body.getString("installationId"));
        }
        JSONObject answer = new JSONObject();
        String now = now();
        if (installation == null && !objectId.isEmpty()) {
            respond(exchange, 404, error(101, "Object not found."));
            return;
        }
        if (installation == null) {
            installation = new JSONObject();
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            installation.put("objectId", objectId);
            installation.put("createdAt", now);
            installations.put(objectId, installation);
            applyOperations(installation, body);
            installation.put("updatedAt", now);
            answer.put("objectId", objectId);
            answer.put("createdAt", now);
            respond(exchange, 201, answer);
            return;
        }
        applyOperations(installation, body);
        installation.put("updatedAt", now);
        answer.put("objectId", installation.getString("objectId"));
        answer.put("updatedAt", now);
        respond(exchange, 200, answer);
    }

    /** Sets plain values and applies Parse's field operations (AddUnique, Remove, Delete). */
    private static void applyOperations(JSONObject target, JSONObject body) throws JSONException {
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = body.get(key);
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) {
                continue;
            }
            if (!(value instanceof JSONObject) || !((JSONObject) value).has("__op")) {
                target.put(key, value);
                continue;
            }
            JSONObject op = (JSONObject) value;
            String name = op.getString("__op");
            if (name.equals("Delete")) {
                target.remove(key);
            } else {
                JSONArray current = target.optJSONArray(key);
                JSONArray objects = op.getJSONArray("objects");
                JSONArray result = new JSONArray();
                for (int i = 0; current != null && i < current.length(); i++) {
                    if (!name.equals("Remove") || !contains(objects, current.get(i))) {
                        result.put(current.get(i));
                    }
                }
                for (int i = 0; !name.equals("Remove") && i < objects.length(); i++) {
                    if (!contains(result, objects.get(i))) {
                        result.put(objects.get(i));
                    }
                }
                target.put(key, result);
            }
        }
    }

    private static boolean contains(JSONArray array, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private void callFunction(HttpExchange exchange, String name, JSONObject params) throws IOException, JSONException {
        JSONObject answer = new JSONObject();
        if (name.equals("clearUserIdforInstallationBMP")) {
            JSONObject installation = installation(params.optString("insId"));
            if (installation == null) {
                respond(exchange, 400, error(141, "No installation " + params.optString("insId")));
                return;
            }
            installation.remove("UserId");
            installation.put("updatedAt", now());
            answer.put("result", "Cleared user id of installation " + installation.getString("objectId"));
            respond(exchange, 200, answer);
        } else {
            respond(exchange, 400, error(141, "Invalid function: \"" + name + "\""));
        }
    }

    private static JSONObject error(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("error", message);
        } catch (JSONException ignored) {
            // both values are plain
        }
        return error;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        respond(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
