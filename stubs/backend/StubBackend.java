/*
 * Runs a small HTTP server on the loopback address that answers the app's API, article, page,
 * image, Remote Config and push-topic requests from JSON files under a data directory. Each
 * request first has repeated slashes collapsed and an optional edition prefix and version segment
 * stripped; route then picks a handler by the remaining path. Login, user-data signing, purchase
 * sync and premium article access share in-memory token maps, and every JSON body is read and
 * written by the built-in parser and writer. Before sending, each text response has the fixed base
 * URL swapped for the server's real address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the news backend, Remote Config and CleverPush topics: serves the app's API, article
 * and web pages, placeholder images, the bundled default Remote Config and the push topics on
 * 127.0.0.1 from stubs/backend/data. Start it with `java stubs/backend/StubBackend.java [port]`.
 */
public final class StubBackend {
    static final String BASE = "http://127.0.0.1:8080";
    private static final Pattern ARTICLE = Pattern.compile("/articles/([^/]+)\\.html");
    private static final Pattern PAGE = Pattern.compile("/pages/(.+)\\.html");
    private static final Pattern IMAGE = Pattern.compile("/img/([^/]+)\\.png");
    private static final Pattern TOPICS = Pattern.compile("/cleverpush/channel/[^/]+/topics");

    private final Path data = Paths.get(System.getProperty("stub.backend.data", "stubs/backend/data"));
    private final Path config = Paths.get(System.getProperty("stub.backend.config", "src/main/assets/remote_config_defaults.json"));
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();
    // access token -> e-mail of the user who logged in
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    // userData cookie value -> whether it opens premium articles
    private final Map<String, Boolean> userDataTokens = new ConcurrentHashMap<>();
    // purchase tokens that the store confirms: none unless a test adds its store purchase
    private final Set<String> storePurchaseTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final ExecutorService executor;

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Test hook: the store confirms the purchase with this token (as BillingClient.addTestPurchase makes it). */
    public void addStorePurchase(String purchaseToken) {
        storePurchaseTokens.add(purchaseToken);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend on " + backend.url() + " with data from " + backend.data.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // edition prefix and version segment are optional: /land/v1/api/structure
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String edition = "";
            if (path.startsWith("/land/")) {
                edition = "land";
                path = path.substring(5);
            }
            if (path.startsWith("/v1/")) {
                path = path.substring(3);
            }
            route(ex, edition, path, form(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String edition, String path, Map<String, String> query) throws IOException {
        Matcher m;
        switch (path) {
            case "/api/structure" -> json(ex, 200, read(file(edition, "structure.json")));
            case "/api/ressort" -> ressort(ex, edition, query.getOrDefault("id", ""));
            case "/api/search" -> search(ex, edition, query.getOrDefault("term", ""));
            case "/api/login" -> login(ex);
            case "/api/user" -> user(ex);
            case "/api/user/signUserData" -> signUserData(ex);
            case "/api/subscriptions/android" -> syncPurchase(ex);
            // The values come from the local defaults file on every request, so editing that file
            // changes the next answer; Firebase Remote Config instead serves values published for
            // the project.
            case "/remote-config" -> remoteConfig(ex);
            default -> {
                if ((m = ARTICLE.matcher(path)).matches()) {
                    article(ex, m.group(1));
                } else if ((m = PAGE.matcher(path)).matches()) {
                    page(ex, m.group(1));
                } else if ((m = IMAGE.matcher(path)).matches()) {
                    send(ex, 200, "image/png", png(m.group(1)));
                } else if (TOPICS.matcher(path).matches()) {
                    // Every channel id gets the same topics file here, whereas CleverPush returns
                    // the topics set up for that channel.
                    json(ex, 200, read(data.resolve("topics.json")));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                }
            }
        }
    }

    // one entry (block) per known id of the comma-separated list, followed by the ressorts its "blocks" name
    private void ressort(HttpExchange ex, String edition, String ids) throws IOException {
        List<Map<String, Object>> files = ressortFiles(edition);
        Map<String, Map<String, Object>> cards = cards();
        List<Object> ressorts = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (Map<String, Object> file : files) {
                Map<String, Object> ressort = map(file.get(id.trim()));
                if (ressort != null) {
                    ressorts.add(block(id.trim(), ressort, cards));
                    for (Object block : (List<?>) ressort.getOrDefault("blocks", List.of())) {
                        ressorts.add(block((String) block, map(file.get(block)), cards));
                    }
                    break;
                }
            }
        }
        json(ex, 200, write(obj("id", ids, "adzone", "", "ivw", "", "ressorts", ressorts)));
    }

    private static Map<String, Object> block(String id, Map<String, Object> ressort, Map<String, Map<String, Object>> cards) {
        return obj("id", id, "title", ressort.get("title"), "adzone", ressort.get("adzone"), "ivw", ressort.get("ivw"),
                "articleCards", cardsOf(ressort, cards));
    }

    private void search(HttpExchange ex, String edition, String term) throws IOException {
        // the app may encode the term twice
        for (int i = 0; i < 2 && term.matches(".*%[0-9A-Fa-f]{2}.*"); i++) {
            term = URLDecoder.decode(term, UTF_8);
        }
        String needle = term.toLowerCase(Locale.GERMAN);
        Map<String, Map<String, Object>> cards = cards();
        Map<String, Object> found = new LinkedHashMap<>();
        for (Map<String, Object> file : ressortFiles(edition)) {
            for (Object ressort : file.values()) {
                for (Object o : cardsOf(map(ressort), cards)) {
                    Map<String, Object> card = map(o);
                    String text = (card.get("title") + " " + card.get("topic") + " " + card.get("teaserText")).toLowerCase(Locale.GERMAN);
                    if (!needle.isEmpty() && text.contains(needle) && !"BANNER".equals(card.get("viewType"))) {
                        found.putIfAbsent((String) card.get("id"), card);
                    }
                }
            }
        }
        json(ex, 200, write(obj("id", "search", "adzone", "", "ivw", "", "ressorts",
                List.of(obj("id", "search", "title", "Suche", "adzone", "", "ivw", "", "articleCards", new ArrayList<>(found.values()))))));
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, Object> body = body(ex);
        for (Object o : users()) {
            Map<String, Object> user = map(o);
            if (String.valueOf(user.get("email")).equalsIgnoreCase(String.valueOf(body.get("username")))
                    && user.get("password").equals(body.get("password"))) {
                String token = token();
                accessTokens.put(token, (String) user.get("email"));
                // Tokens stay in accessTokens until the server stops, so the advertised lifetime
                // is never enforced here, unlike an OAuth server that rejects a token once it has
                // expired.
                json(ex, 200, write(obj("access_token", token, "token_type", "Bearer", "expires_in", 3600L)));
                return;
            }
        }
        json(ex, 401, "{\"error\":\"invalid_grant\"}");
    }

    private void user(HttpExchange ex) throws IOException {
        Map<String, Object> user = bearerUser(ex);
        if (user == null) {
            json(ex, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        json(ex, 200, write(obj("userId", user.get("userId"), "userFirstName", user.get("userFirstName"),
                "userLastName", user.get("userLastName"), "isSubscribed", user.get("isSubscribed"),
                "testPeriodEndDate", testPeriodEndDate(user), "alertMessage", user.get("alertMessage"),
                "bundleText", user.get("bundleText"))));
    }

    private void signUserData(HttpExchange ex) throws IOException {
        Map<String, Object> user = bearerUser(ex);
        if (user == null) {
            send(ex, 401, "text/plain; charset=utf-8", "");
            return;
        }
        boolean trialRunning = Long.parseLong(testPeriodEndDate(user)) > System.currentTimeMillis() / 1000;
        send(ex, 200, "text/plain; charset=utf-8", userDataToken(Boolean.TRUE.equals(user.get("isSubscribed")) || trialRunning));
    }

    // stands in for checking the purchase with the store: a known product and a token that the store confirms
    private void syncPurchase(HttpExchange ex) throws IOException {
        Map<String, Object> body = body(ex);
        Object products = map(map(parse(read(config))).get("config")).get("subscriptionIdsAndroid");
        if (!(products instanceof List) || !((List<?>) products).contains(body.get("subscriptionId")) || !storePurchaseTokens.contains(body.get("token"))) {
            send(ex, 400, "text/plain; charset=utf-8", "unknown purchase");
            return;
        }
        send(ex, 200, "text/plain; charset=utf-8", userDataToken(true));
    }

    private void remoteConfig(HttpExchange ex) throws IOException {
        Map<String, Object> defaults = map(parse(read(config)));
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : List.of("config", "config_staging", "style", "style_v2")) {
            values.put(key, write(defaults.getOrDefault(key, new LinkedHashMap<>())));
        }
        json(ex, 200, write(values));
    }

    private void article(HttpExchange ex, String id) throws IOException {
        List<Map<String, Object>> articles = new ArrayList<>();
        Map<String, Object> card = null;
        for (Map<String, Object> c : cards().values()) {
            if (!"BANNER".equals(c.get("viewType"))) {
                articles.add(c);
                card = id.equals(c.get("id")) ? c : card;
            }
        }
        if (card == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        if (Boolean.TRUE.equals(card.get("isPremium")) && !Boolean.TRUE.equals(userDataTokens.get(cookie(ex, "userData")))) {
            send(ex, 401, "text/html; charset=utf-8", html("Nur für Abonnenten", "", "<p>Dieser Artikel ist Abonnenten vorbehalten.</p>"));
            return;
        }
        Map<String, Object> next = articles.get((articles.indexOf(card) + 1) % articles.size());
        String nextUrl = next.get("articleUrl") + (Boolean.TRUE.equals(next.get("isPremium")) ? "?plus=true" : "");
        String fontSize = cookie(ex, "pp_fs").matches("\\d{2,3}") ? cookie(ex, "pp_fs") : "100";
        String picture = String.valueOf(card.get("pictureUrl"));
        String script = "function fontSizeChanged(size){document.body.style.fontSize=size+'%';}"
                + "window.onload=function(){if(window.articleHandler)articleHandler.openArticle(JSON.stringify({articleData:"
                + write(card) + "}));};";
        send(ex, 200, "text/html; charset=utf-8", html(String.valueOf(card.get("title")), script,
                "<p>" + escape(card.get("topic")) + "</p><h1>" + escape(card.get("title")) + "</h1>"
                        + (picture.isEmpty() ? "" : "<img src=\"" + picture + "\" style=\"width:100%\">")
                        + "<p><b>" + escape(card.get("teaserText")) + "</b></p>"
                        + "<p>Mehr dazu lesen Sie in Kürze an dieser Stelle.</p>"
                        + "<p>Lesen Sie auch: <a href=\"" + nextUrl + "\">" + escape(next.get("title")) + "</a></p>"
                        + "<p><a href=\"" + BASE + "/pages/datenschutz.html\">Datenschutz</a></p>")
                .replace("<body>", "<body style=\"font-size:" + fontSize + "%\">"));
    }

    private void page(HttpExchange ex, String name) throws IOException {
        Map<String, Object> page = map(map(parse(read(data.resolve("pages.json")))).get(name));
        if (page == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", html(String.valueOf(page.get("title")), "",
                "<h1>" + escape(page.get("title")) + "</h1>" + page.get("body")));
    }

    private static String html(String title, String script, String body) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title) + "</title>"
                + (script.isEmpty() ? "" : "<script>" + script + "</script>")
                + "<style>body{font-family:sans-serif;margin:16px}</style></head><body>" + body + "</body></html>";
    }

    // a solid PNG whose colour comes from the name; logos are wide
    private static byte[] png(String name) throws IOException {
        int width = name.startsWith("logo") ? 240 : 160;
        int height = name.startsWith("logo") ? 60 : 90;
        int hash = name.replace("-wide", "").hashCode();
        byte[] rgb = {(byte) (0x40 + (hash & 0x7f)), (byte) (0x40 + (hash >> 8 & 0x7f)), (byte) (0x40 + (hash >> 16 & 0x7f))};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private String userDataToken(boolean premium) {
        String token = token();
        userDataTokens.put(token, premium);
        return token;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private Map<String, Object> bearerUser(HttpExchange ex) throws IOException {
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String email = header.startsWith("Bearer ") ? accessTokens.get(header.substring(7).trim()) : null;
        for (Object o : users()) {
            if (map(o).get("email").equals(email)) {
                return map(o);
            }
        }
        return null;
    }

    // epoch seconds: trialDaysLeft whole days (and an hour) from the server's start, "0" for none
    private String testPeriodEndDate(Map<String, Object> user) {
        long days = user.get("trialDaysLeft") instanceof Number ? ((Number) user.get("trialDaysLeft")).longValue() : 0;
        return days == 0 ? "0" : String.valueOf(startSeconds + days * 86400 + 3600);
    }

    private List<?> users() throws IOException {
        return (List<?>) parse(read(data.resolve("users.json")));
    }

    // the edition's own ressorts first, then the common ones
    private List<Map<String, Object>> ressortFiles(String edition) throws IOException {
        List<Map<String, Object>> files = new ArrayList<>();
        for (String dir : edition.isEmpty() ? List.of("") : List.of(edition, "")) {
            Path path = data.resolve(dir).resolve("ressorts.json");
            if (Files.exists(path)) {
                files.add(map(parse(read(path))));
            }
        }
        return files;
    }

    // every card written out in any edition's ressorts, by id
    private Map<String, Map<String, Object>> cards() throws IOException {
        Map<String, Map<String, Object>> cards = new LinkedHashMap<>();
        List<Path> paths = new ArrayList<>(List.of(data.resolve("ressorts.json")));
        try (var dirs = Files.list(data)) {
            dirs.map(dir -> dir.resolve("ressorts.json")).filter(Files::exists).sorted().forEach(paths::add);
        }
        for (Path path : paths) {
            for (Object ressort : map(parse(read(path))).values()) {
                for (Object card : (List<?>) map(ressort).get("articleCards")) {
                    if (card instanceof Map) {
                        cards.putIfAbsent((String) map(card).get("id"), map(card));
                    }
                }
            }
        }
        return cards;
    }

    // a card is written out, or named by the id of a card written out elsewhere
    private static List<Object> cardsOf(Map<String, Object> ressort, Map<String, Map<String, Object>> cards) {
        List<Object> list = new ArrayList<>();
        for (Object card : (List<?>) ressort.get("articleCards")) {
            Object resolved = card instanceof String ? cards.get(card) : card;
            if (resolved != null) {
                list.add(resolved);
            }
        }
        return list;
    }

    private Path file(String edition, String name) {
        Path path = data.resolve(edition).resolve(name);
        return Files.exists(path) ? path : data.resolve(name);
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), UTF_8);
    }

    // JSON or form fields
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        return body.startsWith("{") ? map(parse(body)) : new LinkedHashMap<>(form(body));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1];
                }
            }
        }
        return "";
    }

    private void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.replace(BASE, url()).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    // JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double
    static Object parse(String text) {
        return new Parser(text).value();
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    // keeps "</script>" out of JSON written into a page
                    case '<' -> out.append("\\u003c");
                    default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') {
                    i++;
                    return object;
                }
                while (true) {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                    if (s.charAt(i) == '}') {
                        i++;
                        return object;
                    }
                    expect(',');
                }
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') {
                    i++;
                    return array;
                }
                while (true) {
                    array.add(value());
                    skipSpace();
                    if (s.charAt(i) == ']') {
                        i++;
                        return array;
                    }
                    expect(',');
                }
            }
            if (c == '"') {
                return string();
            }
            for (String word : List.of("true", "false", "null")) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        }
                        default -> out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            i++;
            return out.toString();
        }

        private void expect(char c) {
            if (s.charAt(i) != c) {
                throw new IllegalArgumentException("bad JSON at " + i + ": expected " + c);
            }
            i++;
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
