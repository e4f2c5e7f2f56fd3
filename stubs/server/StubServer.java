package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.selrorio.xabapp.URLConsts;

/**
 * Stand-in for the school's backend server, which cannot be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that answers each call of the app (the paths of
 * cn.selrorio.xabapp.URLConsts) from the seed data under server/seed/ and keeps what the app sends in memory.
 * Each part of the app has its own class of endpoints (UserApi, CampusApi, ...).
 *
 * Start: java -cp target/classes:... server.StubServer [port]   (default port 8082)
 */
public class StubServer {

    /** One endpoint: answers a request with a JSON-able value (Map, List), a String or the bytes of a file. */
    public interface Route {
        Object answer(Req req) throws Exception;
    }

    /** A request: its path and its parameters (query and form body, decoded once). */
    public static class Req {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        private final StubServer server;

        Req(StubServer server, String path, Map<String, String> params, byte[] body) {
            this.server = server;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        /** A parameter, or "" when it is absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The user whose token the request carries, or null. */
        public Map<String, Object> user() {
            return server.userByToken(p("token"));
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static final String[] SEEDS = {"core", "campus", "learning", "mine", "orders", "notices", "cameras"};

    /** The tables of the seed data, each a list of rows; changes stay in memory. */
    public final Map<String, List<Map<String, Object>>> db = new ConcurrentHashMap<>();
    /** token -> username */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public StubServer() {
        reset();
        UserApi.register(this);
        CampusApi.register(this);
        LearningApi.register(this);
        MineApi.register(this);
        OrderApi.register(this);
        NoticeApi.register(this);
        CameraApi.register(this);
    }

    /** Back to the seed data, with nobody logged in. */
    public synchronized void reset() {
        db.clear();
        tokens.clear();
        for (String name : SEEDS) {
            load("/server/seed/" + name + ".json");
        }
    }

    private void load(String resource) {
        InputStream in = StubServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("seed data missing: " + resource);
        }
        Map<String, List<Map<String, Object>>> tables = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<LinkedHashMap<String, Object>>>>() { }.getType());
        for (Map.Entry<String, List<Map<String, Object>>> t : tables.entrySet()) {
            db.put(t.getKey(), java.util.Collections.synchronizedList(new ArrayList<>(t.getValue())));
        }
    }

    /** Registers an endpoint under the path of a URLConsts address. */
    public void on(String url, Route route) {
        routes.put(URI.create(url).getPath(), route);
    }

    public List<Map<String, Object>> table(String name) {
        return db.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** The first row of a table whose column equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String column, Object value) {
        synchronized (table(table)) {
            for (Map<String, Object> row : table(table)) {
                if (String.valueOf(row.get(column)).equals(String.valueOf(value))) {
                    return row;
                }
            }
        }
        return null;
    }

    public Map<String, Object> userByToken(String token) {
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : find("users", "username", username);
    }

    public String newToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    /** A JSON object from name/value pairs, in order. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A picture of one colour, as PNG bytes. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** {"result": {...}} */
    public static Map<String, Object> result(Object... kv) {
        return obj("result", obj(kv));
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Route route = routes.get(ex.getRequestURI().getPath());
            if (route == null && ex.getRequestURI().getPath().startsWith(URI.create(URLConsts.URL_SUB_DOWNLOADPROFILEPHOTO).getPath())) {
                route = routes.get(URI.create(URLConsts.URL_SUB_DOWNLOADPROFILEPHOTO).getPath());
            }
            Object answer = route == null ? null : route.answer(new Req(this, ex.getRequestURI().getPath(), params, body));
            if (answer == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("xab.port", 8082);
        new StubServer().start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }
}
