/*
 * Part of the lite API replacement: stands in for the lite API server's endpoints that the app's
 * AccountService and AuthService (app.network.VpnApiClient) call. Answers in the JSON the app's
 * api/response classes read ({"status": "200" as a string, "data": ...}), keeps sessions,
 * subscriptions, registration statistics, banner actions and likes from its callers' input, and
 * reads its servers, address ranges, protocol order and banners from lite-api.json. No answer
 * makes a user paid: no purchase can be verified here.
 */
package stubs.liteapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LiteApi implements HttpHandler {

    static final String SESSION_HEADER = "x-ks-lite-session";
    static final String ORIGIN_COUNTRY_HEADER = "x-ks-lite-origin-country-code";

    private static final Pattern CONFIG = Pattern.compile("/api/vpn/config/(openvpn|ikev2)/regions/([^/]+)");
    private static final Pattern WISE2_CONFIG = Pattern.compile("/api/vpn/config/wise2/regions/([^/]+)/proto/([^/]*)");
    private static final Pattern BANNER_ACTION = Pattern.compile("/api/sales-banner/(-?\\d+)/action/(-?\\d+)");
    private static final Pattern BANNER_PAGE = Pattern.compile("/banners/(\\d+)\\.html");
    private static final Pattern FLAG = Pattern.compile("/flags/(country|large|city)/([A-Za-z0-9-]+)\\.png");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    /** A session, issued by a login, ends when the same device logs in again or after its time. */
    static final class Session {
        final String deviceUuid;
        final long issuedAt = System.currentTimeMillis();
        final String vpnLogin;
        final String vpnPassword;

        Session(String deviceUuid, String vpnLogin, String vpnPassword) {
            this.deviceUuid = deviceUuid;
            this.vpnLogin = vpnLogin;
            this.vpnPassword = vpnPassword;
        }

        boolean paid() {
            return false;
        }
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final TlsMaterial tls;
    private final long sessionTtlMillis;
    private String baseUrl;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokenByDevice = new ConcurrentHashMap<>();
    final Set<String> subscribers = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    final List<JsonObject> registrations = java.util.Collections.synchronizedList(new ArrayList<>());
    final Map<Integer, AtomicInteger> bannerViews = new ConcurrentHashMap<>();
    final Map<Integer, AtomicInteger> bannerClicks = new ConcurrentHashMap<>();
    final List<JsonObject> likes = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> wise2PublicKeys = new ConcurrentHashMap<>();

    LiteApi(JsonObject data, TlsMaterial tls, long sessionTtlMillis) {
        this.data = data;
        this.tls = tls;
        this.sessionTtlMillis = sessionTtlMillis;
    }

    static JsonObject loadData(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (HttpError e) {
            JsonObject body = new JsonObject();
            body.addProperty("status", String.valueOf(e.code));
            body.addProperty("message", e.getMessage());
            send(ex, e.code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "500");
            body.addProperty("message", String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException, HttpError {
        String path = ex.getRequestURI().getPath();
        Matcher m;

        // Pages and images the app loads through Glide and a WebView: no API headers.
        if ((m = FLAG.matcher(path)).matches()) {
            send(ex, 200, "image/png", flag(m.group(1), m.group(2)));
            return;
        }
        if ((m = BANNER_PAGE.matcher(path)).matches()) {
            send(ex, 200, "text/html; charset=utf-8", bannerPage(Integer.parseInt(m.group(1))).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.startsWith("/api/")) {
            throw new HttpError(404, "no such page: " + path);
        }

        switch (path) {
            case "/api/auth/login/free":
                ok(ex, login(form(ex), false));
                return;
            case "/api/auth/login/paid":
                ok(ex, login(form(ex), true));
                return;
            default:
                break;
        }

        Session session = session(ex);
        switch (path) {
            case "/api/vpn/account-status":
                ok(ex, accountStatus(ex));
                return;
            case "/api/vpn/servers":
                ok(ex, servers(session));
                return;
            case "/api/vpn/optimal-protocols":
                ok(ex, optimalProtocols(ex));
                return;
            case "/api/subscribe-us":
                ok(ex, subscribe(form(ex)));
                return;
            case "/api/registrationStatistic":
                ok(ex, registrationStatistic(session, jsonBody(ex)));
                return;
            case "/api/sales-banner":
                ok(ex, salesBanner(ex));
                return;
            case "/api/likes/show":
                ok(ex, likesShow(session));
                return;
            case "/api/likes/save":
                ok(ex, likesSave(ex, session, jsonBody(ex)));
                return;
            default:
                break;
        }
        if ((m = CONFIG.matcher(path)).matches()) {
            JsonObject server = configRegion(ex, session, m.group(2));
            ok(ex, "openvpn".equals(m.group(1)) ? openvpnConfig(session, server, openvpnProto(ex)) : ikev2Config(session, server));
            return;
        }
        if ((m = WISE2_CONFIG.matcher(path)).matches()) {
            ok(ex, wise2Config(session, configRegion(ex, session, m.group(1)), m.group(2)));
            return;
        }
        if ((m = BANNER_ACTION.matcher(path)).matches()) {
            ok(ex, bannerAction(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
            return;
        }
        throw new HttpError(404, "no such endpoint: " + path);
    }

    // ---- auth

    private JsonObject login(Map<String, String> form, boolean paidLogin) throws HttpError {
        String device = form.get("device_uuid");
        if (device == null || device.isEmpty()) {
            throw new HttpError(400, "device_uuid missing");
        }
        String receipt = form.get("receipt");
        if (paidLogin && (receipt == null || receipt.isEmpty())) {
            throw new HttpError(400, "receipt missing");
        }
        // Nothing here can verify a purchase: paid stays false.
        String token = hex(16);
        Session s = new Session(device, "lite_" + hex(6), hex(10));
        sessions.put(token, s);
        String old = tokenByDevice.put(device, token);
        if (old != null) {
            sessions.remove(old);
        }
        JsonObject d = new JsonObject();
        d.addProperty("session_token", token);
        d.addProperty("paid", s.paid());
        d.addProperty("streams_paid", s.paid());
        return d;
    }

    private Session session(HttpExchange ex) throws HttpError {
        String token = ex.getRequestHeaders().getFirst(SESSION_HEADER);
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            throw new HttpError(401, "unknown or stale session");
        }
        if (System.currentTimeMillis() - s.issuedAt > sessionTtlMillis) {
            sessions.remove(token);
            throw new HttpError(401, "session expired");
        }
        return s;
    }

    // ---- account status, servers, protocols

    private JsonObject accountStatus(HttpExchange ex) {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject place = geo(ex.getRemoteAddress().getAddress());
        JsonObject d = new JsonObject();
        d.addProperty("current_ip", ip);
        d.addProperty("country_code", place.get("country_code").getAsString());
        JsonObject location = new JsonObject();
        location.add("latitude", place.get("latitude"));
        location.add("longitude", place.get("longitude"));
        d.add("location", location);
        return d;
    }

    /** The first range of the geo table holding the address. */
    private JsonObject geo(InetAddress address) {
        byte[] a = address.getAddress();
        long ip = a.length == 4 ? (a[0] & 0xffL) << 24 | (a[1] & 0xff) << 16 | (a[2] & 0xff) << 8 | (a[3] & 0xff) : -1;
        // An IPv6 loopback counts as 127.0.0.1; other IPv6 addresses fall to the catch-all range.
        if (address.isLoopbackAddress()) {
            ip = 0x7f000001L;
        }
        JsonObject last = null;
        for (JsonElement e : data.getAsJsonArray("geo")) {
            JsonObject range = e.getAsJsonObject();
            String[] cidr = range.get("range").getAsString().split("/");
            String[] parts = cidr[0].split("\\.");
            long net = Long.parseLong(parts[0]) << 24 | Long.parseLong(parts[1]) << 16
                    | Long.parseLong(parts[2]) << 8 | Long.parseLong(parts[3]);
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
            last = range;
            if (ip >= 0 ? (ip & mask) == (net & mask) : bits == 0) {
                return range;
            }
        }
        return last;
    }

    private String originCountry(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst(ORIGIN_COUNTRY_HEADER);
        if (header != null && !header.isEmpty()) {
            return header.toUpperCase();
        }
        return geo(ex.getRemoteAddress().getAddress()).get("country_code").getAsString();
    }

    private JsonArray servers(Session session) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject();
            String cc = s.get("country_code").getAsString().toLowerCase();
            JsonObject out = new JsonObject();
            out.addProperty("name", s.get("name").getAsString());
            out.addProperty("description", s.get("description").getAsString());
            out.addProperty("domain", s.get("domain").getAsString());
            out.addProperty("country_full_name", s.get("country_full_name").getAsString());
            out.addProperty("country_code", s.get("country_code").getAsString());
            out.addProperty("is_paid", bool(s, "is_paid"));
            out.addProperty("is_streaming", bool(s, "is_streaming"));
            out.addProperty("is_torrent", bool(s, "is_torrent"));
            out.addProperty("available", available(s, session));
            JsonObject location = new JsonObject();
            location.add("latitude", s.get("latitude"));
            location.add("longitude", s.get("longitude"));
            out.add("location", location);
            JsonObject flag = new JsonObject();
            flag.addProperty("large", baseUrl + "flags/large/" + cc + ".png");
            flag.addProperty("city", baseUrl + "flags/city/" + s.get("domain").getAsString() + ".png");
            flag.addProperty("country", baseUrl + "flags/country/" + cc + ".png");
            out.add("flag", flag);
            JsonObject links = new JsonObject();
            JsonObject given = s.has("links") ? s.getAsJsonObject("links") : new JsonObject();
            links.addProperty("web", str(given, "web", ""));
            links.addProperty("Android", str(given, "Android", ""));
            out.add("links", links);
            list.add(out);
        }
        return list;
    }

    /** Out of service servers are unavailable to everyone, paid-only ones to unpaid sessions. */
    private static boolean available(JsonObject server, Session session) {
        return (!server.has("enabled") || server.get("enabled").getAsBoolean())
                && (!bool(server, "is_paid") || session.paid());
    }

    private JsonArray optimalProtocols(HttpExchange ex) {
        JsonObject table = data.getAsJsonObject("protocols");
        String country = originCountry(ex);
        JsonArray chosen = table.has(country) ? table.getAsJsonArray(country) : table.getAsJsonArray("default");
        List<JsonObject> sorted = new ArrayList<>();
        chosen.forEach(e -> sorted.add(e.getAsJsonObject()));
        sorted.sort((a, b) -> Integer.compare(a.get("priority").getAsInt(), b.get("priority").getAsInt()));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** The proto of the first openvpn entry in the caller's protocol order, else udp. */
    private String openvpnProto(HttpExchange ex) {
        for (JsonElement e : optimalProtocols(ex)) {
            if ("openvpn".equals(e.getAsJsonObject().get("protocol").getAsString())) {
                return e.getAsJsonObject().get("proto").getAsString();
            }
        }
        return "udp";
    }

    // ---- configs

    /**
     * A region is a server's domain, a country code naming that country's servers, or "default",
     * the optimal choice (a paid feature): the servers nearest to the caller's location first.
     */
    private JsonObject configRegion(HttpExchange ex, Session session, String region) throws HttpError {
        List<JsonObject> matches = new ArrayList<>();
        boolean optimal = "default".equals(region);
        if (optimal && !session.paid()) {
            throw new HttpError(424, "the optimal server needs a paid subscription");
        }
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (optimal || s.get("domain").getAsString().equalsIgnoreCase(region)
                    || s.get("country_code").getAsString().equalsIgnoreCase(region)) {
                matches.add(s);
            }
        }
        if (optimal) {
            JsonObject here = geo(ex.getRemoteAddress().getAddress());
            double lat = here.get("latitude").getAsDouble();
            double lon = here.get("longitude").getAsDouble();
            matches.sort((a, b) -> Double.compare(
                    Math.hypot(a.get("latitude").getAsDouble() - lat, a.get("longitude").getAsDouble() - lon),
                    Math.hypot(b.get("latitude").getAsDouble() - lat, b.get("longitude").getAsDouble() - lon)));
        }
        if (matches.isEmpty()) {
            throw new HttpError(404, "no such region: " + region);
        }
        for (JsonObject s : matches) {
            if (available(s, session)) {
                return s;
            }
        }
        for (JsonObject s : matches) {
            if (!s.has("enabled") || s.get("enabled").getAsBoolean()) {
                throw new HttpError(424, "region " + region + " needs a paid subscription");
            }
        }
        throw new HttpError(503, "region " + region + " is out of service");
    }

    private JsonArray hosts(JsonObject server) {
        return server.getAsJsonArray("nodes").deepCopy();
    }

    private JsonObject openvpnConfig(Session session, JsonObject server, String proto) {
        JsonObject c = new JsonObject();
        c.addProperty("protocol", "openvpn");
        c.addProperty("va_login", session.vpnLogin);
        c.addProperty("proto", proto);
        c.addProperty("cert", tls.clientCertPem);
        c.addProperty("ca", tls.caPem);
        c.addProperty("key", tls.clientKeyPem);
        c.addProperty("cipher", "AES-256-GCM");
        c.addProperty("tls-cipher", "TLS-ECDHE-RSA-WITH-AES-256-GCM-SHA384");
        c.addProperty("auth", "SHA256");
        c.addProperty("tls-version-min", "1.2");
        c.addProperty("ovpn_client_params", "client\ndev tun\nnobind\npersist-key\npersist-tun\n"
                + "remote-cert-tls server\nverb 3\nauth-user-pass\n");
        c.add("hosts", hosts(server));
        c.addProperty("hostname", server.get("domain").getAsString());
        c.add("ports", server.getAsJsonArray("ports").deepCopy());
        return c;
    }

    private JsonObject ikev2Config(Session session, JsonObject server) {
        String domain = server.get("domain").getAsString();
        JsonObject c = new JsonObject();
        c.addProperty("protocol", "ikev2");
        c.addProperty("va_login", session.vpnLogin);
        c.addProperty("password", session.vpnPassword);
        c.addProperty("hostname", domain);
        c.addProperty("key", tls.clientKeyPem);
        c.addProperty("cert", tls.clientCertPem);
        c.addProperty("ca", tls.caPem);
        c.addProperty("localid", session.vpnLogin);
        c.addProperty("remoteid", domain);
        c.add("hosts", hosts(server));
        return c;
    }

    private JsonObject wise2Config(Session session, JsonObject server, String proto) throws HttpError {
        if (proto.isEmpty()) {
            proto = "udp";
        }
        JsonObject c = openvpnConfig(session, server, proto);
        c.addProperty("protocol", "wise2");
        c.addProperty("mssfix", proto.equals("udp"));
        c.addProperty("tun-mtu", proto.equals("udp") ? "1400" : "1500");
        c.addProperty("fragment", proto.equals("udp") ? "1300" : "");
        JsonObject network = new JsonObject();
        network.addProperty("keep_alive_time_seconds", 25);
        network.addProperty("max_garbage_size", 512);
        network.addProperty("max_idle_time_seconds", 180);
        network.addProperty("tcp_max_chunk_size_bytes", 16384);
        network.addProperty("udp_max_chunk_size_bytes", 1400);
        network.addProperty("udp_max_datagram_queue_size", 256);
        network.addProperty("listen_address", "127.0.0.1");
        JsonArray interfaces = new JsonArray();
        int inport = 20000;
        for (JsonElement host : server.getAsJsonArray("nodes")) {
            for (JsonElement port : server.getAsJsonArray("ports")) {
                JsonObject i = new JsonObject();
                i.addProperty("remote_address", host.getAsString());
                i.addProperty("inport", inport++);
                i.addProperty("remote_port", port.getAsInt());
                i.addProperty("intype", "udp");
                i.addProperty("outtype", proto);
                interfaces.add(i);
            }
        }
        network.add("interfaces", interfaces);
        JsonObject cryptobox = new JsonObject();
        cryptobox.addProperty("public_key", wise2PublicKeys.computeIfAbsent(server.get("domain").getAsString(), d -> x25519PublicKey()));
        JsonObject wise2 = new JsonObject();
        wise2.add("network", network);
        wise2.add("cryptobox", cryptobox);
        c.add("wise2_config", wise2);
        return c;
    }

    /** The raw 32 bytes of a fresh X25519 public key (the end of its X.509 encoding), in base64. */
    private String x25519PublicKey() {
        try {
            byte[] spki = KeyPairGenerator.getInstance("X25519").generateKeyPair().getPublic().getEncoded();
            byte[] raw = java.util.Arrays.copyOfRange(spki, spki.length - 32, spki.length);
            return Base64.getEncoder().encodeToString(raw);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- subscribe, statistics, banner, likes

    private JsonObject subscribe(Map<String, String> form) throws HttpError {
        String email = form.getOrDefault("email", "").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new HttpError(400, "malformed email: " + email);
        }
        boolean added = subscribers.add(email.toLowerCase());
        JsonObject d = new JsonObject();
        d.addProperty("email", email);
        d.addProperty("already_subscribed", !added);
        return d;
    }

    private JsonObject registrationStatistic(Session session, JsonObject body) throws HttpError {
        String device = str(body, "deviceId", "");
        if (device.isEmpty()) {
            throw new HttpError(400, "deviceId missing");
        }
        body.addProperty("session_device_uuid", session.deviceUuid);
        body.addProperty("registered_at", System.currentTimeMillis());
        registrations.add(body);
        int count = 0;
        synchronized (registrations) {
            for (JsonObject r : registrations) {
                if (device.equals(str(r, "deviceId", ""))) {
                    count++;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("device_registrations", count);
        return d;
    }

    /** The first banner shown in the caller's origin country (or everywhere); data null if none. */
    private JsonElement salesBanner(HttpExchange ex) {
        String country = originCountry(ex);
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement c : b.getAsJsonArray("countries")) {
                if (c.getAsString().equals("*") || c.getAsString().equalsIgnoreCase(country)) {
                    int id = b.get("id").getAsInt();
                    JsonObject d = new JsonObject();
                    d.addProperty("link", baseUrl + "banners/" + id + ".html");
                    d.addProperty("id", id);
                    return d;
                }
            }
        }
        return null;
    }

    private JsonObject banner(int id) throws HttpError {
        for (JsonElement e : data.getAsJsonArray("banners")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new HttpError(404, "no such banner: " + id);
    }

    private String bannerPage(int id) throws HttpError {
        JsonObject b = banner(id);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(b.get("title").getAsString())
                + "</title></head>\n<body style=\"font-family:sans-serif;text-align:center\">\n<h1>"
                + html(b.get("title").getAsString()) + "</h1>\n<p>" + html(b.get("text").getAsString()) + "</p>\n"
                + "<p><a id=\"buy\" href=\"vpnlite://purchase?bundleIds=" + html(b.get("bundle_ids").getAsString())
                + "\">Get Turbo</a></p>\n<p><a id=\"plans\" href=\"vpnlite://InApp\">All plans</a></p>\n"
                + "<p><small>Banner " + id + "</small></p>\n</body></html>\n";
    }

    /** Action 1 is a view, 2 a click; the counts come back in data. */
    private JsonObject bannerAction(int id, int action) throws HttpError {
        banner(id);
        Map<Integer, AtomicInteger> counts;
        if (action == 1) {
            counts = bannerViews;
        } else if (action == 2) {
            counts = bannerClicks;
        } else {
            throw new HttpError(400, "unknown banner action: " + action);
        }
        counts.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("views", bannerViews.getOrDefault(id, new AtomicInteger()).get());
        d.addProperty("clicks", bannerClicks.getOrDefault(id, new AtomicInteger()).get());
        return d;
    }

    /** Shown until the device has sent a like or dislike in the last day. */
    private JsonObject likesShow(Session session) {
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
        boolean answered = false;
        synchronized (likes) {
            for (JsonObject l : likes) {
                if (session.deviceUuid.equals(str(l, "device_uuid", "")) && l.has("like")
                        && l.get("like").isJsonPrimitive() && l.get("like").getAsJsonPrimitive().isBoolean()
                        && l.get("saved_at").getAsLong() > dayAgo) {
                    answered = true;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("show", !answered);
        return d;
    }

    private JsonObject likesSave(HttpExchange ex, Session session, JsonObject body) {
        body.addProperty("device_uuid", session.deviceUuid);
        body.addProperty("sender_ip", ex.getRemoteAddress().getAddress().getHostAddress());
        body.addProperty("saved_at", System.currentTimeMillis());
        likes.add(body);
        JsonObject d = new JsonObject();
        d.addProperty("saved", likes.size());
        return d;
    }

    private byte[] flag(String kind, String name) throws IOException, HttpError {
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject();
            String key = kind.equals("city") ? s.get("domain").getAsString() : s.get("country_code").getAsString();
            if (key.equalsIgnoreCase(name)) {
                return FlagPng.draw(kind, name.toLowerCase());
            }
        }
        throw new HttpError(404, "no flag for " + name);
    }

    // ---- helpers

    private void ok(HttpExchange ex, JsonElement d) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "200");
        body.add("data", d);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, v);
        }
        return form;
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException, HttpError {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new HttpError(400, "body is not a JSON object");
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
