/*
 * Stand-in for the servers the app talks to: its own app server (JSON envelope over HTTP), the
 * traffic-violation API and the SDS crash collector. One HTTP server on loopback that answers by
 * path whatever the host, since the app reaches it through Java's proxy settings. Each area of the
 * app registers its paths in its own *Routes class; the data lives in Store.
 */
package carguard.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {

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
        public final Map<String, String> params = new HashMap<String, String>();
        public byte[] body = new byte[0];

        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private HttpServer server;

    public AppServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        CoreRoutes.register(this);
        SdsRoutes.register(this);
        ChatRoutes.register(this);
        CommonRoutes.register(this);
        CheckRoutes.register(this);
        ServiceRoutes.register(this);
        AccountRoutes.register(this);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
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
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/") ? path.substring(1) : path;
        request.host = exchange.getRequestURI().getHost();
        if (request.host == null) {
            request.host = exchange.getRequestHeaders().getFirst("Host");
        }
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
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
