// Stand-in for the app's backend server, written for tests and local runs.
// Every answer is computed from the data folder (classpath "backend/" by default) and from what
// has been posted; purchases are verified only after a test approves them through approve(...).
// Users (users.json) sign in on its sign-in pages, which hand out session tokens and OAuth codes.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {
    public static final int DEFAULT_PORT = 8089;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int requestedPort;
    private Path dataDir;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();
    private final Set<String> approvedSkus = ConcurrentHashMap.newKeySet();
    private volatile boolean approveAll;
    /** Paths whose posts are refused, as by a backend that is down. */
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    /** Verified purchases: store sku → time the backend accepted it. */
    private final Map<String, Instant> verified = new ConcurrentHashMap<>();
    /** Signed-in users by what they were handed: session tokens, one-time OAuth codes, access tokens. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    /** How long an access token lasts. */
    static final long ACCESS_TOKEN_SECONDS = 3600;

    private record Grant(JsonObject user, Instant expires) {
    }

    /** Serves the data folder found on the classpath under "backend/". Port 0 picks a free port. */
    public BackendServer(int port) {
        this(port, null);
    }

    /** Serves the given data folder (laid out like src/main/resources/backend). */
    public BackendServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public synchronized BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** The bound port (useful after constructing with port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The Retrofit base URL for this server, e.g. "http://localhost:8089/api/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/api/";
    }

    /** Approves (true) or stops approving (false) every purchase that is posted from now on. */
    public void approvePurchases(boolean all) {
        approveAll = all;
    }

    /** Approves purchases of these store skus (Google or Amazon) posted from now on. */
    public void approve(String... skus) {
        approvedSkus.addAll(List.of(skus));
    }

    /** Answers the posts to a path ("events" or "/api/events") from now on with 503, until reset. */
    public void refuse(String path) {
        refused.add(key(path));
    }

    /** Forgets recorded posts, approvals, refusals and verified purchases. */
    public void reset() {
        posts.clear();
        refused.clear();
        approvedSkus.clear();
        approveAll = false;
        verified.clear();
        sessions.clear();
        codes.clear();
        accessTokens.clear();
    }

    /**
     * Bodies POSTed or PUT to a path, oldest first. "events" and "/api/events" are the same path;
     * the reports endpoint is "/v8/reports". Query strings are not part of the path.
     */
    public List<String> posted(String path) {
        List<String> list = posts.get(key(path));
        if (list == null) return List.of();
        synchronized (list) {
            return List.copyOf(list);
        }
    }

    private static String key(String path) {
        String key = path.startsWith("/") ? path : "/api/" + path;
        int q = key.indexOf('?');
        return q >= 0 ? key.substring(0, q) : key;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : null;
        BackendServer s = new BackendServer(port, data).start();
        System.out.println("Stub backend at " + s.baseUrl() + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") || method.equals("PUT")) {
                posts.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
            }
            if (refused.contains(path)) {
                status(ex, 503);
                return;
            }
            try {
                route(ex, method, path, body);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void route(HttpExchange ex, String method, String path, String body) throws IOException {
        String base = baseOf(ex);
        if (path.startsWith("/files/")) {
            if (!method.equals("GET") && !method.equals("HEAD")) { status(ex, 405); return; }
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        if (path.equals("/v8/reports")) {
            if (!method.equals("POST")) { status(ex, 405); return; }
            JsonObject r = new JsonObject();
            r.addProperty("success", true);
            r.addProperty("report_id", posted(path).size());
            json(ex, 200, r);
            return;
        }
        if (!path.startsWith("/api/")) { status(ex, 404); return; }
        String p = path.substring("/api/".length()).replaceAll("/+$", "");
        String[] s = p.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");

        if (get && p.equals("config")) json(ex, 200, config(base));
        else if (get && p.equals("config/check_access")) json(ex, 200, obj("access_revoked", false));
        else if (get && s[0].equals("library") && s.length <= 2)
            json(ex, 200, library(s.length == 2 ? s[1] : null, sessions.get(String.valueOf(query(ex, "session_token"))), base));
        else if (get && s[0].equals("issues") && s.length == 2) json(ex, 200, issues(s[1], base));
        else if (get && s[0].equals("subscription_products") && s.length == 2) json(ex, 200, subscriptions(s[1]));
        else if (get && p.equals("folders")) json(ex, 200, data("folders.json"));
        else if (get && p.equals("categories")) json(ex, 200, categories(false));
        else if (get && p.equals("categories/new")) json(ex, 200, categories(true));
        else if (get && p.equals("languages")) json(ex, 200, data("languages.json"));
        else if (get && p.equals("device/receipt/subscription")) subscriptionReceipt(ex, query(ex, "productId"));
        else if (get && p.equals("my_account")) status(ex, 200);
        else if (method.equals("PUT") && p.equals("device")) status(ex, 200);
        else if (post && (p.equals("events") || p.equals("subscription_details") || p.equals("social_logins"))) status(ex, 200);
        else if (post && p.equals("purchases")) status(ex, googlePurchase(body));
        else if (post && p.equals("purchases/delete")) status(ex, deleteSubscription(body));
        else if (post && p.equals("markets/amazon/update_purchases/updates")) status(ex, amazonUpdates(body));
        else if (post && s.length == 5 && p.startsWith("markets/amazon/purchase/")
                && (s[3].equals("issue") || s[3].equals("subscription")))
            status(ex, purchase(s[4], s[3].equals("issue") ? "issues.json" : "subscriptions.json"));
        else if (post && s.length == 5 && s[0].equals("issues") && s[2].equals("mibs") && s[4].equals("download_complete"))
            status(ex, issue(parseLong(s[1])) != null ? 200 : 404);
        else if (p.equals("login") || p.equals("openid/authorize")) signIn(ex, method, p, body);
        else if (post && p.equals("openid/token")) token(ex, body);
        else if (get && p.equals("openid/userinfo")) userInfo(ex);
        else if (get && s.length == 3 && p.startsWith("openid/roles/")) role(ex, s[2]);
        else if (get && p.equals("openid/logout")) send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><body><p>Signed out.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        else status(ex, 404);
    }

    // ---------------------------------------------------------------- JSON answers

    private JsonObject config(String base) throws IOException {
        JsonObject c = data("config.json").getAsJsonObject();
        // The OpenID addresses are this server's own.
        JsonObject openId = c.getAsJsonObject("oauth_openid_credentials");
        if (openId != null) {
            for (String key : List.copyOf(openId.keySet())) {
                String value = str(openId, key);
                if (key.endsWith("_url") && value.startsWith("/")) openId.addProperty(key, base + value);
            }
        }
        c.addProperty("issue_image_url_template", base + "/files/covers/issues/<id>/<width>x<height>");
        c.addProperty("subscription_image_url_template", base + "/files/covers/subscriptions/<id>/<width>x<height>");
        c.addProperty("folder_image_url_template", base + "/files/covers/folders/<id>/<width>x<height>");
        if (c.has("single_issue")) {
            // The issue of a single-issue build, at this server's address as the issues' are.
            JsonObject single = c.getAsJsonObject("single_issue");
            single.addProperty("content_url", base + "/files/" + str(single, "file"));
            single.remove("file");
        }
        return c;
    }

    /**
     * The issues of a role (all without one), entitled as the session's user is; a deleted issue is
     * still among the available ones. The banners (each image a file of files/), their display time
     * and the featured content come from library.json.
     */
    private JsonObject library(String role, JsonObject user, String base) throws IOException {
        List<JsonObject> issues = objects(data("issues.json")).stream()
                .filter(i -> role == null || str(i, "role").isEmpty() || str(i, "role").equals(role))
                .collect(Collectors.toList());
        Instant now = Instant.now();
        JsonArray available = new JsonArray(), unreleased = new JsonArray(), deleted = new JsonArray(),
                entitled = new JsonArray();
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject i : issues) {
            long id = i.get("id").getAsLong();
            ids.add(id);
            if (i.has("deleted") && i.get("deleted").getAsBoolean()) deleted.add(id);
            String rel = str(i, "released_at");
            if (!rel.isEmpty() && Instant.parse(rel).isAfter(now)) unreleased.add(id); else available.add(id);
            if (skus(i).isEmpty() || skus(i).stream().anyMatch(verified::containsKey)
                    || (user != null && user.getAsJsonArray("entitlements").contains(i.get("id")))) entitled.add(id);
        }
        JsonArray subIds = new JsonArray(), active = new JsonArray();
        for (JsonObject sub : objects(data("subscriptions.json"))) {
            subIds.add(sub.get("id"));
            Instant expires = expiry(sub);
            if (expires != null && expires.isAfter(now)) {
                JsonObject a = obj("id", sub.get("id").getAsLong());
                a.addProperty("expires_at", expires.toString());
                active.add(a);
            }
        }
        JsonObject cats = new JsonObject();
        for (JsonObject c : objects(data("categories.json").getAsJsonObject().get("categories"))) {
            JsonArray in = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("issue_ids")) if (ids.contains(e.getAsLong())) in.add(e);
            cats.add(str(c, "name"), in);
        }
        JsonObject layout = obj("enable_library_ui", false);
        layout.addProperty("template_type", "default");
        JsonObject lib = new JsonObject();
        lib.add("available_issues", available);
        lib.add("available_unreleased_issues", unreleased);
        lib.add("deleted_issue_ids", deleted);
        lib.add("unmapped_issue_ids", new JsonArray());
        lib.add("entitlements", entitled);
        lib.add("available_subscription_products", subIds);
        lib.add("active_subscription_products", active);
        lib.add("categories", cats);
        lib.add("banners", new JsonArray());
        lib.addProperty("banner_display_time", 0);
        lib.add("app_view", obj("library_layout", layout));
        if (Files.isRegularFile(root().resolve("library.json"))) {
            JsonObject fixed = data("library.json").getAsJsonObject();
            if (fixed.has("banners")) {
                for (JsonObject b : objects(fixed.get("banners"))) b.addProperty("image", base + "/files/" + str(b, "image"));
            }
            for (Map.Entry<String, JsonElement> e : fixed.entrySet()) lib.add(e.getKey(), e.getValue());
        }
        return lib;
    }

    private JsonArray issues(String idList, String base) throws IOException {
        JsonArray out = new JsonArray();
        for (String id : idList.split(",")) {
            JsonObject i = issue(parseLong(id.trim()));
            if (i == null) continue;
            i.addProperty("content_url", base + "/files/" + str(i, "file"));
            if (i.has("additional_file")) i.addProperty("additional_file_url", base + "/files/" + str(i, "additional_file"));
            i.remove("file");
            i.remove("additional_file");
            i.remove("deleted");
            out.add(i);
        }
        return out;
    }

    private JsonArray subscriptions(String idList) throws IOException {
        JsonArray out = new JsonArray();
        List<JsonObject> subs = objects(data("subscriptions.json"));
        for (String id : idList.split(",")) {
            long want = parseLong(id.trim());
            for (JsonObject sub : subs) {
                if (sub.get("id").getAsLong() == want) {
                    sub.remove("duration_days");
                    out.add(sub);
                }
            }
        }
        return out;
    }

    private JsonObject categories(boolean onlyNew) throws IOException {
        JsonObject all = data("categories.json").getAsJsonObject();
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(all.get("categories"))) {
            boolean isNew = c.has("new") && c.get("new").getAsBoolean();
            c.remove("new");
            if (!onlyNew || isNew) out.add(c);
        }
        all.add("categories", out);
        return all;
    }

    private void subscriptionReceipt(HttpExchange ex, String productId) throws IOException {
        Instant latest = null;
        for (JsonObject sub : objects(data("subscriptions.json"))) {
            if (productId != null && !productId.equals(sub.get("id").getAsString()) && !skus(sub).contains(productId)) continue;
            for (String sku : skus(sub)) {
                Instant t = verified.get(sku);
                if (t != null && (latest == null || t.isAfter(latest))) latest = t;
            }
        }
        if (latest == null) status(ex, 404);
        else json(ex, 200, obj("purchase_time", latest.toString()));
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * The sign-in pages: GET shows the form, POST checks the user's e-mail and password and sends
     * the browser on. "login" (the session login page) hands the app a session token and the user's
     * role at alvavex://initialpage/login/; "openid/authorize" a one-time code and the state it was
     * given at the redirect_uri it was given.
     */
    private void signIn(HttpExchange ex, String method, String p, String body) throws IOException {
        boolean post = method.equals("POST");
        Map<String, String> fields = form(post ? body : ex.getRequestURI().getRawQuery());
        JsonObject user = null;
        for (JsonObject u : objects(data("users.json"))) {
            if (post && str(u, "email").equals(fields.get("email")) && str(u, "password").equals(fields.get("password"))) user = u;
        }
        if (user == null) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><form method=\"post\">"
                    + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">");
            for (String key : List.of("redirect_uri", "state")) {
                if (fields.containsKey(key)) {
                    html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                            .append(fields.get(key).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
                }
            }
            html.append("<button>Sign in</button></form></body></html>");
            send(ex, post ? 401 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString();
        String location;
        if (p.equals("login")) {
            sessions.put(token, user);
            location = "alvavex://initialpage/login/?token=" + token + "&role=" + encode(str(user, "role"));
        } else {
            codes.put(token, user);
            location = fields.get("redirect_uri") + "?code=" + token + "&state=" + encode(fields.getOrDefault("state", ""));
        }
        ex.getResponseHeaders().set("Location", location);
        status(ex, 302);
    }

    /** Form grant_type=authorization_code and a code: the code's user gets an access token, once. */
    private void token(HttpExchange ex, String body) throws IOException {
        Map<String, String> fields = form(body);
        JsonObject user = "authorization_code".equals(fields.get("grant_type")) ? codes.remove(String.valueOf(fields.get("code"))) : null;
        if (user == null) {
            json(ex, 400, obj("error", "invalid_grant"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        Instant now = Instant.now();
        accessTokens.put(accessToken, new Grant(user, now.plusSeconds(ACCESS_TOKEN_SECONDS)));
        JsonObject t = obj("access_token", accessToken);
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        t.addProperty("scope", "openid");
        t.addProperty("issued_at", String.valueOf(now.toEpochMilli()));
        json(ex, 200, t);
    }

    /** The access token's user, or null (and a 401 sent) when the token is unknown or has expired. */
    private JsonObject bearer(HttpExchange ex) throws IOException {
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Grant grant = header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (grant == null || grant.expires().isBefore(Instant.now())) {
            status(ex, 401);
            return null;
        }
        return grant.user();
    }

    private void userInfo(HttpExchange ex) throws IOException {
        JsonObject user = bearer(ex);
        if (user == null) return;
        JsonObject info = new JsonObject();
        for (String key : List.of("name", "email", "authorized_contactType", "authorized_consultant_id", "authorized_consultant_key")) {
            info.add(key, user.get(key));
        }
        json(ex, 200, info);
    }

    /** {"role": the role of the user with this consultant id, null for none}. */
    private void role(HttpExchange ex, String consultantId) throws IOException {
        if (bearer(ex) == null) return;
        for (JsonObject u : objects(data("users.json"))) {
            if (str(u, "authorized_consultant_id").equals(consultantId)) {
                json(ex, 200, obj("role", str(u, "role").isEmpty() ? null : str(u, "role")));
                return;
            }
        }
        status(ex, 404);
    }

    // ---------------------------------------------------------------- purchases

    /** Body {purchase_type, google_receipt, google_signature}; the receipt is Google's purchase JSON. */
    private int googlePurchase(String body) {
        String sku;
        try {
            JsonElement receipt = JsonParser.parseString(body).getAsJsonObject().get("google_receipt");
            if (receipt == null || receipt.isJsonNull()) return 400;
            JsonElement r = receipt.isJsonPrimitive() ? tryParse(receipt.getAsString()) : receipt;
            if (r != null && r.isJsonObject() && r.getAsJsonObject().has("productId")) {
                sku = r.getAsJsonObject().get("productId").getAsString();
            } else if (r != null && r.isJsonObject() && r.getAsJsonObject().has("productIds")) {
                sku = r.getAsJsonObject().getAsJsonArray("productIds").get(0).getAsString();
            } else {
                sku = receipt.getAsString();
            }
        } catch (RuntimeException e) {
            return 400;
        }
        return purchase(sku, null);
    }

    /** Body {"updates": base64 of {"receipts": [base64 of {sku, ...}, ...]}}. */
    private int amazonUpdates(String body) {
        int result = 200;
        try {
            Base64.Decoder b64 = Base64.getMimeDecoder();
            String updates = JsonParser.parseString(body).getAsJsonObject().get("updates").getAsString();
            JsonObject u = JsonParser.parseString(new String(b64.decode(updates), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : u.getAsJsonArray("receipts")) {
                JsonObject receipt = JsonParser.parseString(new String(b64.decode(e.getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
                int r = purchase(receipt.get("sku").getAsString(), null);
                if (r != 200) result = 402;
            }
        } catch (RuntimeException e) {
            return 400;
        }
        return result;
    }

    /** 404 for an unknown sku, 402 unless approved, else 200 and the purchase is verified. */
    private int purchase(String sku, String onlyIn) {
        try {
            boolean known = false;
            for (String file : List.of("issues.json", "subscriptions.json")) {
                if (onlyIn != null && !onlyIn.equals(file)) continue;
                for (JsonObject o : objects(data(file))) known |= skus(o).contains(sku);
            }
            if (!known) return 404;
        } catch (IOException e) {
            return 500;
        }
        if (!approveAll && !approvedSkus.contains(sku)) return 402;
        verified.put(sku, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        return 200;
    }

    /** Body {"google_subscription_id": sku (or subscription id)}: drops that verified subscription. */
    private int deleteSubscription(String body) throws IOException {
        String id;
        try {
            id = JsonParser.parseString(body).getAsJsonObject().get("google_subscription_id").getAsString();
        } catch (RuntimeException e) {
            return 400;
        }
        for (JsonObject sub : objects(data("subscriptions.json"))) {
            if (id.equals(sub.get("id").getAsString()) || skus(sub).contains(id)) {
                skus(sub).forEach(verified::remove);
                return 200;
            }
        }
        return 404;
    }

    private Instant expiry(JsonObject sub) {
        Instant bought = skus(sub).stream().map(verified::get).filter(t -> t != null).max(Instant::compareTo).orElse(null);
        long days = sub.has("duration_days") ? sub.get("duration_days").getAsLong() : 30;
        return bought == null ? null : bought.plus(Duration.ofDays(days));
    }

    private static List<String> skus(JsonObject product) {
        List<String> out = new ArrayList<>();
        JsonElement ids = product.get("product_identifiers");
        if (ids != null && ids.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : ids.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getValue().getAsString().isEmpty()) out.add(e.getValue().getAsString());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        if (rel.isEmpty() || List.of(rel.split("/")).contains("..")) { status(ex, 404); return; }
        Path files = root().resolve("files");
        String[] s = rel.split("/");
        if (s[0].equals("covers") && s.length >= 3) {
            // covers/<kind>/<id>/<anything>: the PNG for that id whatever size was asked for.
            Path png = files.resolve("covers").resolve(s[1]).resolve(s[2] + ".png");
            if (!Files.isRegularFile(png) && s[1].equals("folders")) {
                Long first = firstIssueOfFolder(data("folders.json"), parseLong(s[2]));
                if (first != null) png = files.resolve("covers/issues").resolve(first + ".png");
            }
            if (Files.isRegularFile(png)) send(ex, 200, "image/png", Files.readAllBytes(png));
            else status(ex, 404);
            return;
        }
        Path f = files.resolve(rel);
        if (Files.isRegularFile(f)) {
            send(ex, 200, contentType(rel), Files.readAllBytes(f));
            return;
        }
        if (rel.endsWith(".mib") || rel.endsWith(".zip")) {
            Path dir = files.resolve(rel.substring(0, rel.length() - 4));
            if (Files.isDirectory(dir)) {
                send(ex, 200, rel.endsWith(".zip") ? "application/zip" : "application/octet-stream", zip(dir));
                return;
            }
        }
        status(ex, 404);
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                Path r = dir.relativize(p);
                StringBuilder name = new StringBuilder();
                for (Path part : r) name.append(name.length() == 0 ? "" : "/").append(part.toString());
                zip.putNextEntry(new ZipEntry(name.toString()));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Long firstIssueOfFolder(JsonElement folder, long id) {
        if (folder == null || !folder.isJsonObject()) return null;
        JsonObject f = folder.getAsJsonObject();
        if (f.has("id") && f.get("id").getAsLong() == id) {
            for (JsonElement e : f.getAsJsonArray("issue_ids")) return e.getAsLong();
        }
        for (String key : List.of("folders", "sub_folders")) {
            if (!f.has(key)) continue;
            for (JsonElement child : f.getAsJsonArray(key)) {
                Long found = firstIssueOfFolder(child, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".xml")) return "application/xml";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- data folder

    private synchronized Path root() throws IOException {
        if (dataDir != null) return dataDir;
        URL url = BackendServer.class.getResource("/backend/config.json");
        if (url == null) throw new FileNotFoundException("backend/config.json is not on the classpath");
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // already open
                }
            }
            dataDir = Paths.get(uri).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        return dataDir;
    }

    private JsonElement data(String name) throws IOException {
        return JsonParser.parseString(Files.readString(root().resolve(name), StandardCharsets.UTF_8));
    }

    private JsonObject issue(long id) throws IOException {
        for (JsonObject i : objects(data("issues.json"))) if (i.get("id").getAsLong() == id) return i;
        return null;
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    private static JsonElement tryParse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    // ---------------------------------------------------------------- HTTP helpers

    private String baseOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) host = "localhost:" + ex.getLocalAddress().getPort();
        return "http://" + host;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(name)) return java.net.URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The fields of a query string or of a form body. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        send(ex, code, null, new byte[0]);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) ex.getResponseBody().write(body);
    }
}
