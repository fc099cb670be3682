package stubs.backend;

import com.caucho.hessian.server.HessianSkeleton;
import com.cymetro.mondeerscale.httphessian.BasicAPI;
import com.cymetro.mondeerscale.wankahessian.RService;
import com.cymetro.mondeerscale.wankahessian.UService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's back end, which cannot be had: one program that serves on 127.0.0.1 only
 * <ul>
 * <li>over HTTPS on the given port (the app's default server setting is 127.0.0.1:8443/SportsService):
 * the Hessian user service (UService and BasicAPI) at /SportsService/spsservice/uservice, the record
 * service (RService) at /SportsService/spsservice/rservice, the file and icon host under
 * /SportsService/icons/ and /SportsService/files/ (app package, firmware, avatars, shared photos), and
 * plain stand-ins of the outside HTTP services the app calls (see OutsideServices);</li>
 * <li>over plain HTTP on port + 1: the links of shared photos (the app shares only "http:" links);</li>
 * <li>XMPP on port 5222 (see XmppService), with the accounts of the user service.</li>
 * </ul>
 * The outside services are also served on ports 443 (HTTPS) and 80 (HTTP) where this process may
 * bind them, for the outside hosts the app names (OUTSIDE_HOSTS, mapped to 127.0.0.1 by the test
 * JVM's hosts file). All data lives in memory. The TLS certificate (for 127.0.0.1, localhost and
 * those hosts) is made once into keystore.p12 under the system temp dir (backend-stand-in-2/: the
 * first folder's certificate lacked the outside hosts); trustStore.p12 beside it holds that
 * certificate and the JDK's own authorities, and trustInThisJvm() makes this JVM use it.
 */
public class BackendServer {
    public static final String SERVICE_DIR = "SportsService";
    public static final int DEFAULT_PORT = 8443;
    static final String PASSWORD = "changeit";
    /**
     * The outside hosts the app names in its code; the test JVM maps them to 127.0.0.1 with
     * -Djdk.net.hosts.file (src/test/resources/outside-hosts, pom's surefire argLine), and they are
     * in the certificate, so the app's unchanged https:// and http:// URLs reach this stand-in on
     * ports 443 and 80.
     */
    static final String[] OUTSIDE_HOSTS = {"api.fitbit.com", "www.fitbit.com", "api.weixin.qq.com",
            "sport.service.example", "openmobile.qq.com"};
    private static final File TLS_DIR = new File(System.getProperty("java.io.tmpdir"), "backend-stand-in-2");

    /** The user service answers both interfaces, which the app reaches at the same URL. */
    public interface UserApi extends UService, BasicAPI {
    }

    private static BackendServer running;

    final int port;
    final UserService users;
    final RecordService records;
    final OutsideServices outside = new OutsideServices();
    /** Served files by path below /SportsService/, e.g. "icons/a.png". */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpsServer https;
    private final HttpServer http;
    /** The outside services on their standard ports, when this process may bind them (else null). */
    private final HttpsServer https443;
    private final HttpServer http80;
    private final ExecutorService executor = Executors.newFixedThreadPool(8, task -> {
        Thread thread = new Thread(task, "backend-http");
        thread.setDaemon(true);
        return thread;
    });
    private final XmppService xmpp;

    private BackendServer(int port) throws Exception {
        this.port = port;
        records = new RecordService();
        users = new UserService(this);
        seedFiles();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http = HttpServer.create(new InetSocketAddress(loopback, port + 1), 0);
        String base = "/" + SERVICE_DIR;
        https.createContext(base + "/spsservice/uservice", hessian(new HessianSkeleton(users, UserApi.class)));
        https.createContext(base + "/spsservice/rservice", hessian(new HessianSkeleton(records, RService.class)));
        https.createContext(base + "/", this::serveFile);
        http.createContext(base + "/share/", this::serveFile);
        outside.mount(https);
        outside.mount(http);
        https.setExecutor(executor);
        http.setExecutor(executor);
        https443 = (HttpsServer) standardPort(HttpsServer.class, 443);
        http80 = standardPort(HttpServer.class, 80);
        xmpp = new XmppService(users);
    }

    /**
     * A server for the outside services on a standard port, or null where it cannot be bound
     * (below 1024 a non-root process needs CAP_NET_BIND_SERVICE, or the port is taken): the
     * services then stay on port and port + 1 only.
     */
    private HttpServer standardPort(Class<? extends HttpServer> type, int standard) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), standard);
        HttpServer server;
        try {
            server = type == HttpsServer.class ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        } catch (java.io.IOException | SecurityException e) {
            System.out.println("[backend] port " + standard + " not available (" + e.getMessage()
                    + "): outside services only on " + (type == HttpsServer.class ? port : port + 1));
            return null;
        }
        if (server instanceof HttpsServer) {
            ((HttpsServer) server).setHttpsConfigurator(https.getHttpsConfigurator());
        }
        outside.mount(server);
        server.setExecutor(executor);
        return server;
    }

    /**
     * Starts the stand-in on the given HTTPS port (plain HTTP on port + 1, XMPP on 5222) and prints
     * where it serves.
     */
    public static synchronized BackendServer start(int port) throws Exception {
        if (running != null) {
            throw new IllegalStateException("already running on port " + running.port);
        }
        BackendServer server = new BackendServer(port);
        running = server;
        try {
            server.https.start();
            server.http.start();
            if (server.https443 != null) {
                server.https443.start();
            }
            if (server.http80 != null) {
                server.http80.start();
            }
            server.xmpp.start(new File(TLS_DIR, "keystore.p12"), PASSWORD);
        } catch (Exception e) {
            stop(); // a half-started stand-in would hold its ports for every later start
            throw e;
        }
        System.out.println("[backend] serving https://127.0.0.1:" + port + "/" + SERVICE_DIR
                + " (share links http://127.0.0.1:" + (port + 1) + ", XMPP 127.0.0.1:" + XmppService.PORT + ")");
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.xmpp.stop();
            running.https.stop(0);
            running.http.stop(0);
            if (running.https443 != null) {
                running.https443.stop(0);
            }
            if (running.http80 != null) {
                running.http80.stop(0);
            }
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static synchronized BackendServer get() {
        return running;
    }

    /** The last code (or new password) the user service mailed or texted to an e-mail address or phone. */
    public static String lastCode(String emailOrPhone) {
        return running.users.lastCode(emailOrPhone);
    }

    /** What the app sent to the outside-service stand-ins, oldest first, e.g. "POST /1/user/-/body/log/weight.json weight=60.5&...". */
    public static List<String> outsideRequests() {
        return Collections.unmodifiableList(new ArrayList<>(running.outside.requests));
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        Thread.currentThread().join();
    }

    /** Makes this JVM's default TLS trust the stand-in's certificate (and the JDK's authorities). */
    public static void trustInThisJvm() throws Exception {
        ensureKeys();
        System.setProperty("javax.net.ssl.trustStore", new File(TLS_DIR, "trustStore.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The URL of a served file, e.g. https://127.0.0.1:8443/SportsService/files/app/app.apk. */
    String fileUrl(String path) {
        return "https://127.0.0.1:" + port + "/" + SERVICE_DIR + "/" + path;
    }

    String shareUrl(String path) {
        return "http://127.0.0.1:" + (port + 1) + "/" + SERVICE_DIR + "/" + path;
    }

    /** The app package and the firmware that getAppInfoNew announces. */
    private void seedFiles() {
        Random random = new Random(1);
        for (String path : UserService.PUBLISHED_FILES) {
            byte[] content = new byte[path.endsWith(".apk") ? 64 * 1024 : 16 * 1024];
            random.nextBytes(content);
            files.put(path, content);
        }
    }

    private static HttpHandler hessian(HessianSkeleton skeleton) {
        return exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                skeleton.invoke(in, out);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            reply(exchange, 200, "x-application/hessian", out.toByteArray());
        };
    }

    private void serveFile(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().substring(SERVICE_DIR.length() + 2);
        byte[] content = files.get(path);
        if (content == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", content);
        }
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SSLContext sslContext() throws Exception {
        ensureKeys();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(TLS_DIR, "keystore.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Makes the key pair with the JDK's keytool, and the trust store, unless they exist. */
    private static synchronized void ensureKeys() throws Exception {
        File keystore = new File(TLS_DIR, "keystore.p12");
        File truststore = new File(TLS_DIR, "trustStore.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String host : OUTSIDE_HOSTS) {
            san.append(",dns:").append(host);
        }
        if (keystore.exists() && truststore.exists()) {
            return;
        }
        TLS_DIR.mkdirs();
        keystore.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        Certificate certificate = keys.getCertificate("backend");
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            trust.load(in, PASSWORD.toCharArray());
        }
        KeyStore out = KeyStore.getInstance("PKCS12");
        out.load(null, null);
        for (String alias : Collections.list(trust.aliases())) {
            out.setCertificateEntry(alias, trust.getCertificate(alias));
        }
        out.setCertificateEntry("backend-stand-in", certificate);
        try (OutputStream o = new FileOutputStream(truststore)) {
            out.store(o, PASSWORD.toCharArray());
        }
    }
}
