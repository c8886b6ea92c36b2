/*
 * Stand-in for the app's REST backend (ApiService, at "/") and search backend (SearchApi, at "/v2/"),
 * with a file store at "/files/<path>" (PUT stores bytes, GET serves them) standing in for Firebase
 * Storage downloads. Everything lives in memory; every answer comes from what was sent or seeded.
 * Timestamps are seconds, as the app's TimeUtils gives them.
 */
package com.dravevex.sticky.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class BackendServer {

    private final HttpServer http;
    private final Gson gson = new Gson();
    // Kept in insertion order, so search pages are stable between requests.
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> packs = new LinkedHashMap<>();
    private final Map<String, JsonObject> stickers = new LinkedHashMap<>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<String, Long> removedPacks = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** An answer other than 200: the HTTP status and a message. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The REST base URL, e.g. "http://127.0.0.1:PORT/"; search is at url() + "v2/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // region catalog input for tests and main

    /** Stores bytes under /files/path and returns their URL. */
    public synchronized String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return url() + "files/" + path;
    }

    public synchronized void addCategory(String uid, String name) {
        seedCategory(obj("uid", uid, "name", name));
    }

    public synchronized void addPack(String uid, String name, String userName, String... categoryIds) {
        JsonObject pack = obj("uid", uid, "name", name, "userName", userName);
        pack.add("categories", gson.toJsonTree(categoryIds));
        seedPack(pack);
    }

    public synchronized void addSticker(String uid, String packUid, byte[] image) {
        JsonObject sticker = obj("uid", uid, "packUid", packUid);
        sticker.addProperty("fileURL", putFile("stickers/" + packUid + "/" + uid + ".png", image));
        seedSticker(sticker);
    }

    /**
     * Puts in a catalog: {"users": [ProfileModel...], "categories": [Category...], "packs": [PackApi...],
     * "stickers": [StickerApi...]}
     * in the app's JSON shapes. Missing fields get defaults (active, updated now); a missing image URL
     * gets a generated solid PNG in the item's "color" ("#RRGGBB"), or one taken from its uid.
     */
    public synchronized void seed(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (String key : new String[]{"users", "categories", "packs", "stickers"}) {
            if (!root.has(key)) continue;
            for (JsonElement e : root.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                if (key.equals("users")) seedUser(o);
                else if (key.equals("categories")) seedCategory(o);
                else if (key.equals("packs")) seedPack(o);
                else seedSticker(o);
            }
        }
    }

    private void seedUser(JsonObject u) {
        if (!u.has("profileImage")) u.addProperty("profileImage", image("users", u));
        u.remove("color");
        profiles.put(str(u, "authId"), u);
    }

    private void seedCategory(JsonObject c) {
        long now = now();
        def(c, "name", "");
        if (!c.has("coverFileUrl")) c.addProperty("coverFileUrl", image("categories", c));
        def(c, "color", "");
        def(c, "homeOrder", categories.size());
        def(c, "priority", 0);
        def(c, "active", true);
        def(c, "createdAt", now);
        def(c, "updatedAt", now);
        categories.put(str(c, "uid"), c);
    }

    private void seedPack(JsonObject p) {
        if (!p.has("coverFileURL")) p.addProperty("coverFileURL", image("packs", p));
        def(p, "humanAnalysis", "everywhere");
        def(p, "userStatus", "public");
        newPack(p);
        packs.put(str(p, "uid"), p);
        countStickers(str(p, "uid"));
    }

    private void seedSticker(JsonObject s) {
        if (!s.has("fileURL")) s.addProperty("fileURL", image("stickers/" + str(s, "packUid"), s));
        s.remove("color");
        def(s, "packOrder", (int) stickers.values().stream().filter(inPack(str(s, "packUid"))).count());
        newSticker(s);
        stickers.put(str(s, "uid"), s);
        countStickers(str(s, "packUid"));
    }

    /** Stores a 64x64 PNG of the item's colour under dir/uid.png and returns its URL. */
    private String image(String dir, JsonObject item) {
        Color color;
        try {
            color = Color.decode(item.has("color") ? str(item, "color") : "");
        } catch (NumberFormatException e) {
            color = Color.getHSBColor((str(item, "uid").hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return putFile(dir + "/" + str(item, item.has("uid") ? "uid" : "authId") + ".png", out.toByteArray());
    }

    // endregion

    // region HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            byte[] body = in.readAllBytes();
            // Any PUT under files/ stores the bytes with no token or permission check and answers
            // with the plain-text download URL, unlike Firebase Storage, whose uploads are subject
            // to its security rules and whose download URLs are issued through its own API.
            if (path.startsWith("files/")) {
                String name = path.substring("files/".length());
                if (method.equals("PUT")) {
                    out = putFile(name, body).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                } else if (files.containsKey(name)) {
                    out = files.get(name);
                    // The content type here comes only from the file name's ending, so anything
                    // other than .png or .webp is served as octet-stream, unlike Firebase Storage,
                    // which serves the content type stored in the object's metadata at upload.
                    type = name.endsWith(".png") ? "image/png" : name.endsWith(".webp") ? "image/webp"
                        : "application/octet-stream";
                } else throw new Fail(404, "no file " + name);
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                JsonObject json = body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Object answer = path.startsWith("v2/") ? search(path.substring(3), q) : rest(method, path, q, json);
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = gson.toJson(answer(false, f.status, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = gson.toJson(answer(false, 400, e.toString(), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Matches "METHOD a/star/b" against the request; returns the starred segments or null. */
    private static List<String> match(String method, String path, String route) {
        String[] r = route.split(" ");
        String[] want = r[1].split("/");
        String[] got = path.split("/");
        if (!r[0].equals(method) || want.length != got.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) args.add(got[i]);
            else if (!want[i].equals(got[i])) return null;
        }
        return args;
    }

    // endregion

    // region REST (ApiService)

    private Object rest(String m, String path, Map<String, String> q, JsonObject in) {
        List<String> a;
        long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : 0;
        // catalog sync
        if (match(m, path, "GET sync/categories") != null) return new ArrayList<>(categories.values());
        if (match(m, path, "GET sync/packs") != null) return new ArrayList<>(packs.values());
        if (match(m, path, "GET categories") != null)
            return ok(filter(categories, c -> c.get("updatedAt").getAsLong() >= since));
        if (match(m, path, "GET packs") != null) return ok(filter(packs, p -> p.get("updatedAt").getAsLong() >= since));
        if (match(m, path, "GET removed-packs") != null) return ok(removedPacks.entrySet().stream()
            .filter(e -> e.getValue() >= since).map(Map.Entry::getKey).collect(Collectors.toList()));
        // packs
        if ((a = match(m, path, "GET packs/*")) != null) return ok(pack(a.get(0)));
        if ((a = match(m, path, "GET packs/*/stickers")) != null) {
            pack(a.get(0));
            List<JsonObject> list = filter(stickers, inPack(a.get(0)));
            list.sort(Comparator.comparingInt(s -> s.get("packOrder").getAsInt()));
            JsonObject body = new JsonObject();
            body.add("stickers", gson.toJsonTree(list));
            return ok(body);
        }
        if ((a = match(m, path, "POST packs/*/downloads")) != null) {
            JsonObject pack = pack(a.get(0));
            pack.addProperty("downloads", pack.get("downloads").getAsInt() + 1);
            return ok(List.of(a.get(0)));
        }
        if (match(m, path, "POST packs") != null) return ok(List.of(savePack(in, owner(in))));
        if (match(m, path, "POST packs/batch") != null) {
            String owner = owner(in);
            List<String> ids = new ArrayList<>();
            for (JsonElement e : in.getAsJsonArray("packs")) {
                JsonObject p = e.getAsJsonObject();
                for (String k : new String[]{"region", "lang", "userName"}) if (in.has(k)) p.add(k, in.get(k));
                ids.add(savePack(p, owner));
            }
            return ok(ids);
        }
        if ((a = match(m, path, "PUT packs/*/status")) != null) {
            JsonObject pack = ownPack(a.get(0), owner(in));
            pack.add("userStatus", in.get("userStatus"));
            pack.addProperty("updatedAt", now());
            return ok(List.of(a.get(0)));
        }
        if ((a = match(m, path, "DELETE packs/*")) != null) {
            String id = a.get(0);
            if (packs.containsKey(id)) {
                ownPack(id, owner(in));
                packs.remove(id);
                stickers.values().removeIf(inPack(id));
                removedPacks.put(id, now());
            }
            return ok(List.of(id));
        }
        // stickers
        if (match(m, path, "POST stickers") != null) return ok(List.of(saveSticker(in, owner(in))));
        if (match(m, path, "POST stickers/batch") != null) {
            String owner = owner(in);
            List<String> ids = new ArrayList<>();
            for (JsonElement e : in.getAsJsonArray("stickers")) ids.add(saveSticker(e.getAsJsonObject(), owner));
            return ok(ids);
        }
        if ((a = match(m, path, "DELETE stickers/*")) != null) {
            JsonObject sticker = stickers.get(a.get(0));
            if (sticker != null) {
                checkOwner(str(sticker, "packUid"), owner(in));
                stickers.remove(a.get(0));
                countStickers(str(sticker, "packUid"));
            }
            return ok(List.of(a.get(0)));
        }
        // users
        if ((a = match(m, path, "GET users/*")) != null)
            return ok(profiles.getOrDefault(a.get(0), new JsonObject()));
        if (match(m, path, "POST users") != null) {
            if (str(in, "authId").isEmpty()) throw new Fail(400, "authId missing");
            profiles.put(str(in, "authId"), in);
            return ok(List.of(str(in, "authId")));
        }
        if ((a = match(m, path, "PUT users/*/name")) != null) {
            if (!a.get(0).equals(owner(in))) throw new Fail(403, "token is not " + a.get(0) + "'s");
            profiles.get(a.get(0)).add("name", in.get("name"));
            return ok(List.of(a.get(0)));
        }
        if ((a = match(m, path, "GET users/*/packs")) != null) return ok(userPacks(a.get(0), p -> true));
        if ((a = match(m, path, "GET users/*/packs/public")) != null)
            return ok(userPacks(a.get(0), p -> isListed(p) && !str(p, "userStatus").equals("private")));
        if ((a = match(m, path, "GET users/*/packs/inactive")) != null) {
            String user = a.get(0);
            return ok(filter(packs, p -> str(p, "authId").equals(user) && !isListed(p)).stream()
                .map(p -> str(p, "uid")).collect(Collectors.toList()));
        }
        throw new Fail(404, "no route " + m + " /" + path);
    }

    /** The authId of the profile whose ID token the request body carries. */
    private String owner(JsonObject in) {
        String token = str(in, "tokenId");
        return profiles.values().stream().filter(p -> !token.isEmpty() && str(p, "tokenId").equals(token))
            .map(p -> str(p, "authId")).findFirst().orElseThrow(() -> new Fail(401, "unknown tokenId"));
    }

    private JsonObject pack(String id) {
        JsonObject pack = packs.get(id);
        if (pack == null) throw new Fail(404, "no pack " + id);
        return pack;
    }

    private JsonObject ownPack(String id, String owner) {
        checkOwner(id, owner);
        return pack(id);
    }

    private void checkOwner(String packId, String owner) {
        JsonObject pack = packs.get(packId);
        if (pack != null && !str(pack, "authId").equals(owner)) throw new Fail(403, "pack " + packId + " is not yours");
    }

    /** Creates or updates a user's pack from a PackModel (or a PackApi of a batch). */
    private String savePack(JsonObject in, String owner) {
        String id = str(in, "uid");
        if (id.isEmpty()) throw new Fail(400, "uid missing");
        checkOwner(id, owner);
        JsonObject pack = packs.get(id);
        if (pack == null) {
            pack = obj("uid", id, "authId", owner);
            pack.addProperty("humanAnalysis", "");
            pack.add("categories", new JsonArray());
            pack.addProperty("stickers", (int) stickers.values().stream().filter(inPack(id)).count());
            newPack(pack);
            packs.put(id, pack);
            removedPacks.remove(id);
        }
        for (String k : new String[]{"name", "coverFileURL", "color", "userStatus", "userName", "description",
            "region", "lang"}) {
            if (in.has(k)) pack.add(k, in.get(k));
        }
        pack.addProperty("updatedAt", now());
        return id;
    }

    /** Creates or updates a sticker from a StickerModel. */
    private String saveSticker(JsonObject in, String owner) {
        String id = str(in, "uid");
        if (id.isEmpty()) throw new Fail(400, "uid missing");
        checkOwner(str(in, "packUid"), owner);
        JsonObject sticker = stickers.computeIfAbsent(id, k -> newSticker(obj("uid", id)));
        for (String k : new String[]{"packUid", "fileURL", "animatedFileURL", "packOrder", "aiScore"}) {
            if (in.has(k)) sticker.add(k, in.get(k));
        }
        sticker.addProperty("updatedAt", now());
        countStickers(str(sticker, "packUid"));
        return id;
    }

    private JsonObject userPacks(String authId, Predicate<JsonObject> which) {
        JsonObject profile = profiles.getOrDefault(authId, new JsonObject());
        JsonObject body = new JsonObject();
        body.add("packs", gson.toJsonTree(filter(packs, p -> str(p, "authId").equals(authId) && which.test(p))));
        body.add("userName", profile.get("name"));
        body.add("profileImage", profile.get("profileImage"));
        return body;
    }

    // endregion

    // region search (SearchApi): q matched case-insensitively; "l" is the page size, "sa" the offset.
    // The app sends q already percent-encoded (Uri.encode) with a trailing "*" wildcard: both undone here.

    private Object search(String kind, Map<String, String> q) {
        String word = URLDecoder.decode(q.getOrDefault("q", ""), StandardCharsets.UTF_8).replace("*", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found;
        switch (kind) {
            case "packs":
                found = filter(packs, p -> isListed(p) && !str(p, "userStatus").equals("private") && has(p, "name", word));
                break;
            case "stickers":
                found = filter(stickers, s -> s.get("active").getAsBoolean() && packs.containsKey(str(s, "packUid"))
                    && isListed(packs.get(str(s, "packUid")))
                    && (has(packs.get(str(s, "packUid")), "name", word) || has(s, "categories", word)));
                break;
            case "categories":
                found = filter(categories, c -> c.get("active").getAsBoolean() && has(c, "name", word));
                break;
            case "users":
                found = filter(profiles, u -> has(u, "name", word)).stream()
                    .map(u -> obj("authId", str(u, "authId"), "name", str(u, "name"), "profileImage",
                        u.has("profileImage") && !u.get("profileImage").isJsonNull() ? str(u, "profileImage") : ""))
                    .collect(Collectors.toList());
                break;
            default:
                throw new Fail(404, "no search " + kind);
        }
        int offset = Math.min(found.size(), Math.max(0, Integer.parseInt(q.getOrDefault("sa", "0"))));
        int limit = Integer.parseInt(q.getOrDefault("l", String.valueOf(found.size())));
        JsonObject res = answer(true, 200, "", null);
        res.add("body", gson.toJsonTree(found.subList(offset, Math.min(found.size(), offset + Math.max(0, limit)))));
        return res;
    }

    private static boolean isListed(JsonObject pack) {
        return pack.get("active").getAsBoolean() && !pack.get("trashed").getAsBoolean();
    }

    /** Whether the field (a string or a list of strings) contains the lower-case word. */
    private static boolean has(JsonObject o, String field, String word) {
        JsonElement v = o.get(field);
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                if (e.getAsString().toLowerCase(Locale.ROOT).contains(word)) return true;
            }
            return false;
        }
        return v.getAsString().toLowerCase(Locale.ROOT).contains(word);
    }

    // endregion

    // region JSON helpers

    /** ApiResponse / ApiListResponse: {"success", "message", "code", "body"}. */
    private JsonObject ok(Object body) {
        JsonObject res = answer(true, 200, "", null);
        res.add("body", gson.toJsonTree(body));
        return res;
    }

    private static JsonObject answer(boolean success, int code, String message, JsonElement body) {
        JsonObject res = new JsonObject();
        res.addProperty("success", success);
        res.addProperty("message", message);
        res.addProperty("code", code);
        if (body != null) res.add("body", body);
        return res;
    }

    private void newPack(JsonObject p) {
        long now = now();
        for (String k : new String[]{"name", "originalsFileURL", "coverFileURL", "color", "userStatus", "authId",
            "userName", "region", "lang", "description", "humanAnalysis"}) def(p, k, "");
        def(p, "categories", new JsonArray());
        for (String k : new String[]{"stickers", "downloads", "priority"}) def(p, k, 0);
        def(p, "updatedAt", now);
        def(p, "releasedAt", now);
        def(p, "active", true);
        for (String k : new String[]{"revalidate", "trashed", "dailyPack"}) def(p, k, false);
    }

    private JsonObject newSticker(JsonObject s) {
        for (String k : new String[]{"packUid", "fileURL"}) def(s, k, "");
        def(s, "categories", new JsonArray());
        def(s, "aiScore", 0);
        def(s, "packOrder", 0);
        def(s, "active", true);
        def(s, "updatedAt", now());
        return s;
    }

    /** Sets a pack's sticker count from the stickers kept, and marks the pack updated. */
    private void countStickers(String packId) {
        JsonObject pack = packs.get(packId);
        if (pack == null) return;
        pack.addProperty("stickers", (int) stickers.values().stream().filter(inPack(packId)).count());
        pack.addProperty("updatedAt", now());
    }

    private static Predicate<JsonObject> inPack(String packId) {
        return s -> str(s, "packUid").equals(packId);
    }

    private static List<JsonObject> filter(Map<String, JsonObject> from, Predicate<JsonObject> which) {
        return from.values().stream().filter(which).collect(Collectors.toList());
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private void def(JsonObject o, String key, Object value) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.add(key, gson.toJsonTree(value));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // endregion

    /** Usage: BackendServer [port] [seed.json]. Serves until the process is stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) server.seed(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Backend stand-in at " + server.url() + " (search at " + server.url() + "v2/)");
    }
}
