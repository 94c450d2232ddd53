// Stand-in server for the app's remote services (test support, not app code): one local server for every host the app calls.
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

/**
 * Serves http on 127.0.0.1:80 and https on 127.0.0.1:443 for the host names in data/hosts.txt,
 * each host answering only its own routes (other Host values, e.g. 127.0.0.1, get every route).
 * Files: {@code <dir>/hosts} and {@code <dir>/keystore.p12}, dir = -Dstubserver.dir or target/stub-server;
 * data: -Dstubserver.data or stubs/server/data. State (votes, saved words) lives in {@link Services}.
 */
public final class StubServer {
    public static final String PASSWORD = "stubserver";
    private static StubServer shared;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public static Path dir() {
        return Path.of(System.getProperty("stubserver.dir", "target/stub-server")).toAbsolutePath();
    }

    static Path data() {
        String p = System.getProperty("stubserver.data");
        for (String c : p != null ? List.of(p) : List.of("stubs/server/data", "data", "../stubs/server/data")) {
            if (Files.exists(Path.of(c, "hosts.txt"))) return Path.of(c).toAbsolutePath();
        }
        throw new IllegalStateException("stub server data not found: set -Dstubserver.data=<.../stubs/server/data>");
    }

    /** Host name -> route names, from data/hosts.txt. */
    static Map<String, Set<String>> hosts() throws IOException {
        Map<String, Set<String>> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data().resolve("hosts.txt"))) {
            String[] f = line.strip().split("\\s+");
            if (!f[0].isEmpty() && !f[0].startsWith("#")) m.put(f[0], Set.of(Arrays.copyOfRange(f, 1, f.length)));
        }
        return m;
    }

    /** The JVM settings that make a JVM resolve the app's hosts here and trust this server. */
    public static List<String> jvmArgs(Path dir) {
        return List.of("-Djdk.net.hosts.file=" + dir.resolve("hosts"),
                "-Djavax.net.ssl.trustStore=" + dir.resolve("keystore.p12"),
                "-Djavax.net.ssl.trustStorePassword=" + PASSWORD, "-Djavax.net.ssl.trustStoreType=PKCS12");
    }

    public static List<String> prepare() throws IOException, InterruptedException { return prepare(dir()); }

    /** Writes dir/hosts (every name -> 127.0.0.1) and, when missing or stale, dir/keystore.p12 via keytool. */
    public static List<String> prepare(Path dir) throws IOException, InterruptedException {
        Files.createDirectories(dir);
        Set<String> names = new LinkedHashSet<>(hosts().keySet());
        names.add("localhost");
        Path etc = Path.of("/etc/hostname");
        if (Files.exists(etc) && !Files.readString(etc).isBlank()) names.add(Files.readString(etc).strip());
        StringBuilder text = new StringBuilder(), san = new StringBuilder();
        for (String n : names) {
            text.append("127.0.0.1 ").append(n).append('\n');
            san.append("dns:").append(n).append(',');
        }
        Path hosts = dir.resolve("hosts"), ks = dir.resolve("keystore.p12");
        if (!Files.exists(ks) || !Files.exists(hosts) || !Files.readString(hosts).equals(text.toString())) {
            Files.deleteIfExists(ks);
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stub-server", "-ext", "SAN=" + san + "ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed making " + ks);
            Files.writeString(hosts, text);
        }
        return jvmArgs(dir);
    }

    /** One server per JVM, started on first use (for tests). */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            StubServer s = new StubServer();
            s.start();
            shared = s;
        }
        return shared;
    }

    public synchronized void start() throws Exception {
        if (http != null) return;
        Path ks = dir().resolve("keystore.p12");
        if (!Files.exists(ks)) prepare(dir());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Map<String, Set<String>> routes = hosts();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(bind(80), 0);
            https = HttpsServer.create(bind(443), 0);
        } catch (BindException e) {
            stop();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", ex -> handle(ex, routes));
            s.setExecutor(pool);
        }
        // Started from a daemon thread, so their dispatcher threads are daemons and do not keep a test JVM alive.
        Thread t = new Thread(() -> { http.start(); https.start(); });
        t.setDaemon(true);
        t.start();
        t.join();
    }

    private static InetSocketAddress bind(int port) throws BindException {
        try {
            new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
            return new InetSocketAddress("127.0.0.1", port);
        } catch (IOException e) {
            throw new BindException("stub server: cannot bind 127.0.0.1:" + port + " (taken, or not root): " + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
    }

    private static void handle(HttpExchange ex, Map<String, Set<String>> routes) throws IOException {
        Services.Reply r;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String route = Services.route(path);
            Set<String> allowed = routes.get(host);
            if (route == null || (allowed != null && !allowed.contains(route))) {
                r = Services.Reply.text(404, "no " + path + " on " + host);
            } else {
                r = Services.answer(route, ex.getRequestMethod(), path, params(ex));
            }
        } catch (Exception e) {
            r = Services.Reply.text(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body());
        }
    }

    /** Query parameters, then form-urlencoded body parameters (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (type.equals("null") || type.startsWith("application/x-www-form-urlencoded")) decode(body, p);
        }
        return p;
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Votes as served for a word id ("liked" after all votes). */
    public static int liked(long id) { return Services.liked(id); }

    /** Words saved through saveUserWord, oldest first: api_token, word, lang, favorite, note. */
    public static List<Map<String, Object>> savedWords() { return new ArrayList<>(Services.SAVED.values()); }

    /** Forgets votes and saved words. */
    public static void reset() {
        Services.VOTES.clear();
        Services.SAVED.clear();
    }

    /** {@code --prepare [dir]} writes the hosts file and key store and prints the JVM settings; no argument serves. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--prepare")) {
            Path d = args.length > 1 ? Path.of(args[1]).toAbsolutePath() : dir();
            System.out.println(String.join(" ", prepare(d)));
            return;
        }
        new StubServer().start();
        System.out.println("stub server on 127.0.0.1:80 and :443; client JVM settings: " + String.join(" ", jvmArgs(dir())));
        Thread.currentThread().join();
    }
}
