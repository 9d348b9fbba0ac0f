/*
 * Stand-in for the app's backend: the three hosts named in utility/URLs.java (user API, data, web) and the
 * Google directions service, as one small HTTP server on loopback, on a port of its choosing. Written from the
 * app's callers, each host under a path named after it: /userapi.tours.example/ is UserApi, /data.tours.example/
 * and /directions/ are DataHost, /web.tours.example/ is WebHost. Accounts,
 * consent, wishlists, carts and bookings live in memory (Store); the catalogue and the seed data are plain
 * files in stubs/backend/data (Catalog). Payment is billing: nothing here marks a booking paid, only test code
 * may set Store.Booking.paid.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /**
     * The in-memory store of the server this class started; tests mark bookings paid on it. Null until
     * start(), and null in a class loader that found the server already started by another one.
     */
    public static Store store;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String URL_PROPERTY = "hoho.backendUrl";
    private static final Pattern YMD = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
    private static final Pattern DMY = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{4})");

    private static String baseUrl;
    private static UserApi userApi;
    private static DataHost dataHost;
    private static WebHost webHost;

    private Backend() {
    }

    /**
     * Starts the server once per JVM and points the app at it through the settings URLs.java reads. Returns
     * the base URL, e.g. http://127.0.0.1:41234/ . The settings must be set before URLs is first loaded.
     */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        // The lock and the property are shared by every class loader of this JVM (Robolectric has its own).
        synchronized (System.getProperties()) {
            String running = System.getProperty(URL_PROPERTY);
            if (running != null) {
                return running;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                Catalog catalog = new Catalog(dataDir(), base);
                Store newStore = new Store(catalog);
                userApi = new UserApi(newStore, catalog);
                dataHost = new DataHost(newStore, catalog);
                webHost = new WebHost(newStore, catalog);
                server.createContext("/", Backend::serve);
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "standin-backend");
                    thread.setDaemon(true);
                    return thread;
                }));
                // The server's dispatcher thread takes the daemon flag of the thread that starts it: it
                // must not keep a test or launcher JVM alive.
                Thread starter = new Thread(server::start, "standin-backend-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty("hoho.userApiDomain", base + "userapi.tours.example/");
                System.setProperty("hoho.phpApiDomain", base + "data.tours.example/");
                System.setProperty("hoho.webDomain", base + "web.tours.example/");
                System.setProperty("hoho.directionUrl", base + "directions/");
                System.setProperty(URL_PROPERTY, base);
                store = newStore;
                baseUrl = base;
                return base;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /** stubs/backend/data, found from the working directory upwards, or the hoho.backendData setting. */
    private static Path dataDir() throws IOException {
        String given = System.getProperty("hoho.backendData");
        if (given != null) {
            return Paths.get(given);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path data = dir.resolve("stubs/backend/data");
            if (Files.isDirectory(data)) {
                return data;
            }
        }
        throw new IOException("stubs/backend/data not found; set hoho.backendData");
    }

    private static void serve(HttpExchange exchange) {
        try {
            Resp resp;
            try {
                Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), text(readAll(exchange.getRequestBody())));
                resp = route(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            if (resp == null) {
                resp = notFound();
            }
            exchange.getResponseHeaders().set("Content-Type", resp.type);
            if (resp.location != null) {
                exchange.getResponseHeaders().set("Location", resp.location);
            }
            exchange.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(resp.body);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Resp route(Req req) {
        if (req.path.startsWith("/userapi.tours.example/")) {
            return userApi.handle(req);
        } else if (req.path.startsWith("/data.tours.example/")) {
            return dataHost.handle(req);
        } else if (req.path.startsWith("/directions/")) {
            return dataHost.directions(req);
        } else if (req.path.startsWith("/web.tours.example/")) {
            return webHost.handle(req);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** UTF-8; the app's DataOutputStream.writeBytes sends one byte per char, so anything else is Latin-1. */
    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** The app appends values unencoded; values that do not decode are kept as sent. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                map.put(decode(key).toLowerCase(), decode(value));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** One request: path decoded, query keys in lower case, body as text. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;

        Req(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String q(String key) {
            String value = query.get(key.toLowerCase());
            return value == null || value.equals("null") ? null : value.trim();
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Resp json(JsonElement element) {
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Resp notFound() {
        return new Resp(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static Resp redirect(String location) {
        Resp resp = new Resp(302, "text/plain; charset=utf-8", new byte[0]);
        resp.location = location;
        return resp;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A member as text: null when absent or JSON null, "null" counts as absent too. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return s.equals("null") ? null : s;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The app sends flags as JSON booleans or as the strings "true"/"false". */
    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y"));
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else if (value != null) {
                o.addProperty(key, value.toString());
            }
        }
        return o;
    }

    static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }

    /**
     * Reads the dates the app sends: "2015-01-01", "2025-3-5" (unpadded), "2025-03-05 10:00:00" and the
     * add-ticket form's "05-03-2025". Null when it is none of these.
     */
    static LocalDateTime parseTime(String s) {
        if (s == null) {
            return null;
        }
        try {
            Matcher m = YMD.matcher(s.trim());
            if (m.matches()) {
                return LocalDateTime.of(num(m.group(1)), num(m.group(2)), num(m.group(3)),
                        num(m.group(4)), num(m.group(5)), num(m.group(6)));
            }
            m = DMY.matcher(s.trim());
            if (m.matches()) {
                return LocalDateTime.of(num(m.group(3)), num(m.group(2)), num(m.group(1)), 0, 0);
            }
        } catch (DateTimeException e) {
            return null;
        }
        return null;
    }

    private static int num(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }
}
