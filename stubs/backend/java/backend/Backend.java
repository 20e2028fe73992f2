/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on loopback (JDK
 * com.sun.net.httpserver + Gson) and a socket.io server (netty-socketio) for the live channels.
 * Its state is in memory, seeded from the data files in stubs/backend/data/ (one per area, their
 * top-level lists merged); every answer is computed from the
 * request and that state. The endpoints live in the *Api classes beside this one, one per area,
 * each registering its paths here. The server's replies take the {error, mensaje, ...} form that
 * the app reads. Operator endpoints (under "operador/") let a run or a test act as the provider or
 * the operator (assign, move, arrive, finish, notify).
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class Backend {

    /** Answers one request; returns a JsonElement, a String (sent as is) or a byte[] body. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The server's state: the data file's tree, changed in place by the endpoints. */
    public final JsonObject data;
    /** Every request received, newest last, for runs and tests to inspect. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private SocketIOServer socket;
    private int socketPort;

    private final Path dataFolder;

    private Backend(JsonObject data, Path dataFolder) {
        this.data = data;
        this.dataFolder = dataFolder;
    }

    /**
     * Puts the state back to the data files', forgets the requests received and drops the live
     * clients of earlier runs (a server-side disconnect is not retried by the client).
     */
    public synchronized void reset() throws IOException {
        if (socket != null) socket.getAllClients().forEach(client -> client.disconnect());
        for (String key : new java.util.ArrayList<>(data.keySet())) data.remove(key);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataFolder, "*.json")) {
            for (Path file : files) {
                JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) data.add(e.getKey(), e.getValue());
            }
        }
        received.clear();
    }

    private static Backend shared;

    /** Starts the stand-in on free loopback ports, seeded from the data files in the given folder. */
    public static Backend start(Path dataFolder) throws IOException {
        Backend backend = new Backend(new JsonObject(), dataFolder);
        backend.reset();
        backend.startHttp();
        backend.startSocket();
        AccountApi.register(backend);
        MainApi.register(backend);
        AssistanceApi.register(backend);
        GoogleApi.register(backend);
        TrackingApi.register(backend);
        NotificationApi.register(backend);
        RegisterApi.register(backend);
        ProfileApi.register(backend);
        VehicleApi.register(backend);
        BeneficiaryApi.register(backend);
        ConfigApi.register(backend);
        return backend;
    }

    /** Starts the stand-in seeded from stubs/backend/data/ under the project folder. */
    public static Backend start() throws IOException {
        return start(Paths.get("stubs", "backend", "data"));
    }

    /** One stand-in for the whole run (a JVM), started on first use. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) shared = start();
        return shared;
    }

    public void route(String path, Handler handler) {
        if (routes.putIfAbsent(path, handler) != null) throw new IllegalStateException("Two endpoints for " + path);
    }

    /** Base of every address the stand-in serves, e.g. http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Base of the socket.io server, e.g. http://127.0.0.1:port/socket.io/ */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort + "/socket.io/";
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    /** Sends a JSON text on a channel to the clients that joined it with "connectUser". */
    public void emit(String channel, JsonObject message) {
        socket.getRoomOperations(channel).sendEvent(channel, message.toString());
    }

    // ---- replies ----

    public static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("mensaje", message);
        return reply;
    }

    public static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("mensaje", message);
        return reply;
    }

    // ---- state helpers ----

    public synchronized JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose key has the given value, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** A new id for a list: one more than the largest numeric id in it. */
    public synchronized String nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            try {
                if (o.has(key)) max = Math.max(max, Long.parseLong(o.get(key).getAsString()));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- HTTP ----

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            received.add(request);
            Handler handler = routes.get(request.path);
            if (handler == null) {
                send(exchange, 404, "application/json", fail("No existe " + request.path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply;
            synchronized (this) {
                reply = handler.handle(request);
            }
            if (reply instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) reply);
            } else {
                String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
                send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- socket.io ----

    private void startSocket() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            socketPort = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        socket.addEventListener("connectUser", String.class, (client, channel, ack) -> client.joinRoom(channel));
        socket.start();
    }

    /** One HTTP request: its path (without the server's base folders), query, form fields and files. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        private Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A form field or query value, or "" when absent. */
        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            for (Map.Entry<String, String> h : headers.entrySet()) if (h.getKey().equalsIgnoreCase(name)) return h.getValue();
            return "";
        }

        static Request read(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            // The app's base URLs end in .../app/; the endpoints are named after that.
            int app = path.indexOf("/app/");
            path = app >= 0 ? path.substring(app + 5) : path.substring(1);
            Request request = new Request(exchange.getRequestMethod(), path);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.isEmpty() ? "" : v.get(0)));
            parseQuery(exchange.getRequestURI().getRawQuery(), request.fields);
            byte[] body = readAll(exchange.getRequestBody());
            String type = request.header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.fields);
            } else if (type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, request.fields, request.files);
            }
            return request;
        }

        private static void parseQuery(String query, Map<String, String> into) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.put(key, value);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields;
        }
    }
}
