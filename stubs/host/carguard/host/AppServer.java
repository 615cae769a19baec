/*
 * Stand-in for the servers the app talks to: its own app server (JSON envelope over HTTP), the
 * traffic-violation API and the SDS crash collector. One HTTP server on loopback that answers by
 * path whatever the host, since the app reaches it through Java's proxy settings. Each area of the
 * app registers its paths in its own *Routes class; the data lives in Store. The app's https
 * requests reach the same routes: the proxy's CONNECT tunnels end at this server's TLS side, whose
 * certificate (hosts.p12 beside this file) names the hosts the app calls and which the tests trust.
 */
package carguard.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

    /** The certificate of the hosts the app names, and the trust store of the tests. */
    public static final String KEY_STORE = "stubs/host/carguard/host/hosts.p12";
    public static final String KEY_STORE_PASSWORD = "changeit";

    /** One path's answer: a String or JSONObject is sent as JSON, a byte[] as it is. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route reads of the request. */
    public static class Request {
        public String method;
        public String path;
        public String host;
        public String contentType;
        public String query;
        /** Whether it came over TLS. */
        public boolean secure;
        public final Map<String, String> params = new HashMap<String, String>();
        public byte[] body = new byte[0];

        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final Store store = new Store();
    /** Every request served, oldest first. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private HttpServer server;
    private HttpsServer secure;
    private ServerSocket proxy;

    public AppServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", this::serve);
        secure.setExecutor(Executors.newCachedThreadPool());
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::acceptTunnels, "connect-proxy").start();
        CoreRoutes.register(this);
        SdsRoutes.register(this);
        ChatRoutes.register(this);
        CommonRoutes.register(this);
        CheckRoutes.register(this);
        ServiceRoutes.register(this);
        AccountRoutes.register(this);
        server.start();
        secure.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            secure.stop(0);
            try {
                proxy.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The proxy port for https: it answers CONNECT. */
    public int tunnelPort() {
        return proxy.getLocalPort();
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request's head, whatever its host, and joins the client to the TLS side. */
    private void tunnel(Socket client) {
        try (Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int c, matched = 0; matched < 4 && (c = in.read()) >= 0; ) {
                matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            // Answers 200 to whatever head arrived without checking that it is a CONNECT request,
            // and the tunnel always leads to this server's own TLS port. A standard HTTP proxy
            // instead forwards requests made with other methods and opens each tunnel to the host
            // and port that the CONNECT line names.
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pump(target, client), "tunnel-back");
            back.start();
            pump(client, target);
            back.join();
        } catch (Exception ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Registers a path, without its leading slash: "user/login". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The app server's envelope of a success. */
    public static JSONObject ok(Object body) throws Exception {
        return new JSONObject().put("code", "0").put("message", "").put("body", body == null ? new JSONObject() : body);
    }

    /** The app server's envelope of a refusal, with the message the screens show. */
    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", "-1").put("message", message).put("body", new JSONObject());
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = read(exchange);
            requests.add(request);
            Route route = routes.get(request.path);
            if (route == null) {
                status = 404;
                answer = ("no route " + request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object result = route.handle(request);
                if (result instanceof byte[]) {
                    answer = (byte[]) result;
                    type = "application/octet-stream";
                } else {
                    answer = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.secure = exchange instanceof HttpsExchange;
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/") ? path.substring(1) : path;
        request.host = exchange.getRequestURI().getHost();
        if (request.host == null) {
            request.host = exchange.getRequestHeaders().getFirst("Host");
        }
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.query = exchange.getRequestURI().getRawQuery();
        parseQuery(request.query, request.params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        request.body = body.toByteArray();
        if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
