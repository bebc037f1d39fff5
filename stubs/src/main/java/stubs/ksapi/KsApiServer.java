/*
 * Stands in for the KS API servers (auth, service API and business VPN API) that the SDK's
 * KSDefaultRequestTransport talks to through Volley: a small server on loopback that keeps the
 * accounts, devices and sessions its callers create. Every request is a POST of a JSON (or form)
 * body naming its "action"; every answer is a JSON object whose "response" is 200 or an error
 * code the SDK's KSDefaultLocalizedResponseProvider maps:
 *   501 unknown action, 502 missing or wrong parameters, 503 session gone (the SDK then signs in
 *   again and repeats the request), 302 wrong login or password, 310 login taken, 504 login that
 *   is not an email address or no such account, 343 a purchase it can't verify (it holds no store
 *   key, so it verifies none).
 * It also serves each account's avatar image at /images/avatar/<login> (a PNG whose colour comes
 * from the login).
 */
package stubs.ksapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class KsApiServer {
    static class Device {
        String uuid;
        String name;
        String platform;
    }

    static class Account {
        String login;
        String password;
        String firstName = "";
        String lastName = "";
        boolean temporary;
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    static class Session {
        Account account;
        String uuid;
        long start;
        long end;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> activeSessions = new HashMap<>();
    private final List<Session> history = new ArrayList<>();
    private HttpServer server;

    /** Listens on 127.0.0.1 at the given port (0 takes a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base url the URL rotator should answer for the auth, API and simplex types. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every open session, as a server restart or session timeout would. */
    public synchronized void expireSessions() {
        for (Session session : activeSessions.values()) {
            session.end = now();
        }
        activeSessions.clear();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/avatar/")) {
                serveAvatar(exchange, URLDecoder.decode(path.substring("/images/avatar/".length()), "UTF-8"));
                return;
            }
            if (!path.endsWith("/api/v1") || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject answer;
            try {
                answer = answer(parseParams(new String(body, StandardCharsets.UTF_8)));
                answer.addProperty("response", 200);
            } catch (Failure failure) {
                answer = new JsonObject();
                answer.addProperty("response", failure.code);
                answer.addProperty("error", failure.getMessage());
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON object of strings, or else form fields. */
    static Map<String, String> parseParams(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        String text = body.trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull())
                    params.put(entry.getKey(), entry.getValue().getAsString());
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String required(Map<String, String> params, String key) throws Failure {
        String value = params.get(key);
        if (value == null || value.isEmpty())
            throw new Failure(502, "Missing parameter " + key);
        return value;
    }

    private static void checkEmail(String login) throws Failure {
        int at = login.indexOf('@');
        if (at <= 0 || login.indexOf('.', at) < 0)
            throw new Failure(504, "Not an email address: " + login);
    }

    synchronized JsonObject answer(Map<String, String> params) throws Failure {
        required(params, "service");
        required(params, "secret");
        String action = required(params, "action");
        switch (action) {
            case "login":
            case "login_v2":
                return login(params, action.equals("login_v2"));
            case "register":
                register(params, required(params, "login"), required(params, "password"), false);
                return new JsonObject();
            case "newapple":
                register(params, required(params, "login"), required(params, "password"), true);
                return new JsonObject();
            case "existapple":
                return migrate(params);
            case "recoveryaccountpasswordmailsend":
            case "confirmaccountmailsend":
                sendMail(required(params, "login"));
                return new JsonObject();
            case "logout": {
                Session session = session(params);
                session.end = now();
                activeSessions.values().remove(session);
                return new JsonObject();
            }
            case "userinfo": {
                JsonObject answer = new JsonObject();
                answer.add("userinfo", userInfo(session(params).account));
                return answer;
            }
            case "changeuserflname": {
                Account account = session(params).account;
                account.firstName = params.getOrDefault("firstname", "");
                account.lastName = params.getOrDefault("lastname", "");
                return new JsonObject();
            }
            case "userdevicelist":
            case "vpn_devices_list":
                return devices(session(params).account, action.equals("userdevicelist"));
            case "vpn_session_history_by_device":
                return sessionHistory(session(params).account, required(params, "deviceid"));
            case "account_status_v2_full": {
                session(params);
                JsonObject data = new JsonObject();
                data.addProperty("time_left", 0);
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return answer;
            }
            case "google_play_purch":
            case "app_amazon_purchase":
                session(params);
                required(params, "product_id");
                required(params, "receipt");
                required(params, "signature");
                throw new Failure(343, "The purchase can't be verified");
            case "bvpn_get_teams_with_servers": {
                session(params);
                JsonObject answer = new JsonObject();
                answer.add("bvpn_user_teams", new JsonArray());
                return answer;
            }
            default:
                throw new Failure(501, "Unknown action " + action);
        }
    }

    private Session session(Map<String, String> params) throws Failure {
        Session session = activeSessions.get(params.get("session"));
        if (session == null)
            throw new Failure(503, "Session expired");
        return session;
    }

    private JsonObject login(Map<String, String> params, boolean atRoot) throws Failure {
        String login = required(params, "login");
        String password = required(params, "password");
        Account account = accounts.get(login.toLowerCase());
        if (account == null)
            throw new Failure(302, "Wrong login or password");
        if (!account.password.equals(password))
            throw new Failure(302, "Wrong login or password");

        Session session = new Session();
        session.account = account;
        session.uuid = required(params, "uuid").toUpperCase();
        session.start = now();
        Device device = account.devices.computeIfAbsent(session.uuid, uuid -> new Device());
        device.uuid = session.uuid;
        device.name = params.getOrDefault("device", "");
        device.platform = params.getOrDefault("platform", "");
        String id = UUID.randomUUID().toString();
        activeSessions.put(id, session);
        history.add(session);

        JsonObject answer = atRoot ? userInfo(account) : new JsonObject();
        if (!atRoot)
            answer.add("userinfo", userInfo(account));
        answer.addProperty("session", id);
        return answer;
    }

    private void register(Map<String, String> params, String login, String password, boolean temporary) throws Failure {
        checkEmail(login);
        if (!temporary && !"1".equals(params.get("i_agree_terms_and_conditions")))
            throw new Failure(502, "The terms and conditions must be accepted");
        if (accounts.containsKey(login.toLowerCase()))
            throw new Failure(310, "User already exists");
        Account account = new Account();
        account.login = login;
        account.password = password;
        account.temporary = temporary;
        accounts.put(login.toLowerCase(), account);
    }

    /** Moves a temporary account to a new login and password, keeping its devices and sessions. */
    private JsonObject migrate(Map<String, String> params) throws Failure {
        String login = required(params, "login");
        String password = required(params, "password");
        Account account = accounts.get(required(params, "loginold").toLowerCase());
        if (account == null || !account.temporary || !account.password.equals(required(params, "passwordold")))
            throw new Failure(302, "Wrong temporary login or password");
        checkEmail(login);
        if (!"1".equals(params.get("i_agree_terms_and_conditions")))
            throw new Failure(502, "The terms and conditions must be accepted");
        if (accounts.containsKey(login.toLowerCase()))
            throw new Failure(310, "User already exists");
        accounts.remove(account.login.toLowerCase());
        account.login = login;
        account.password = password;
        account.temporary = false;
        accounts.put(login.toLowerCase(), account);
        JsonObject answer = new JsonObject();
        answer.add("userinfo", userInfo(account));
        return answer;
    }

    private void sendMail(String login) throws Failure {
        Account account = accounts.get(login.toLowerCase());
        if (account == null)
            throw new Failure(504, "No such user " + login);
    }

    private static JsonObject userInfo(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("login", account.login);
        info.addProperty("firstname", account.firstName);
        info.addProperty("lastname", account.lastName);
        return info;
    }

    /** The account's devices: as "uuid" entries for the user list, "deviceid" ones for the VPN list. */
    private static JsonObject devices(Account account, boolean userList) {
        JsonArray devices = new JsonArray();
        for (Device device : account.devices.values()) {
            JsonObject entry = new JsonObject();
            if (userList) {
                entry.addProperty("uuid", device.uuid);
            } else {
                entry.addProperty("deviceid", device.uuid);
                entry.addProperty("traffic", 0);
            }
            entry.addProperty("name", device.name);
            entry.addProperty("platform", device.platform);
            devices.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("devices", devices);
        return answer;
    }

    private JsonObject sessionHistory(Account account, String deviceId) {
        JsonArray sessions = new JsonArray();
        for (Session session : history) {
            if (session.account == account && session.uuid.equalsIgnoreCase(deviceId)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("start", session.start);
                entry.addProperty("end", session.end);
                sessions.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("sessions", sessions);
        return answer;
    }

    private void serveAvatar(HttpExchange exchange, String login) throws IOException {
        Account account;
        synchronized (this) {
            account = accounts.get(login.toLowerCase());
        }
        if (account == null) {
            send(exchange, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = account.login.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** Runs the server on its own: java stubs.ksapi.KsApiServer [port]. */
    public static void main(String[] args) throws IOException {
        KsApiServer server = new KsApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("KS API replacement at " + server.getBaseUrl());
    }
}
