/*
 * Starts an in-process HTTP server on a free loopback port and points the static Request.baseUrl
 * at it, so requests the app's network code builds are sent to this server. Every incoming
 * request, whatever its path or method, is recorded into the last* fields. It is then answered
 * from the bodies map by path: a mapped path gets 200 with that body, any other path gets 404 with
 * no body. Tests fill bodies, send, read the last* fields and close the server.
 */
package ru.taltavia.faktura.network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/** Test helper: a small HTTP server on 127.0.0.1 answering fixed bodies per path, and a Request that reads {"value":..}. */
final class StandInHttp implements AutoCloseable {
    final HttpServer server;
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    volatile String lastBody, lastContentType, lastQuery, lastMethod;

    StandInHttp() throws IOException {
        // Port 0 lets the system choose a free port, which the constructor reads back from
        // getAddress when it sets the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastMethod = exchange.getRequestMethod();
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer there is no body, so a 404 ends cleanly; a length of
            // 0 would instead mean a chunked body of any length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // baseUrl is static, so the most recently created server receives every request until
        // another one replaces it.
        Request.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static class ValueRequest extends Request {
        ValueRequest(String method, NetworkConnection.Method httpMethod) {
            super(method, httpMethod);
        }

        @Override
        public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
            Bundle bundle = new Bundle();
            // getString throws JSONException when the reply has no "value" key, so an empty 404
            // reply fails to parse.
            bundle.putString("value", new JSONObject(response).getString("value"));
            return bundle;
        }
    }
}
