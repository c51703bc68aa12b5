/*
 * Stand-in for the game's REST server, which is not rebuilt: a plain HTTP server (the JDK's HttpServer and Gson)
 * that answers every URL key of the app's parameters table (res/values/arrays.xml, "[basepath]" = baseUrl()), with
 * the JSON the app's code reads. Its state lives in memory, seeded from stubs/server-data.json (accounts and
 * content are described there), and every answer is computed from that state and the request.
 * Tests: GameServer server = GameServer.start(0); ParameterStore.updateParameter("baseUrl", server.baseUrl()).
 * By hand: java ...GameServer [port] prints the base URL and serves until killed. -Dstandin.log=true prints each call.
 */
package com.lorvilor.bollaverdeliveapp.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request goes handle, then route, then one handler. The handlers read and change the state
 * tree in place while handle holds this object's lock. A Fail thrown at any depth ends the request
 * with its status and message.
 */
public class GameServer {
    /**
     * The path is relative, so it resolves against the process's working directory. start(int,
     * File) takes another file, for instance a test's copy.
     */
    public static final String DATA_FILE = "stubs/server-data.json";
    /** A 16x16 green PNG, served for an image path that the state names and nothing was uploaded to. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOI6rchCTGMahjVMHw1AADjUCUQE4EdoAAAAABJRU5ErkJggg==");
    /**
     * Indexed by the area number in the skills route: area 3 gives "Carriera", area 5 "Nobiltà". A
     * skill's "Area" field in the answer is this name, not the number.
     */
    private static final String[] AREAS = {"Base", "Incantesimi", "Mestieri", "Carriera", "Gilda", "Nobiltà"};
    /**
     * The three keys player() adds to each character. A cluster in the state goes under the key
     * equal to its "group" field.
     */
    private static final String[] GROUPS = {"Clusters", "spellClusters", "craftClusters"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    /**
     * The seed tree itself, changed by the handlers. New users, characters, parties, tokens and
     * read marks all live here until the process ends; nothing is written back to the file.
     */
    private final JsonObject state;
    /**
     * Decoded uploaded images, keyed by their path without the leading slash (e.g.
     * "images/profiles/LCNRX.8/user_8.jpg"), which is the form the image route looks them up in.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Shared by newToken and the character picture names. It only grows, so each token and each
     * uploaded picture name in one run is distinct.
     */
    private int counter;

    /**
     * Private: only start builds an instance, and start also binds the socket and registers
     * handle.
     */
    private GameServer(HttpServer http, JsonObject state) {
        this.http = http;
        this.state = state;
    }

    /** Starts on 127.0.0.1 (port 0: a free one), seeded from stubs/server-data.json (run from the project dir). */
    public static GameServer start(int port) throws IOException {
        return start(port, new File(DATA_FILE));
    }

    public static GameServer start(int port, File data) throws IOException {
        // The whole file is read as UTF-8 and must hold a JSON object. A parse failure surfaces
        // from start before any socket is opened.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Bound to the loopback address only. Port 0 lets the system choose, which baseUrl then
        // reports; backlog 0 asks for the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServer server = new GameServer(http, seed);
        // A single context for "/" sends every path to handle, which does its own routing.
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the port is 8080. An argument that is not a number stops with
        // NumberFormatException before anything starts.
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** "http://127.0.0.1:PORT/": the value for the app's baseUrl row. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The live state (the data file's tree, as changed by the requests); lock the server while reading it. */
    public JsonObject state() {
        // This is the same object the handlers change, not a copy. handle runs route under
        // synchronized(this), so synchronizing on the server keeps requests out while reading.
        return state;
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        /**
         * An empty body is sent with no content at all (see handle); list uses this for its "none"
         * answer.
         */
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** An answer with an error status and {"Message": text}, which the app shows. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Becomes the HTTP status of the reply: 401 for a missing session, 400 for rejected input,
         * 404 for unknown items or paths.
         */
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // The body is read before the lock is taken, so only routing and the state changes run
            // one request at a time.
            String body = read(ex.getRequestBody());
            synchronized (this) {
                // The query string and the form body are decoded the same way but kept apart. The
                // weather route reads the query, every other handler reads the body, and the
                // session token comes from the authToken header.
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), form(ex.getRequestURI().getRawQuery()), form(body),
                        ex.getRequestHeaders().getFirst("authToken"));
            }
        } catch (Fail f) {
            // Only Fail carries a chosen status. Any other runtime exception, such as a missing
            // field or a bad number in the state, becomes 500 with the exception text. Checked
            // IOExceptions from reading or writing are not caught here and leave handle.
            reply = json(f.status, message(f.getMessage()));
        } catch (RuntimeException e) {
            reply = json(500, message("Errore del server: " + e));
        }
        // Boolean.getBoolean is true only when the system property standin.log equals "true",
        // ignoring case.
        if (Boolean.getBoolean("standin.log")) System.out.println("   server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // For HttpExchange a length of -1 means no response body, while 0 would mean chunked
        // encoding, so an empty body must map to -1.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        // Closing the stream ends the exchange. Writing an empty array is harmless when no body
        // was announced.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads to the end of the stream into memory. The text is then decoded as UTF-8, whatever
        // charset the request declares.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parses URL-encoded "k=v&k=v" text: "a=x+y&b&&a=z" gives {a:"z", b:""}. Pieces without "="
     * get an empty value, empty pieces are skipped, and a repeated key keeps its last value. Null
     * input (no query string) gives an empty map.
     */
    private static Map<String, String> form(String body) {
        // Insertion order is kept, so the forms stored whole (devices, surveys, registrations)
        // keep the app's field order in the state.
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this only turns the checked
                // exception into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private Reply json(int status, JsonElement element) {
        String text = GSON.toJson(element).replace("[basepath]", baseUrl());
        return new Reply(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement element) {
        return json(200, element);
    }

    /**
     * The shape of both the error answers and some plain confirmations, such as "Dispositivo
     * registrato".
     */
    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String method, String rawPath, Map<String, String> query, Map<String, String> p, String token) {
        // Empty pieces are dropped, so "/news/list/1/10", "/news/list/1/10/" and
        // "//news//list/1/10" give the same four segments. Segments are not URL-decoded.
        List<String> seg = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(s);
        String head = seg.isEmpty() ? "" : seg.get(0);
        String second = seg.size() > 1 ? seg.get(1) : "";
        boolean post = method.equals("POST");

        // calls made without a session
        if (method.equals("GET") && (head.equals("images") || head.equals("site"))) {
            // Images need no session. The key is the raw path without its leading slash, which is
            // how upload stores it, so a picture uploaded for a character is served at the path
            // follower() builds for it.
            byte[] bytes = uploads.get(rawPath.substring(1));
            if (bytes != null) return new Reply(200, "image/jpeg", bytes);
            // Otherwise, a path whose end matches any string in the state, such as a herald file
            // name, gets the built-in PNG. Uploads answer image/jpeg whatever their bytes are.
            if (names(state, rawPath)) return new Reply(200, "image/png", PNG);
            throw new Fail(404, "Immagine non trovata: " + rawPath);
        }
        // Accepts any method. A missing place becomes "" and so usually gets a 404.
        if (head.equals("weather") && second.equals("forecast")) return weather(query.getOrDefault("place", ""));
        // These three answer only POST. The same paths with another method fall through to the
        // session check below, and so get 401 without a valid token.
        if (head.equals("login") && post) return login(p);
        if (head.equals("recover") && post) return recover(p);
        if (head.equals("users") && second.equals("register") && post) return register(p);

        // From here on every route needs a token the state knows, so without one even an unknown
        // path gets 401 rather than 404.
        JsonObject user = session(token);
        switch (head) {
            case "baseinfo":
                // For baseinfo and loader, any method and any further segments give the same
                // answer.
                return ok(baseInfo(user));
            case "loader":
                return ok(loader(user));
            case "users":
                if (second.equals("image") && post) return userImage(user, p);
                if (second.isEmpty() && post) return profile(user, p);
                break;
            case "devices":
                if (post) {
                    // The whole form is stored as strings, plus the user's code. Each POST appends
                    // another entry, even for the same device.
                    JsonObject device = GSON.toJsonTree(p).getAsJsonObject();
                    device.addProperty("Cod_BV", num(user, "Cod_BV"));
                    arr("devices").add(device);
                    return ok(message("Dispositivo registrato"));
                }
                break;
            case "survey":
                if (method.equals("PUT")) return survey(user, p);
                break;
            case "settings":
                if (post) return settings(user, p);
                break;
            case "characters":
                return characters(method, seg, user, p);
            case "skills":
                if (second.equals("add") && post) return buySkill(user, p);
                // Path skills/CHARACTER/AREA. own rejects another user's character before the list
                // is built.
                if (seg.size() == 3) return skills(own(user, id(seg.get(1))), id(seg.get(2)));
                break;
            case "powerups":
                if (second.equals("add") && post) return buyPowerup(user, p);
                if (second.equals("list") && seg.size() == 3) return ok(powerups(own(user, id(seg.get(2)))));
                break;
            case "tokens":
                if (second.equals("redeem") && post) return redeem(user, p);
                break;
            case "news":
            case "events":
                String key = head, idKey = head.equals("news") ? "Cod_news" : "Cod_live";
                // news and events share these routes and differ only in the id field.
                // list/PAGE/SIZE pages the whole array; a single numeric segment finds one item or
                // gives 404.
                if (second.equals("list") && seg.size() == 4) return ok(page(arr(key), seg));
                if (seg.size() == 2) return ok(find(key, idKey, id(second)));
                break;
            case "rumors":
                // Rumors are answered as copies carrying this user's isReaded flag; the state's
                // rumors are not changed.
                if (second.equals("list") && seg.size() == 4) return ok(page(withRead(user, "rumors", "Cod_rumor", "readRumors"), seg));
                if (seg.size() >= 2) { // .../ID/1: the rumor, which is then read
                    // The rumor is marked read before the copy is built, so the one returned
                    // already has isReaded true. Any path of two or more segments other than the
                    // list form lands here, so its second segment must be a number or the answer
                    // is 400.
                    markRead(user, "readRumors", id(second));
                    for (JsonElement r : withRead(user, "rumors", "Cod_rumor", "readRumors"))
                        if (num(r.getAsJsonObject(), "Cod_rumor") == id(second)) return ok(r);
                    throw new Fail(404, "Diceria non trovata: " + second);
                }
                break;
            case "summaries":
                // The list branch checks no method, so a POST with four segments also lists. Only
                // the two-segment POST marks a summary read, by the codLive form field.
                if (second.equals("list") && seg.size() == 4) return list(withRead(user, "summaries", "Cod_live", "readSummaries"), seg);
                if (second.equals("list") && post) {
                    markRead(user, "readSummaries", id(p.get("codLive")));
                    return ok(message("Riepilogo letto"));
                }
                break;
            case "messages":
                // messages/RECIPIENT/PAGE/SIZE. The recipient is the path segment, compared as
                // text with each message's Destinatario, not the session user.
                if (seg.size() == 4) return list(mine("messages", seg.get(1)), seg);
                if (seg.size() == 1 && post) {
                    // Finds the message by Progressivo among all messages. find returns the
                    // state's own object, so the flag is stored, not set on a copy.
                    find("messages", "Progressivo", id(p.get("codMsg"))).addProperty("isReaded", true);
                    return ok(message("Messaggio letto"));
                }
                break;
            case "notifications":
                // notifications/RECIPIENT plus three more segments answers the unread count; the
                // segments after the recipient are not read. Each notification needs a boolean
                // isReaded, or the answer is 500.
                if (seg.size() == 5) {
                    int unread = 0;
                    for (JsonElement n : mine("notifications", seg.get(1))) if (!n.getAsJsonObject().get("isReaded").getAsBoolean()) unread++;
                    JsonObject count = new JsonObject();
                    count.addProperty("countUnreaded", unread);
                    return ok(count);
                }
                if (seg.size() == 4) return list(mine("notifications", seg.get(1)), seg);
                // notifications/RECIPIENT marks every notification of that recipient read. mine
                // holds the state's own objects, so the change is kept.
                if (seg.size() == 2 && post) {
                    for (JsonElement n : mine("notifications", seg.get(1))) n.getAsJsonObject().addProperty("isReaded", true);
                    return ok(message("Notifiche lette"));
                }
                break;
            case "parties":
                return parties(method, seg, user, p);
            default:
        }
        // Reached by every case that breaks out of the switch and by unknown first segments.
        throw new Fail(404, "Risorsa non trovata: " + method + " " + rawPath);
    }

    // ---------------------------------------------------------------- account

    private Reply login(Map<String, String> p) {
        // parse, unlike id, turns a bad code into -1, so a non-numeric user code ends in the same
        // 401 as a wrong password.
        JsonObject user = findOrNull("users", "Cod_BV", parse(p.get("codBV")));
        String password;
        try { // the app sends the password in Base64
            // The stored password is compared with this decoded text. Invalid Base64 leaves null,
            // which never equals it.
            password = new String(Base64.getDecoder().decode(p.getOrDefault("password", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        if (user == null || !str(user, "password").equals(password)) throw new Fail(401, "Codice utente o password errati");
        JsonObject o = new JsonObject();
        // Each success issues a fresh token; the user's earlier tokens stay valid.
        o.addProperty("token", newToken(user));
        return ok(o);
    }

    private Reply recover(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        for (JsonElement u : arr("users")) {
            // Matches the trimmed email ignoring case, and the first matching user wins. The
            // request is logged under recoveries with the local date and time.
            if (str(u.getAsJsonObject(), "Mail").equalsIgnoreCase(email)) {
                JsonObject r = new JsonObject();
                r.addProperty("email", email);
                r.addProperty("date", today("yyyy-MM-dd HH:mm"));
                arr("recoveries").add(r);
                // the app strips the quotes of this JSON string and shows it
                return ok(new JsonPrimitive("Ti abbiamo inviato una e-mail all'indirizzo " + email + " con le istruzioni per scegliere una nuova password."));
            }
        }
        // No match gives 400, with the address echoed back.
        throw new Fail(400, "Nessun utente è registrato con l'indirizzo " + email + ".");
    }

    private Reply register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        // The duplicate check ignores case, like recover.
        for (JsonElement u : arr("users"))
            if (str(u.getAsJsonObject(), "Mail").equalsIgnoreCase(email)) throw new Fail(400, "L'indirizzo " + email + " è già registrato.");
        // Codes continue from the highest present: users 1, 2 and 7 give 8, and an empty list
        // gives 1.
        int code = maxOf("users", "Cod_BV") + 1;
        String name = p.getOrDefault("name", ""), surname = p.getOrDefault("surname", "");
        JsonObject u = new JsonObject();
        u.addProperty("Cod_BV", code);
        // Stored exactly as received, while login compares the stored value with the
        // Base64-decoded password it is sent.
        u.addProperty("password", p.getOrDefault("password", ""));
        u.addProperty("Nome", name);
        u.addProperty("Cognome", surname);
        // Name and surname are upper-cased, then non-letters and vowels are removed and X is
        // appended: "Luca" and "Neri" give "LUCANERI", then "LCNR", then "LCNRX". Letters outside
        // A-Z, accented ones included, are dropped.
        u.addProperty("Alphacode", (name + surname).toUpperCase(Locale.ROOT).replaceAll("[^A-Z]|[AEIOU]", "") + "X");
        u.addProperty("Mail", email);
        u.addProperty("Data_isc", today("yyyy-MM-dd"));
        u.addProperty("Citta", p.getOrDefault("city", ""));
        u.addProperty("Provincia", p.getOrDefault("province", ""));
        String[] birth = p.getOrDefault("birthDate", "").split("-"); // dd-MM-yyyy as typed, kept as yyyy-MM-dd
        // "05-03-1990" gives "1990-03-05". Any input without exactly three dash-separated parts
        // stores "".
        u.addProperty("Nascita", birth.length == 3 ? birth[2] + "-" + birth[1] + "-" + birth[0] : "");
        u.addProperty("Assicurazione", "N");
        u.addProperty("UltEvento", "0");
        u.addProperty("lastPlay", "");
        u.addProperty("Questionario", "N");
        u.addProperty("Abilitato", "S");
        u.addProperty("Contatore", "0");
        u.addProperty("isStaff", false);
        u.addProperty("Immagine", "");
        u.addProperty("updatesSeen", false);
        JsonObject settings = new JsonObject();
        // A new user starts with every setting in the list set to "1", staff-only ones included.
        for (JsonElement s : arr("settingsList")) settings.addProperty(str(s.getAsJsonObject(), "Cod_set"), "1");
        u.add("settings", settings);
        // The raw form is kept beside the fields and can be inspected through state().
        u.add("registration", GSON.toJsonTree(p));
        arr("users").add(u);
        JsonObject o = new JsonObject();
        o.addProperty("token", newToken(u));
        // The code goes back as a string next to the token. The token works at once, like one from
        // login.
        o.addProperty("codBV", String.valueOf(code));
        return ok(o);
    }

    private Reply profile(JsonObject user, Map<String, String> p) {
        // Empty fields leave the stored value unchanged, and the answer's password flag tells
        // whether the password changed. The email is not checked against other users here.
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        if (!email.isEmpty()) user.addProperty("Mail", email);
        if (!password.isEmpty()) user.addProperty("password", password);
        JsonObject o = new JsonObject();
        o.addProperty("password", !password.isEmpty());
        return ok(o);
    }

    private Reply userImage(JsonObject user, Map<String, String> p) {
        // One fixed name per user, so each new picture replaces the previous bytes under the same
        // path.
        String file = "user_" + num(user, "Cod_BV") + ".jpg";
        upload(user, file, p.get("image"));
        user.addProperty("Immagine", file);
        return ok(baseInfo(user));
    }

    private Reply survey(JsonObject user, Map<String, String> p) {
        // The whole form is stored with the user's code. Questionario becomes "N" and fresh base
        // info is returned.
        JsonObject s = GSON.toJsonTree(p).getAsJsonObject();
        s.addProperty("Cod_BV", num(user, "Cod_BV"));
        arr("surveys").add(s);
        user.addProperty("Questionario", "N");
        return ok(baseInfo(user));
    }

    private Reply settings(JsonObject user, Map<String, String> p) {
        JsonObject values = user.getAsJsonObject("settings");
        // The value defaults to "0". With setAll "true" it goes to every setting the user can see;
        // otherwise it goes to the one named by codSet ("" if absent). The answer is the user's
        // full settings list.
        String value = p.getOrDefault("state", "0");
        if ("true".equals(p.get("setAll"))) {
            for (JsonElement s : settingsOf(user)) values.addProperty(str(s.getAsJsonObject(), "Cod_set"), value);
        } else {
            values.addProperty(p.getOrDefault("codSet", ""), value);
        }
        return ok(settingsOf(user));
    }

    private JsonArray settingsOf(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("settingsList")) {
            // Works on copies, so the per-user Valore never lands in the shared settingsList.
            // Staff-only entries are hidden from other users, and a setting the user has no value
            // for reads "0". Each entry and the user need a boolean isStaff.
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (s.get("isStaff").getAsBoolean() && !user.get("isStaff").getAsBoolean()) continue;
            JsonElement v = user.getAsJsonObject("settings").get(str(s, "Cod_set"));
            s.addProperty("Valore", v == null ? "0" : v.getAsString());
            out.add(s);
        }
        return out;
    }

    private JsonObject baseInfo(JsonObject user) {
        JsonObject o = new JsonObject();
        // Copies a fixed set of user fields, then adds one summary per character carrying the
        // owner's Alphacode.
        for (String k : new String[]{"Cod_BV", "Nome", "Cognome", "Alphacode", "Mail", "Data_isc", "Citta", "Provincia", "Nascita",
                "Assicurazione", "UltEvento", "lastPlay", "Questionario", "Abilitato", "Contatore", "isStaff", "Immagine"})
            o.add(k, user.get(k));
        JsonArray list = new JsonArray();
        String main = "";
        for (JsonObject c : charactersOf(user)) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"Cod_PG", "Cod_BV", "Nome_PG", "Livello", "Abilitato", "Deceduto", "Iscritto", "Image"}) item.add(k, c.get(k));
            item.add("Alphacode", user.get("Alphacode"));
            list.add(item);
            // MainPG is the name of the character flagged isMain: the last one if several are, ""
            // if none. numChar is sent as a string.
            if (c.get("isMain").getAsBoolean()) main = str(c, "Nome_PG");
        }
        o.addProperty("MainPG", main);
        o.addProperty("numChar", String.valueOf(list.size()));
        o.add("characters", list);
        return o;
    }

    private JsonObject loader(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("settings", settingsOf(user));
        // These arrays are sent exactly as they are in the state.
        for (String k : new String[]{"params", "cults", "defects", "careers", "races", "factions", "schools"}) o.add(k, state.get(k));
        // the update notes come once for each user, then the list is empty
        o.add("updates", user.get("updatesSeen").getAsBoolean() ? new JsonArray() : state.get("updates"));
        // Set after the answer is built, so the first loader call still carries the notes.
        user.addProperty("updatesSeen", true);
        return o;
    }

    // ---------------------------------------------------------------- characters

    private Reply characters(String method, List<String> seg, JsonObject user, Map<String, String> p) {
        String second = seg.size() > 1 ? seg.get(1) : "";
        boolean post = method.equals("POST");
        // characters/list/X answers every character of the session user, keyed by Cod_PG; the last
        // segment is not read.
        if (second.equals("list") && seg.size() == 3) {
            JsonObject byCode = new JsonObject();
            for (JsonObject c : charactersOf(user)) byCode.add(str(c, "Cod_PG"), player(c));
            return ok(byCode);
        }
        if (second.equals("main") && seg.size() == 3 && post) {
            JsonObject c = own(user, id(seg.get(2)));
            // All the user's characters are cleared before the chosen one is set, so exactly one
            // is main afterwards.
            for (JsonObject other : charactersOf(user)) other.addProperty("isMain", false);
            c.addProperty("isMain", true);
            return ok(player(c));
        }
        if (second.equals("cult")) {
            if (post && seg.size() == 2) {
                JsonObject c = own(user, id(p.get("codPG")));
                // The cult must exist (404 otherwise); its name and code are copied onto the
                // character.
                JsonObject cult = find("cults", "Cod_culto", id(p.get("codCult")));
                c.add("Culto", cult.get("Nome"));
                c.add("Cod_culto", cult.get("Cod_culto"));
                return ok(player(c));
            }
            if (method.equals("DELETE") && seg.size() == 3) {
                JsonObject c = own(user, id(seg.get(2)));
                // Removal restores the values that create gives a new character.
                c.addProperty("Culto", "Nessuno");
                c.addProperty("Cod_culto", 1);
                return ok(player(c));
            }
        }
        if (second.equals("create") && post) return ok(player(create(user, p)));
        if ((second.equals("career") || second.equals("school")) && post) {
            JsonObject c = own(user, id(p.get("codPG")));
            String code = second.equals("career") ? p.get("codCareer") : p.get("codSchool");
            // Only checks that the career or school exists. The code is then stored under "career"
            // or "school", the fields that the skills route filters areas 3 and 1 by.
            find(second.equals("career") ? "careers" : "schools", second.equals("career") ? "Cod_carriera" : "Cod_scuola", id(code));
            c.addProperty(second, id(code));
            return ok(player(c));
        }
        if (seg.size() == 1 && post) { // new picture
            JsonObject c = own(user, id(p.get("codPG")));
            // The counter gives each upload a new file name, e.g. "pg_12_3.jpg", kept in uploads
            // under the owner's profile folder.
            String file = "pg_" + str(c, "Cod_PG") + "_" + (++counter) + ".jpg";
            upload(user, file, p.get("image"));
            c.addProperty("Image", file);
            return ok(player(c));
        }
        if (seg.size() == 2 && method.equals("GET")) return ok(player(own(user, id(second))));
        if (seg.size() == 2 && method.equals("DELETE")) {
            JsonObject c = own(user, id(second));
            JsonObject party = partyOf(c);
            // A party leader cannot be deleted. Anyone else is removed from the characters array,
            // and the answer names them.
            if (party != null && num(party, "leader") == num(c, "Cod_PG")) throw new Fail(400, "Il capo di un gruppo non può essere eliminato.");
            // JsonArray.remove drops the first element equal to c, which here is the object
            // itself.
            arr("characters").remove(c);
            return ok(message("Il personaggio " + str(c, "Nome_PG") + " è stato eliminato."));
        }
        throw new Fail(404, "Risorsa non trovata: " + method + " " + String.join("/", seg));
    }

    private JsonObject create(JsonObject user, Map<String, String> p) {
        // Race, defect and faction are looked up first, so an unknown one gives 404 before the
        // name is checked.
        JsonObject race = find("races", "Cod_razza", id(p.get("race")));
        JsonObject flaw = find("defects", "Cod_dif", id(p.get("defect")));
        JsonObject faction = find("factions", "Cod_fazione", id(p.get("faction")));
        boolean noble = "true".equals(p.get("leadership"));
        // Starting XP is race cost plus defect bonus, minus the race's nobility cost when noble:
        // 100 + 20 − 30 = 90. A result below 0 is refused; otherwise both PX_Tot and PX_Lib start
        // at it.
        int xp = num(race, "Costo") + num(flaw, "Bonus") - (noble ? num(race, "Nobilta") : 0);
        if (p.getOrDefault("name", "").trim().isEmpty()) throw new Fail(400, "Il nome del personaggio è obbligatorio.");
        if (xp < 0) throw new Fail(400, "I punti esperienza non bastano per questo personaggio.");
        JsonObject c = new JsonObject();
        // The next code after the highest, as in register.
        c.addProperty("Cod_PG", maxOf("characters", "Cod_PG") + 1);
        c.add("Cod_BV", user.get("Cod_BV"));
        c.addProperty("Nome_PG", p.get("name").trim());
        c.addProperty("Sesso", p.getOrDefault("gender", ""));
        c.add("Razza", race.get("Razza"));
        c.add("Fazione", faction.get("Nome"));
        c.addProperty("Culto", "Nessuno");
        c.addProperty("Cod_culto", 1);
        c.addProperty("Attesa", "0");
        c.addProperty("Nobile", noble ? "S" : "N");
        // The level as sent, kept as text, or "1".
        c.addProperty("Livello", p.containsKey("level") ? p.get("level") : "1");
        c.addProperty("PX_Tot", xp);
        c.addProperty("PX_Lib", xp);
        c.addProperty("Token", 0);
        c.addProperty("Abilitato", "S");
        c.addProperty("Deceduto", "N");
        c.addProperty("Iscritto", "N");
        c.addProperty("Image", "");
        c.addProperty("PNG", "N");
        c.addProperty("percProgress", 0);
        // Only a user's first character starts as main.
        c.addProperty("isMain", charactersOf(user).isEmpty());
        // 1 means no party: partyOf returns null for it, and the party routes require it before
        // joining or founding.
        c.addProperty("Cod_gruppo", 1);
        // A career given here is parsed but, unlike in the career route, not checked against the
        // careers list.
        c.addProperty("career", p.containsKey("career") ? id(p.get("career")) : 0);
        c.addProperty("school", 0);
        c.addProperty("guild", 0);
        c.addProperty("UltLive", "01-01-1970");
        c.addProperty("LastLive", false);
        c.addProperty("Assigned", false);
        c.addProperty("IsHeir", false);
        c.add("skills", new JsonArray());
        c.add("powerups", new JsonArray());
        arr("characters").add(c);
        return c;
    }

    /** A character as PlayerCharacter reads it. */
    private JsonObject player(JsonObject c) {
        // Works on a copy: the owned-code arrays are internal and removed, and the fields added
        // here never reach the state.
        JsonObject o = c.deepCopy();
        o.remove("skills");
        o.remove("powerups");
        JsonObject user = find("users", "Cod_BV", num(c, "Cod_BV"));
        o.add("Alphacode", user.get("Alphacode"));
        // If Cod_gruppo points at no party, partyOf gives null and the character is treated as
        // partyless.
        JsonObject party = partyOf(c);
        // a leader: a party's leader, or a noble without a party (who may found one)
        o.addProperty("isLeader", party != null ? num(party, "leader") == num(c, "Cod_PG") : str(c, "Nobile").equals("S"));
        if (party != null) o.add("Party", clan(party));
        // For each of GROUPS, lists every cluster of that group with the count of owned skills
        // whose Cluster matches. Owning skills 4 and 9 of cluster "Fuoco" gives Count 2 there. An
        // owned code missing from the skills list ends the request with 404.
        for (String group : GROUPS) {
            JsonArray clusters = new JsonArray();
            for (JsonElement e : arr("clusters")) {
                JsonObject cl = e.getAsJsonObject();
                if (!str(cl, "group").equals(group)) continue;
                int count = 0;
                for (JsonElement s : c.getAsJsonArray("skills"))
                    if (str(find("skills", "Cod_abi", s.getAsInt()), "Cluster").equals(str(cl, "Cluster"))) count++;
                JsonObject out = new JsonObject();
                out.add("Cluster", cl.get("Cluster"));
                out.add("Soglia", cl.get("Soglia"));
                out.add("Hexa", cl.get("Hexa"));
                out.addProperty("Count", count);
                clusters.add(out);
            }
            o.add(group, clusters);
        }
        JsonArray slots = new JsonArray();
        // Only owned power-ups with Slot true are listed, by name.
        for (JsonElement e : c.getAsJsonArray("powerups")) {
            JsonObject pw = find("powerups", "Cod_powup", e.getAsInt());
            if (pw.get("Slot").getAsBoolean()) {
                JsonObject named = new JsonObject();
                named.add("Nome", pw.get("Nome"));
                slots.add(named);
            }
        }
        o.add("powerSlots", slots);
        return o;
    }

    // ---------------------------------------------------------------- skills, power-ups, tokens

    private Reply skills(JsonObject c, int area) {
        if (area == 1 && num(c, "school") == 0) return ok(new JsonPrimitive(false)); // no school yet: the app offers the choice
        JsonArray out = new JsonArray();
        // Area 5 is empty for characters that are not noble.
        if (area == 5 && !str(c, "Nobile").equals("S")) return ok(out);
        for (JsonElement e : arr("skills")) {
            JsonObject s = e.getAsJsonObject();
            // Areas 1, 3 and 4 keep only the skills of the character's school, career or guild;
            // other areas list all their skills.
            if (num(s, "area") != area) continue;
            if (area == 1 && num(s, "school") != num(c, "school")) continue;
            if (area == 3 && num(s, "career") != num(c, "career")) continue;
            if (area == 4 && num(s, "guild") != num(c, "guild")) continue;
            JsonObject o = s.deepCopy();
            // Internal fields are stripped from the copy only. unlocked below still reads requires
            // from the original.
            for (String k : new String[]{"area", "school", "career", "guild", "requires"}) o.remove(k);
            o.addProperty("Area", AREAS[area]);
            String hex = "0";
            // Hexa comes from the cluster with the same name (the last one if several match), or
            // "0".
            for (JsonElement cl : arr("clusters"))
                if (str(cl.getAsJsonObject(), "Cluster").equals(str(s, "Cluster"))) hex = str(cl.getAsJsonObject(), "Hexa");
            o.addProperty("Hexa", hex);
            o.addProperty("Acquistata", has(c, "skills", num(s, "Cod_abi")));
            // Stato is "S" when every required skill is owned.
            o.addProperty("Stato", unlocked(c, "skills", s) ? "S" : "N");
            out.add(o);
        }
        return ok(out);
    }

    private Reply buySkill(JsonObject user, Map<String, String> p) {
        JsonObject c = own(user, id(p.get("codPG")));
        JsonObject s = find("skills", "Cod_abi", id(p.get("codAbi")));
        // A skill of any area can be bought here; the area filters only shape the lists.
        spend(c, "skills", s, "Cod_abi");
        return ok(player(c));
    }

    private JsonArray powerups(JsonObject c) {
        JsonArray out = new JsonArray();
        // Every power-up is listed, with no area filter; only Acquistato and Stato depend on the
        // character.
        for (JsonElement e : arr("powerups")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("requires");
            o.addProperty("Acquistato", has(c, "powerups", num(o, "Cod_powup")));
            o.addProperty("Stato", unlocked(c, "powerups", e.getAsJsonObject()) ? "S" : "N");
            out.add(o);
        }
        return out;
    }

    private Reply buyPowerup(JsonObject user, Map<String, String> p) {
        JsonObject c = own(user, id(p.get("codPG")));
        JsonObject pw = find("powerups", "Cod_powup", id(p.get("codPowup")));
        // PowerThreshold comes from params, or "0" if absent, which lets any main character buy.
        int threshold = id(param("PowerThreshold"));
        // Allowed for the main character at or above the threshold, or for any character with PNG
        // "S". With threshold 5, a main character at level 4 is refused and one at level 5 passes.
        // A non-numeric Livello gives 400.
        if (!(c.get("isMain").getAsBoolean() && id(str(c, "Livello")) >= threshold) && !str(c, "PNG").equals("S"))
            throw new Fail(400, "I potenziamenti si acquistano solo col personaggio principale dal livello " + threshold + ".");
        spend(c, "powerups", pw, "Cod_powup");
        return ok(player(c));
    }

    /** A purchase: item unlocked, not owned yet, free XP enough; the XP is spent and the item marked owned. */
    private void spend(JsonObject c, String owned, JsonObject item, String idKey) {
        // The checks run in this order, so a deceased character gets that reason even when it also
        // lacks XP. Only PX_Lib falls: 90 free XP and cost 40 leave 50, with PX_Tot unchanged.
        if (str(c, "Deceduto").equals("S")) throw new Fail(400, "Il personaggio è deceduto.");
        if (has(c, owned, num(item, idKey))) throw new Fail(400, "Hai già acquistato " + str(item, "Nome") + ".");
        if (!unlocked(c, owned, item)) throw new Fail(400, "Mancano i requisiti per " + str(item, "Nome") + ".");
        int cost = num(item, "Costo");
        if (num(c, "PX_Lib") < cost) throw new Fail(400, "Punti esperienza insufficienti per " + str(item, "Nome") + ".");
        c.addProperty("PX_Lib", num(c, "PX_Lib") - cost);
        c.getAsJsonArray(owned).add(num(item, idKey));
    }

    private boolean unlocked(JsonObject c, String owned, JsonObject item) {
        // Requirements are codes of the same kind as the item: skills need skills, power-ups need
        // power-ups. An empty list unlocks the item; each item needs a requires array.
        for (JsonElement r : item.getAsJsonArray("requires")) if (!has(c, owned, r.getAsInt())) return false;
        return true;
    }

    private static boolean has(JsonObject c, String owned, int code) {
        for (JsonElement e : c.getAsJsonArray(owned)) if (e.getAsInt() == code) return true;
        return false;
    }

    private Reply redeem(JsonObject user, Map<String, String> p) {
        JsonObject c = own(user, id(p.get("codPG")));
        for (JsonElement e : arr("redeemCodes")) {
            JsonObject code = e.getAsJsonObject();
            // The first unused entry whose code equals the trimmed input, compared
            // case-sensitively, is consumed. It is marked used and tied to the character, and the
            // character's Token grows by one.
            if (str(code, "code").equals(p.getOrDefault("redeemCode", "").trim()) && !code.get("used").getAsBoolean()) {
                code.addProperty("used", true);
                code.add("Cod_PG", c.get("Cod_PG"));
                c.addProperty("Token", num(c, "Token") + 1);
                return ok(player(c));
            }
        }
        throw new Fail(400, "Codice non valido o già utilizzato.");
    }

    // ---------------------------------------------------------------- parties

    private Reply parties(String method, List<String> seg, JsonObject user, Map<String, String> p) {
        String second = seg.size() > 1 ? seg.get(1) : "";
        boolean post = method.equals("POST");
        if (second.equals("list") && seg.size() == 3) {
            // parties/list/CHARACTER only checks that the character is the user's, then lists
            // every party.
            own(user, id(seg.get(2)));
            JsonArray out = new JsonArray();
            for (JsonElement e : arr("parties")) out.add(clan(e.getAsJsonObject()));
            return ok(out);
        }
        if (second.equals("followers") && seg.size() == 3) return ok(followers(find("parties", "Cod_gruppo", id(seg.get(2)))));
        if (second.equals("set") && post) { // a request to join
            JsonObject c = own(user, id(p.get("codPG")));
            JsonObject party = find("parties", "Cod_gruppo", id(p.get("codParty")));
            // Only a character in no party (Cod_gruppo 1) may ask. Attesa holds one party code, so
            // a new request replaces a pending one.
            if (num(c, "Cod_gruppo") != 1) throw new Fail(400, "Il personaggio fa già parte di un gruppo.");
            c.addProperty("Attesa", str(party, "Cod_gruppo"));
            return ok(player(c));
        }
        if (second.equals("create") && post) {
            JsonObject c = own(user, id(p.get("codPG")));
            if (num(c, "Cod_gruppo") != 1) throw new Fail(400, "Il personaggio fa già parte di un gruppo.");
            JsonObject party = new JsonObject();
            // As for users, the new code follows the highest one. The founder leaves Attesa, joins
            // as leader and becomes noble.
            int code = maxOf("parties", "Cod_gruppo") + 1;
            party.addProperty("Cod_gruppo", code);
            party.addProperty("Nome", p.getOrDefault("partyName", ""));
            party.add("leader", c.get("Cod_PG"));
            party.addProperty("Araldica", "");
            party.addProperty("Heraldry", "heralds/nuovo.png");
            party.addProperty("AssegnaPX", false);
            party.addProperty("Rendita", "0 monete");
            // pxBonus is what givepx adds to a follower's XP.
            party.addProperty("pxBonus", 50);
            party.addProperty("LastFollowers", 0);
            party.addProperty("Descrizione", p.getOrDefault("partyDesc", ""));
            party.addProperty("Background", p.getOrDefault("partyBackground", ""));
            party.add("claims", new JsonArray());
            arr("parties").add(party);
            c.addProperty("Cod_gruppo", code);
            c.addProperty("Attesa", "0");
            c.addProperty("Nobile", "S");
            return ok(player(c));
        }
        // GET parties/ID. A non-numeric second segment such as "followers" gives 400 here.
        if (seg.size() == 2 && !post && !second.equals("list")) return ok(clan(find("parties", "Cod_gruppo", id(second))));
        if (post && seg.size() == 2) { // the leader's actions on one follower; the answer is the new follower list
            JsonObject party = find("parties", "Cod_gruppo", id(p.get("codParty")));
            JsonObject leader = find("characters", "Cod_PG", num(party, "leader"));
            // The acting user must own the party's leader; the follower may belong to anyone.
            if (num(leader, "Cod_BV") != num(user, "Cod_BV")) throw new Fail(400, "Solo il capogruppo può gestire i seguaci.");
            JsonObject f = find("characters", "Cod_PG", id(p.get("codPG")));
            // waiting means the character asked to join this party; member means the character is
            // in it, the leader included.
            boolean waiting = str(f, "Attesa").equals(str(party, "Cod_gruppo"));
            boolean member = num(f, "Cod_gruppo") == num(party, "Cod_gruppo");
            switch (second) {
                case "admit":
                case "reject":
                    // Both actions clear the request; only admit moves the character in.
                    if (!waiting) throw new Fail(400, str(f, "Nome_PG") + " non ha chiesto di entrare nel gruppo.");
                    f.addProperty("Attesa", "0");
                    if (second.equals("admit")) f.add("Cod_gruppo", party.get("Cod_gruppo"));
                    break;
                case "givepx":
                    // Once per member: Assigned blocks a second bonus until exclude clears it. The
                    // bonus goes to both XP totals.
                    if (!member || f.get("Assigned").getAsBoolean()) throw new Fail(400, "Bonus non assegnabile a " + str(f, "Nome_PG") + ".");
                    f.addProperty("Assigned", true);
                    f.addProperty("PX_Tot", num(f, "PX_Tot") + num(party, "pxBonus"));
                    f.addProperty("PX_Lib", num(f, "PX_Lib") + num(party, "pxBonus"));
                    break;
                case "setheir":
                    if (!member) throw new Fail(400, str(f, "Nome_PG") + " non fa parte del gruppo.");
                    f.addProperty("IsHeir", true);
                    break;
                case "exclude":
                    if (!member) throw new Fail(400, str(f, "Nome_PG") + " non fa parte del gruppo.");
                    // The claim text is kept on the party. The character returns to no party with
                    // its flags cleared.
                    JsonObject claim = new JsonObject();
                    claim.add("Cod_PG", f.get("Cod_PG"));
                    claim.addProperty("claim", p.getOrDefault("claim", ""));
                    party.getAsJsonArray("claims").add(claim);
                    f.addProperty("Cod_gruppo", 1);
                    f.addProperty("IsHeir", false);
                    f.addProperty("Assigned", false);
                    break;
                default:
                    throw new Fail(404, "Azione sconosciuta: " + second);
            }
            return ok(followers(party));
        }
        throw new Fail(404, "Risorsa non trovata: " + method + " " + String.join("/", seg));
    }

    private JsonObject partyOf(JsonObject c) {
        // Gives null both for 1 and for a code that matches no party.
        return num(c, "Cod_gruppo") == 1 ? null : findOrNull("parties", "Cod_gruppo", num(c, "Cod_gruppo"));
    }

    /** Waiting characters, then the members (the leader excluded). */
    private List<JsonObject> members(JsonObject party, boolean waiting) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("characters")) {
            JsonObject c = e.getAsJsonObject();
            // A request is matched as text, since Attesa is a string; membership is matched as a
            // number. Results follow the characters array order, and members never include the
            // leader.
            if (waiting ? str(c, "Attesa").equals(str(party, "Cod_gruppo"))
                    : num(c, "Cod_gruppo") == num(party, "Cod_gruppo") && num(c, "Cod_PG") != num(party, "leader")) out.add(c);
        }
        return out;
    }

    private JsonArray followers(JsonObject party) {
        JsonArray out = new JsonArray();
        for (JsonObject c : members(party, true)) out.add(follower(c, true));
        for (JsonObject c : members(party, false)) out.add(follower(c, false));
        return out;
    }

    private JsonObject follower(JsonObject c, boolean waiting) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Cod_PG", "Nome_PG", "Razza", "UltLive", "LastLive", "Assigned", "IsHeir"}) o.add(k, c.get(k));
        JsonObject user = find("users", "Cod_BV", num(c, "Cod_BV"));
        // Uses [basepath] for json() to fill in. With no picture it names "pg_CODE.png" in the
        // owner's folder, e.g. "[basepath]images/profiles/LCNRX.8/pg_12.png".
        o.addProperty("Image", "[basepath]images/profiles/" + str(user, "Alphacode") + "." + str(user, "Cod_BV") + "/"
                + (str(c, "Image").isEmpty() ? "pg_" + str(c, "Cod_PG") + ".png" : str(c, "Image")));
        o.addProperty("IsWaiting", waiting);
        return o;
    }

    /** A party as Clan reads it. */
    private JsonObject clan(JsonObject party) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Cod_gruppo", "Nome", "Araldica", "AssegnaPX", "Rendita", "Descrizione", "Background", "LastFollowers", "Heraldry"})
            o.add(k, party.get(k));
        // The leader must still be in characters, or the request ends with 404.
        o.add("NomeCapo", find("characters", "Cod_PG", num(party, "leader")).get("Nome_PG"));
        List<String> requests = new ArrayList<>();
        for (JsonObject c : members(party, true)) requests.add(str(c, "Cod_PG"));
        // Pending codes are joined with commas, e.g. "12,15", or "" when there are none.
        o.addProperty("Richieste", String.join(",", requests));
        JsonArray assigned = new JsonArray(), heirs = new JsonArray();
        List<JsonObject> members = members(party, false);
        for (JsonObject c : members) {
            if (c.get("Assigned").getAsBoolean()) assigned.add(follower(c, false));
            if (c.get("IsHeir").getAsBoolean()) heirs.add(follower(c, false));
        }
        // Seguaci counts the members without the leader.
        o.addProperty("Seguaci", members.size());
        o.add("Assegnamenti", assigned);
        o.add("Successori", heirs);
        return o;
    }

    // ---------------------------------------------------------------- weather

    /** The forecast of a place for the weather client stand-in (stubs/libs/weather/...): its days from today on. */
    private Reply weather(String place) {
        // The place must be a key of weather.places in the state. Its entries keep their own
        // fields; only the dates are rewritten.
        JsonElement days = state.getAsJsonObject("weather").getAsJsonObject("places").get(place);
        if (days == null) throw new Fail(404, "Nessuna previsione per " + place);
        JsonArray forecasts = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < days.getAsJsonArray().size(); i++) {
            JsonObject f = days.getAsJsonArray().get(i).getAsJsonObject().deepCopy();
            // Day i is today plus i days, written with English month abbreviations (Locale.US):
            // three entries give today, tomorrow and the day after. The default time zone decides
            // the day.
            f.addProperty("date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(now + i * 86400000L)));
            forecasts.add(f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("place", place);
        o.add("forecasts", forecasts);
        return ok(o);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject session(String token) {
        // tokens maps each token to a Cod_BV. A missing header, an unknown token or a token whose
        // user is gone all give 401.
        JsonElement code = token == null ? null : state.getAsJsonObject("tokens").get(token);
        JsonObject user = code == null ? null : findOrNull("users", "Cod_BV", code.getAsInt());
        if (user == null) throw new Fail(401, "Sessione scaduta: accedi di nuovo.");
        return user;
    }

    private String newToken(JsonObject user) {
        // The counter makes each token distinct; the nanoTime hex only varies the text. Tokens are
        // never removed.
        String token = "tok-" + num(user, "Cod_BV") + "-" + (++counter) + "-" + Long.toHexString(System.nanoTime());
        state.getAsJsonObject("tokens").addProperty(token, num(user, "Cod_BV"));
        return token;
    }

    private List<JsonObject> charactersOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("characters"))
            if (num(e.getAsJsonObject(), "Cod_BV") == num(user, "Cod_BV")) out.add(e.getAsJsonObject());
        return out;
    }

    /** One of the session user's characters. */
    private JsonObject own(JsonObject user, int code) {
        // An unknown code gives 404 from find; another user's character gives 400.
        JsonObject c = find("characters", "Cod_PG", code);
        if (num(c, "Cod_BV") != num(user, "Cod_BV")) throw new Fail(400, "Il personaggio " + code + " non è tuo.");
        return c;
    }

    private void upload(JsonObject user, String file, String base64) {
        if (base64 == null || base64.isEmpty()) throw new Fail(400, "Immagine mancante.");
        // The MIME decoder ignores line breaks in the text. The key is the path the image route
        // looks up, under the user's Alphacode.Cod_BV folder.
        uploads.put("images/profiles/" + str(user, "Alphacode") + "." + str(user, "Cod_BV") + "/" + file, Base64.getMimeDecoder().decode(base64));
    }

    private String param(String name) {
        // The first row whose Parametro matches wins.
        for (JsonElement e : arr("params"))
            if (str(e.getAsJsonObject(), "Parametro").equals(name)) return str(e.getAsJsonObject(), "Valore");
        return "0";
    }

    private JsonArray mine(String key, String codBV) {
        JsonArray out = new JsonArray();
        // The elements themselves go into the result, so a caller that changes them changes the
        // state.
        for (JsonElement e : arr(key)) if (str(e.getAsJsonObject(), "Destinatario").equals(codBV)) out.add(e);
        return out;
    }

    private JsonArray withRead(JsonObject user, String key, String idKey, String readKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            // contains compares JSON values. The read list, which markRead fills with numbers,
            // therefore matches only ids stored as numbers.
            o.addProperty("isReaded", user.has(readKey) && user.getAsJsonArray(readKey).contains(o.get(idKey)));
            out.add(o);
        }
        return out;
    }

    private void markRead(JsonObject user, String readKey, int code) {
        if (!user.has(readKey)) user.add(readKey, new JsonArray());
        // Creates the list on first use and never stores a code twice.
        if (!user.getAsJsonArray(readKey).contains(new JsonPrimitive(code))) user.getAsJsonArray(readKey).add(code);
    }

    /** Items of .../PAGE/SIZE (pages from 1). */
    private static JsonArray page(JsonArray all, List<String> seg) {
        // Page 2 of size 10 covers indexes 10 to 19, clipped to the list, so 15 items give 5. Page
        // 0 or a size of 0 gives nothing.
        int page = id(seg.get(seg.size() - 2)), size = id(seg.get(seg.size() - 1));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    /** A page of a list whose reader takes an empty body as "none" (messages, notifications, summaries): so is an empty first page. */
    private Reply list(JsonArray all, List<String> seg) {
        JsonArray items = page(all, seg);
        // Only an empty first page becomes an empty body; an empty later page is "[]".
        if (items.size() == 0 && id(seg.get(seg.size() - 2)) == 1) return new Reply(200, "application/json; charset=UTF-8", new byte[0]);
        return ok(items);
    }

    /** Whether a string of the state names the path, as a whole or as its end ("torneo.png", "heralds/grifone.png"). */
    private static boolean names(JsonElement e, String path) {
        // Walks the whole state on every image that was not uploaded, and numbers and booleans
        // never match. "/images/heralds/grifone.png" matches "heralds/grifone.png" and
        // "grifone.png" but not "ifone.png", because the match must start after a slash.
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) if (names(entry.getValue(), path)) return true;
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (names(item, path)) return true;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            return !s.isEmpty() && path.endsWith("/" + s);
        }
        return false;
    }

    private JsonArray arr(String key) {
        // Gives null for an absent key, so every array a route touches must be in the data file.
        return state.getAsJsonArray(key);
    }

    private JsonObject find(String key, String idKey, int code) {
        JsonObject o = findOrNull(key, idKey, code);
        if (o == null) throw new Fail(404, "Elemento non trovato: " + key + " " + code);
        return o;
    }

    private JsonObject findOrNull(String key, String idKey, int code) {
        // The first match in array order wins; a missing id field counts as 0.
        for (JsonElement e : arr(key)) if (num(e.getAsJsonObject(), idKey) == code) return e.getAsJsonObject();
        return null;
    }

    private int maxOf(String key, String idKey) {
        int max = 0;
        // Gives 0 for an empty array, so the first code handed out is 1.
        for (JsonElement e : arr(key)) max = Math.max(max, num(e.getAsJsonObject(), idKey));
        return max;
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing or null gives 0; a numeric string such as "12" reads as 12.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Missing or null gives "", which the callers compare against.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Input is trimmed and bad input becomes a 400 Fail: id(" 7 ") is 7, and id("x") fails.
     */
    private static int id(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Codice non valido: " + s);
        }
    }

    /**
     * Unlike id, bad input gives -1 and the caller decides what that means.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String today(String pattern) {
        // Uses the Italian locale and the default time zone.
        return new SimpleDateFormat(pattern, Locale.ITALY).format(new Date());
    }
}
