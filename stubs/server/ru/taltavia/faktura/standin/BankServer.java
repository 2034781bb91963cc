// Stand-in for the bank's server (not the real one): a small HTTP JSON API on 127.0.0.1 that answers
// the calls the app makes, from its own state seeded from bank-data.json. The legacy calls are
// POST/GET <base>/v1/json/<method> (wsProtocolVersion "v1/"), answered in the envelope the app parses:
// {"response":{"result":<code>,"message":<text>,"object":<value>}}; the session is the JSESSIONID cookie.
// Jetty serves it (through the JDK's HttpServer interface), with the WebSockets (the chat) on the same port.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.http.spi.JettyHttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.websocket.server.WebSocketCreator;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BankServer {

    /** The port serviceUrl names. */
    public static final int DEFAULT_PORT = 8080;
    static final String PREFIX = "/v1/";

    /** An answer other than success: the envelope's result code and message. */
    public static final class ApiError extends Exception {
        final int code;
        final JsonElement object;

        public ApiError(int code, String message, JsonElement object) {
            super(message);
            this.code = code;
            this.object = object;
        }
    }

    /** One call: its parameters (form, query or JSON body) and the caller's session, if any. */
    public static final class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        public JsonObject json;
        public Session session;
        String newSessionId;

        public String param(String name) {
            if (json != null && json.has(name) && json.get(name).isJsonPrimitive()) {
                return json.get(name).getAsString();
            }
            return params.get(name);
        }

        /** Fails with -103 (session ended) unless the caller is logged in. */
        public Session requireSession() throws ApiError {
            if (session == null) throw new ApiError(-103, "The session has ended", null);
            return session;
        }
    }

    /** What the server keeps of a logged-in client. */
    public static final class Session {
        public final String id;
        public final String login;
        /** The device that signed in: its registration and the public key it sent (push encryption). */
        public String instanceId;
        public String publicKey;

        Session(String id, String login) {
            this.id = id;
            this.login = login;
        }
    }

    public interface Endpoint {
        JsonElement answer(Call call) throws ApiError;
    }

    /** An endpoint that writes its own bytes (zip archives, files). */
    public interface RawEndpoint {
        void answer(Call call, HttpExchange exchange) throws IOException;
    }

    public final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    private final Map<String, WebSocketCreator> sockets = new HashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SignInApi signIn = new SignInApi(this);
    private HttpServer server;
    private Server jetty;

    public BankServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                BankServer.class.getResourceAsStream("/bank-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        new LocationsApi(this).register();
        signIn.register();
        new ChatServer(this).register();
        new AccountsApi(this).register();
        new PaymentsApi(this).register();
        new NotificationsApi(this).register();
        new ServicesApi(this).register();
        new FreeDocsApi(this, new ProductsApi(this).register()).register();
    }

    public void on(String method, Endpoint endpoint) {
        endpoints.put(method, endpoint);
    }

    public void onRaw(String method, RawEndpoint endpoint) {
        rawEndpoints.put(method, endpoint);
    }

    /** A WebSocket at the path (from the root, as "/chat"). */
    public void onSocket(String path, WebSocketCreator creator) {
        sockets.put(path, creator);
    }

    /** The session that the cookie header names, if it is open. */
    public Session sessionOf(String cookies) {
        Session session = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("JSESSIONID=")) session = sessions.get(cookie.substring(11));
            }
        }
        return session;
    }

    /** What the part serving that method answers to this call; null when no part serves it. */
    JsonElement answer(String method, Call call) throws ApiError {
        Endpoint endpoint = endpoints.get(method);
        return endpoint == null ? null : endpoint.answer(call);
    }

    /** The endpoint registered for the method so far, or null: a later part may add to its answer. */
    Endpoint endpoint(String method) {
        return endpoints.get(method);
    }

    /** Starts a new session for the login and hands its cookie to the caller. */
    public Session openSession(Call call, String login) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), login);
        sessions.put(session.id, session);
        call.session = session;
        call.newSessionId = session.id;
        return session;
    }

    /** The open sessions. */
    public java.util.List<Session> sessions() {
        return new java.util.ArrayList<>(sessions.values());
    }

    /** Ends a session as the bank's timeout does: a later call with its cookie answers -103. */
    public void endSession(Session session) {
        sessions.remove(session.id);
    }

    /** The PIN a device set, or null. */
    public String pinOf(String instanceId) {
        SignInApi.Device device = signIn.devices.get(instanceId);
        return device == null ? null : device.pin;
    }

    public void closeSession(Call call) {
        if (call.session != null) sessions.remove(call.session.id);
        call.session = null;
    }

    /** One-time codes waiting for their call, by the call's reqId: what the user reads as an SMS. */
    private final Map<String, String> codes = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /**
     * Asks for a one-time code: a call without verificationCode gets result 1 with otpParams and a new
     * code kept under its reqId; a code other than the kept one is refused; the right one passes.
     */
    public void requireOtp(Call call) throws ApiError {
        String reqId = call.param("reqId");
        String code = call.param("verificationCode");
        if (code == null || code.isEmpty()) {
            codes.put(reqId, String.format("%06d", random.nextInt(1_000_000)));
            JsonObject otp = new JsonObject();
            otp.addProperty("expirationTime", 300);
            otp.addProperty("retryDelay", 60);
            otp.addProperty("length", 6);
            JsonObject object = new JsonObject();
            object.add("otpParams", otp);
            throw new ApiError(1, "Enter the code sent to your phone", object);
        }
        if (!code.equals(codes.get(reqId))) throw new ApiError(-101, "Wrong code", null);
        codes.remove(reqId);
    }

    /** The code kept for a call's reqId, as the user's phone shows it. */
    public String codeFor(String reqId) {
        return codes.get(reqId);
    }

    /** The codes waiting for their calls, by reqId, the latest last. */
    public Map<String, String> codes() {
        synchronized (codes) {
            return new LinkedHashMap<>(codes);
        }
    }

    public BankServer start(int port) throws IOException {
        jetty = new Server();
        WebSocketUpgradeHandler upgrade = WebSocketUpgradeHandler.from(jetty, container -> sockets.forEach(container::addMapping));
        upgrade.setHandler(new ContextHandlerCollection());
        jetty.setHandler(upgrade);
        server = new JettyHttpServer(jetty, false);
        server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = readCall(exchange);
            if (path.equals("/actuator/info")) {
                send(exchange, 200, data.get("serverInfo").toString(), null);
                return;
            }
            String method = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path.substring(1);
            RawEndpoint raw = rawEndpoints.get(method);
            if (raw != null) {
                raw.answer(call, exchange);
                return;
            }
            Endpoint endpoint = endpoints.get(method);
            if (endpoint == null && method.lastIndexOf('/') > 0) {
                call.params.put("pathTail", method.substring(method.lastIndexOf('/') + 1));
                endpoint = endpoints.get(method.substring(0, method.lastIndexOf('/') + 1) + "*");
            }
            if (endpoint == null) {
                send(exchange, 404, "", null);
                return;
            }
            JsonObject response = new JsonObject();
            try {
                JsonElement object = endpoint.answer(call);
                response.addProperty("result", 0);
                if (object != null) response.add("object", object);
            } catch (ApiError e) {
                response.addProperty("result", e.code);
                response.addProperty("message", e.getMessage());
                if (e.object != null) response.add("object", e.object);
            }
            JsonObject envelope = new JsonObject();
            envelope.add("response", response);
            send(exchange, 200, envelope.toString(), call.newSessionId);
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String body, String newSessionId) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        if (newSessionId != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSessionId + "; Path=/");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Call readCall(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.session = sessionOf(exchange.getRequestHeaders().getFirst("Cookie"));
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
            call.json = JsonParser.parseString(body).getAsJsonObject();
        } else {
            parseForm(body, call.params);
        }
        return call;
    }

    /** Form encoding as the app writes it: k=v&k2=v2&, a repeated key keeps its values joined by ','. */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.merge(key, value, (a, b) -> a + "," + b);
        }
    }
}
