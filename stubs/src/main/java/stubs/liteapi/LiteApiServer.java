/*
 * Stands in for the "lite" API server that the app's VpnApiClient (AccountService, AuthService)
 * talks to: an HTTPS server on 127.0.0.1 (JDK HttpsServer) with a self-signed certificate made at
 * start (TlsMaterial), answering the endpoints in LiteApi from lite-api.json and its callers'
 * input. The app reaches it through the URL rotator replacement (the base URL printed here), and
 * trusts it through -Djavax.net.ssl.trustStore=<trust store printed here>
 * -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Run alone: java -cp stubs/target/classes:<gson jar> stubs.liteapi.LiteApiServer [port]
 * Settings (system properties): liteapi.port (0 = any free port, the default), liteapi.dir (where
 * key stores are kept and reused; default a new temporary folder), liteapi.trustStore (trust store
 * to write the certificate into, kept entries of an existing one; default <dir>/truststore.p12),
 * liteapi.sessionTtlSeconds (a session's life, default 86400).
 */
package stubs.liteapi;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the whole server in one pass of start: it resolves settings, makes the TLS material,
 * loads the JSON data into LiteApi, binds an HttpsServer to loopback with every path routed to
 * that handler, and only after binding passes the base URL to the API, because with port 0 the
 * real port is known only then. Started keeps the server and its daemon worker pool so stop can
 * halt both at once, and main blocks forever by joining its own thread.
 */
public final class LiteApiServer {

    /** What a start gives back: where the server is and how a client trusts it. */
    public static final class Started {
        public final String baseUrl;
        public final String trustStore;
        public final String trustStorePassword;
        /** The server's certificate as PEM, for clients such as curl --cacert. */
        public final String caPemFile;
        private final HttpsServer server;
        private final ExecutorService executor;

        Started(String baseUrl, TlsMaterial tls, HttpsServer server, ExecutorService executor) {
            this.baseUrl = baseUrl;
            this.trustStore = tls.trustStore.getAbsolutePath();
            this.trustStorePassword = TlsMaterial.PASSWORD;
            this.caPemFile = tls.caPemFile.getAbsolutePath();
            this.server = server;
            this.executor = executor;
        }

        public void stop() {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private LiteApiServer() {
    }

    /** Starts with the settings from the system properties, on the given port (0 = any free one). */
    public static Started start(int port) throws Exception {
        String dirSetting = System.getProperty("liteapi.dir");
        File dir = dirSetting != null ? new File(dirSetting) : Files.createTempDirectory("liteapi").toFile();
        String trustSetting = System.getProperty("liteapi.trustStore");
        File trustStore = trustSetting != null ? new File(trustSetting) : new File(dir, "truststore.p12");
        long ttl = Long.getLong("liteapi.sessionTtlSeconds", 86400L) * 1000L;

        TlsMaterial tls = TlsMaterial.make(dir, trustStore);
        LiteApi api;
        try (InputStream in = LiteApiServer.class.getResourceAsStream("/stubs/liteapi/lite-api.json")) {
            api = new LiteApi(LiteApi.loadData(in), tls, ttl);
        }

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls.sslContext));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lite-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", api);
        server.start();

        String baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        api.setBaseUrl(baseUrl);
        return new Started(baseUrl, tls, server, executor);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("liteapi.port", 0);
        Started s = start(port);
        System.out.println("lite API base URL: " + s.baseUrl);
        System.out.println("trust store: " + s.trustStore + " (password " + s.trustStorePassword + ")");
        System.out.println("CA PEM: " + s.caPemFile);
        System.out.println("app JVM settings: -Djavax.net.ssl.trustStore=" + s.trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + s.trustStorePassword);
        System.out.flush();
        Thread.currentThread().join();
    }
}
