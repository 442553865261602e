package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Host program, not app code: starts the small replacements of the servers that the app calls (vendor,
 * Smashrun, Runalyze, Withings, map tiles, Google Drive) in one server on a free port of this machine, and
 * routes the hosts they stand for to it, as a device's network would resolve them: a proxy selector sends
 * those hosts (and only those) to a local tunnel (HTTP CONNECT), which ends their HTTPS and joins them to
 * that server. The server's certificate,
 * stubs/servers/stubs.p12, is the one that the connections of this JVM trust.
 */
public final class StubServers {

    /** A replacement: answers the requests for its hosts. */
    public interface Handler {
        void handle(HttpExchange exchange, String path) throws Exception;
    }

    private static final Map<String, Handler> HOSTS = new ConcurrentHashMap<>();

    private StubServers() {
    }

    /**
     * Starts the servers and the routing once for this JVM; each call gives the replacements a new, empty
     * state, as each test's app starts in an outside world of its own.
     */
    public static synchronized void start() {
        try {
            OAuthServer vendorAccounts = new OAuthServer("sport2track");
            SmashrunServer smashrun = new SmashrunServer();
            RunalyzeServer runalyze = new RunalyzeServer();
            WithingsServer withings = new WithingsServer();
            VendorServer vendor = new VendorServer(vendorAccounts, smashrun.accounts, runalyze.accounts, withings.accounts);
            HOSTS.put("ssl.workoutapp.example", vendor);
            HOSTS.put("sync.example", vendor);
            HOSTS.put("reports.example", vendor);
            HOSTS.put("secure.smashrun.com", smashrun);
            HOSTS.put("api.smashrun.com", smashrun);
            HOSTS.put("runalyze.com", runalyze);
            HOSTS.put("account.withings.com", withings);
            HOSTS.put("wbsapi.withings.net", withings);
            TileServer tiles = new TileServer();
            for (String host : new String[]{"a", "b", "c"}) {
                HOSTS.put(host + ".tile.openstreetmap.org", tiles);
            }
            HOSTS.put("www.googleapis.com", new DriveServer());
            if (System.getProperty("stubs.proxy.port") != null) {
                return;
            }
            char[] password = "stubpass".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = StubServers.class.getResourceAsStream("/stubs.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            // From here on, the default trust of this JVM is the stubs.p12 keystore alone, not the
            // platform's list of authorities that a device would use.
            SSLContext.setDefault(clientContext);
            // clients that build their own trust from the default store (ACRA's sender) trust it too
            File store = File.createTempFile("stubs", ".p12");
            store.deleteOnExit();
            try (OutputStream out = new FileOutputStream(store)) {
                keys.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");

            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(StubServers::daemon));
            server.createContext("/", StubServers::dispatch);
            server.start();
            int tunnelPort = startTunnel(serverContext, server.getAddress().getPort());
            ProxySelector direct = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Only hosts in HOSTS are sent through the tunnel, while a real device would
                    // reach them through DNS.
                    if (uri.getHost() != null && HOSTS.containsKey(uri.getHost())) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnelPort)));
                    }
                    return direct.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            System.setProperty("stubs.proxy.port", Integer.toString(tunnelPort));
        } catch (Exception e) {
            throw new IllegalStateException("stub servers", e);
        }
    }

    /** The current replacement of a host, for a test to read what it received or to put data into it. */
    public static Handler host(String host) {
        return HOSTS.get(host);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Handler handler = HOSTS.get(host == null ? "" : host.replaceFirst(":\\d+$", ""));
            if (handler == null) {
                send(exchange, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange, exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in a replacement becomes a 500 carrying its text, while the real
            // service would answer with its own error.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The local tunnel: answers CONNECT host:port, ends the client's TLS with the replacements' certificate and
     * joins it to their server.
     */
    private static int startTunnel(SSLContext tls, int serverPort) throws IOException {
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> tunnel(tls, client, serverPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return listener.getLocalPort();
    }

    private static void tunnel(SSLContext tls, Socket client, int serverPort) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // The CONNECT target is not read: every tunnel presents the one stubs certificate and
            // joins the local server, which picks the replacement by the Host header.
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(c, null, c.getPort(), true);
            secure.setUseClientMode(false);
            Thread back = daemon(() -> pipe(server, secure));
            back.start();
            pipe(secure, server);
            back.join();
        } catch (Exception e) {
            // the client or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            if (to instanceof SSLSocket) {
                to.close();
            } else {
                to.shutdownOutput();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub-server");
        thread.setDaemon(true);
        return thread;
    }

    // Helpers of the replacements

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    /** The parameters of a query string or of a form-encoded body. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return params(exchange.getRequestURI().getRawQuery());
    }

    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        return params(new String(body(exchange), StandardCharsets.UTF_8));
    }

    /** The token of an "Authorization: Bearer" header, or of the access_token parameter. */
    public static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            return header.substring(7);
        }
        return query(exchange).get("access_token");
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void json(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /**
     * A request of the host itself (a test, the start) to a replacement, through the same routing as the
     * app's: the body of the answer, or null for a status other than 2xx.
     */
    public static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        if (status / 100 != 2) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
