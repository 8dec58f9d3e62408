// Stands in for the AWS services the app's uploads reach: Amazon Cognito Identity (a sign-in
// service: GetId and GetCredentialsForIdentity) and Amazon S3 (PutObject into a bucket). One HTTPS
// server on 127.0.0.1; the real aws-android-sdk-s3 finds it through settings only: the SDK's region
// override file (system property com.amazonaws.regions.RegionUtils.fileOverride) and the JVM trust
// store (javax.net.ssl.trustStore, also made the JVM's default TLS trust), made by start() and tls().
package com.dorvifen.stubs.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AwsStandIn {

    private static final String PASSWORD = "standin";

    /** Objects put, by request path ("/bucket/Media/name"). */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private volatile boolean refusing;
    private boolean stalling;
    private HttpsServer server;
    private File regions;

    /**
     * Starts the server on an ephemeral port with the key of tls() and points the AWS SDK's region
     * file at it.
     */
    public static AwsStandIn start() throws Exception {
        SSLContext ssl = tls();
        File dir = new File(System.getProperty("dorvifen.standin.dir"));

        AwsStandIn standIn = new AwsStandIn();
        standIn.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        standIn.server.createContext("/", standIn::handle);
        standIn.server.setExecutor(Executors.newCachedThreadPool());
        standIn.server.start();

        String host = "127.0.0.1:" + standIn.server.getAddress().getPort();
        File regions = File.createTempFile("regions", ".xml", dir);
        try (FileWriter w = new FileWriter(regions)) {
            w.write("<XmlFile><Regions><Region><Name>us-west-2</Name><Domain>amazonaws.com</Domain>"
                    + endpoint("s3", host) + endpoint("cognito-identity", host)
                    + "</Region></Regions></XmlFile>");
        }
        standIn.regions = regions;
        standIn.use();
        return standIn;
    }

    /**
     * The stand-ins' TLS key (for 127.0.0.1 and the service's API hosts, which BackendStub serves
     * too), made with keytool once per JVM; points the JVM's trust store at it and returns the
     * servers' TLS context.
     */
    public static synchronized SSLContext tls() throws Exception {
        // The JVM reads its trust store once, so a second start in the same JVM keeps the first key.
        String made = System.getProperty("dorvifen.standin.dir");
        File dir = made != null ? new File(made) : Files.createTempDirectory("aws-standin").toFile();
        File keys = new File(dir, "server.p12");
        File cert = new File(dir, "server.cer");
        File trust = new File(dir, "trust.p12");
        if (made == null) {
            makeKeys(keys, cert, trust);
            System.setProperty("dorvifen.standin.dir", dir.getAbsolutePath());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM reads those properties only once; if HTTPS was used before, trust the key now.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trust)) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return ssl;
    }

    private static void makeKeys(File keys, File cert, File trust) throws Exception {
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:api.company.example,dns:api.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", PASSWORD);
    }

    /** Points the region override at this server again (the SDK reads it on RegionUtils.init()). */
    public void use() {
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getAbsolutePath());
    }

    private static String endpoint(String service, String host) {
        return "<Endpoint><ServiceName>" + service + "</ServiceName><Http>true</Http><Https>true</Https><Hostname>"
                + host + "</Hostname></Endpoint>";
    }

    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + log);
        }
    }

    /** While true, every S3 put is answered 403 AccessDenied and nothing is stored. */
    public void refuse(boolean refuse) {
        refusing = refuse;
    }

    /** While true, S3 puts wait (up to 10 s) before they are answered, so they can be cancelled. */
    public synchronized void stall(boolean stall) {
        stalling = stall;
        notifyAll();
    }

    private synchronized void waitWhileStalled() {
        long until = System.currentTimeMillis() + 10000;
        while (stalling && System.currentTimeMillis() < until) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Map<String, byte[]> objects() {
        return objects;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        try {
            if (target != null) {
                cognito(exchange, target, new String(body, StandardCharsets.UTF_8));
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                put(exchange, body);
            } else {
                // Every method other than PUT is answered 405 here, whereas S3 also serves GET,
                // HEAD and DELETE on objects.
                send(exchange, 405, "application/xml", s3Error("MethodNotAllowed"));
            }
        } finally {
            exchange.close();
        }
    }

    private void cognito(HttpExchange exchange, String target, String request) throws IOException {
        // Unlike Cognito, which issues a new identity ID from the identity pool, this stub derives
        // the ID from the request body's bytes, so a repeated identical GetId request always gets
        // the same ID, and an IdentityId sent in the request is echoed back without checking that
        // it exists.
        String identity = "us-west-2:" + UUID.nameUUIDFromBytes(request.getBytes(StandardCharsets.UTF_8));
        int at = request.indexOf("\"IdentityId\"");
        if (at >= 0) {
            int start = request.indexOf('"', request.indexOf(':', at) + 1) + 1;
            identity = request.substring(start, request.indexOf('"', start));
        }
        String json;
        if (target.endsWith(".GetId")) {
            json = "{\"IdentityId\":\"" + identity + "\"}";
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            long expires = System.currentTimeMillis() / 1000 + 3600;
            // The same fixed credentials are returned for any identity, and any login tokens in
            // the request are ignored, whereas Cognito verifies them before it issues temporary
            // credentials.
            json = "{\"IdentityId\":\"" + identity + "\",\"Credentials\":{\"AccessKeyId\":\"STANDINKEY\","
                    + "\"SecretKey\":\"standin-secret\",\"SessionToken\":\"standin-session\",\"Expiration\":"
                    + expires + "}}";
        } else {
            send(exchange, 400, "application/x-amz-json-1.1",
                    "{\"__type\":\"UnknownOperationException\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/x-amz-json-1.1", json.getBytes(StandardCharsets.UTF_8));
    }

    private void put(HttpExchange exchange, byte[] body) throws IOException {
        waitWhileStalled();
        if (refusing) {
            send(exchange, 403, "application/xml", s3Error("AccessDenied"));
            return;
        }
        // The request's SigV4 signature is never checked, so a put signed with any key is stored,
        // where S3 would answer 403.
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        byte[] content = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(sha) ? unchunk(body) : body;
        objects.put(exchange.getRequestURI().getPath(), content);
        exchange.getResponseHeaders().add("ETag", "\"" + md5Hex(content) + "\"");
        send(exchange, 200, "application/xml", new byte[0]);
    }

    /** Decodes an aws-chunked body: "hexsize;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            // Only the hex size before ";" is read, and the chunk signature after it is discarded,
            // whereas S3 verifies each chunk's signature.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] s3Error(String code) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>standin</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("x-amz-request-id", "standin");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
