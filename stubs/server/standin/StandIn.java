// Stand-in for the servers the SDK talks to (the SDK API at api.sdk-host.example, Facebook's
// graph at graph.facebook.com, the customer-service portal at www.portal.example and the download
// host files.example). For the tests and the example only; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in servers once per JVM and holds their shared state.
 *
 * <p>The state is a map of named tables kept in {@code System.getProperties()} under
 * {@link #STATE_KEY}. It holds JDK types only, so every copy of this class (Robolectric loads the
 * test classes again in each sandbox) finds the same servers and the same data. Handlers change the
 * state while holding the lock of the state map.
 */
public final class StandIn {

    private static final String API_HOST = "api.sdk-host.example";
    private static final String GRAPH_HOST = "graph.facebook.com";
    private static final String PORTAL_HOST = "www.portal.example";
    private static final String FILES_HOST = "files.example";

    private static final String STATE_KEY = "standin.state";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandIn() {
    }

    /**
     * Starts HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, accepting only the given client id and
     * secret. Does nothing when the servers already run in this JVM (the first caller's id and
     * secret stay in force).
     */
    public static void start(String clientId, String clientSecret) {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.get(STATE_KEY) != null)
                return;

            Map<String, Object> state = new ConcurrentHashMap<>();
            for (String table : new String[] {"config", "members", "accounts", "social", "tokens",
                    "inbox", "pendingSms", "noreg", "records"})
                state.put(table, new ConcurrentHashMap<String, Object>());
            Map<String, String> config = table(state, "config");
            config.put("client_id", clientId);
            config.put("client_secret", clientSecret);

            // The handlers read the state from the properties, so it goes there before the servers
            // start, and comes out again if they fail to.
            properties.put(STATE_KEY, state);
            try {
                startServers();
            } catch (Exception e) {
                properties.remove(STATE_KEY);
                throw new IllegalStateException("the stand-in servers did not start", e);
            }
        }
    }

    /** The SMS inbox: the code last sent to the account, or null. */
    public static String smsCode(String account) {
        Map<String, Object> state = state();
        if (state == null)
            return null;
        Map<String, String> inbox = table(state, "inbox");
        return inbox.get(account);
    }

    /**
     * What was recorded under name ("user_login_log", "store_pay_log", "AddCrm"), oldest first,
     * each entry the parameters of one request.
     */
    public static List<Map<String, String>> records(String name) {
        Map<String, Object> state = state();
        if (state == null)
            return new ArrayList<>();
        Map<String, List<Map<String, String>>> records = table(state, "records");
        List<Map<String, String>> list = records.get(name);
        if (list == null)
            return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static void startServers() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        // SunJSSE by name: a test runner may have put another TLS provider first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);

        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin-worker");
            thread.setDaemon(true);
            return thread;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StandIn::dispatch);
            server.setExecutor(executor);
        }

        // A server's dispatcher thread takes its daemon flag from the thread that starts it, so the
        // servers are started from a daemon thread and never keep the JVM alive.
        Thread starter = new Thread(() -> {
            https.start();
            http.start();
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = host(exchange);
            String path = exchange.getRequestURI().getPath();
            if (host.equals(API_HOST) && path.startsWith("/mobile_api/"))
                ApiHandler.handle(exchange, path.substring("/mobile_api/".length()));
            else if (host.equals(GRAPH_HOST))
                GraphHandler.handle(exchange, path);
            else if (host.equals(PORTAL_HOST) && path.equals(CrmHandler.PATH))
                CrmHandler.handle(exchange);
            else if (host.equals(FILES_HOST) && path.endsWith(".apk"))
                DownloadHandler.handle(exchange, path);
            else
                send(exchange, 404, "text/plain; charset=utf-8", "not found: " + host + path);
        } catch (IllegalArgumentException e) {
            // a malformed %-escape in the query or form
            send(exchange, 400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The Host header's name, lower case, without a port. */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            return "";
        int colon = host.indexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.ROOT);
    }

    /** The shared state, or null before start. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(STATE_KEY);
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> table(Map<String, Object> state, String name) {
        return (Map<String, V>) state.get(name);
    }

    /** Adds one request's parameters to the records under name. */
    static void record(String name, Map<String, String> params) {
        Map<String, List<Map<String, String>>> records = table(state(), "records");
        records.computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<>()))
                .add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
    }

    /** The request's parameters: the form body of a POST, otherwise the query string. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String raw;
        if (exchange.getRequestMethod().equals("POST"))
            raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        else
            raw = exchange.getRequestURI().getRawQuery();

        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    static String md5(String text) {
        return hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(String algorithm, byte[] input) {
        try {
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return hex(random);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** text as a JSON string literal. */
    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < 0x20)
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        }
        return json.append('"').toString();
    }
}
