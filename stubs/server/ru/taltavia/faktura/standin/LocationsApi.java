// Part of the stand-in bank server (not the real one): the offices and ATMs the map shows.
// json/objectsLocationUpdate answers a zip archive with one JSON entry: the changes since the
// client's versionOfBD, built from the "locations" of bank-data.json; json/getBankPOIDescription
// answers one point's description, phones and urls.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LocationsApi {
    private final BankServer server;

    LocationsApi(BankServer server) {
        this.server = server;
    }

    void register() {
        server.onRaw("json/objectsLocationUpdate", (call, exchange) -> sendZip(exchange, update(call)));
        server.on("json/getBankPOIDescription", this::description);
    }

    /** A live point's description; an unknown or removed one answers 7, which makes the app reload the points. */
    JsonElement description(BankServer.Call call) throws BankServer.ApiError {
        String uiid = call.param("objectUiid");
        for (JsonElement b : server.data.getAsJsonObject("locations").getAsJsonArray("banks")) {
            for (JsonElement o : b.getAsJsonObject().getAsJsonArray("objects")) {
                JsonObject point = o.getAsJsonObject();
                if (!point.get("uiid").getAsString().equals(uiid) || point.has("deleted")
                        && point.get("deleted").getAsBoolean()) {
                    continue;
                }
                JsonObject out = new JsonObject();
                if (point.has("description")) out.add("description", point.get("description"));
                out.add("phones", fields(point, "phones", "phone"));
                out.add("urls", fields(point, "urls", "url"));
                return out;
            }
        }
        throw new BankServer.ApiError(7, "The point is no longer served", null);
    }

    private static JsonArray fields(JsonObject point, String key, String type) {
        JsonArray out = new JsonArray();
        if (!point.has(key)) return out;
        for (JsonElement value : point.getAsJsonArray(key)) {
            JsonObject field = new JsonObject();
            field.addProperty("reqKey", type);
            field.add("value", value);
            field.addProperty("type", type);
            out.add(field);
        }
        return out;
    }

    /**
     * Version 0 gets every live point (fullUpdate true, all CREATED); a later version gets only the
     * points changed since: CREATED for one added after it, DELETED for a removed one the client
     * has, UPDATED for the rest. The version a point was added at is kept as "created" the first
     * time the server sees it. The bank asked for (bankId) goes in mainUpdates, the others in
     * generalUpdates.
     */
    JsonObject update(BankServer.Call call) {
        JsonObject locations = server.data.getAsJsonObject("locations");
        long known = parseLong(call.param("versionOfBD"));
        String onlyBank = call.param("bankId");
        boolean full = known == 0;
        long max = 0;
        JsonArray main = new JsonArray();
        JsonArray general = new JsonArray();
        for (JsonElement b : locations.getAsJsonArray("banks")) {
            JsonObject bank = b.getAsJsonObject();
            JsonArray objects = new JsonArray();
            for (JsonElement o : bank.getAsJsonArray("objects")) {
                JsonObject point = o.getAsJsonObject();
                long version = point.get("version").getAsLong();
                if (!point.has("created")) point.addProperty("created", version);
                boolean added = point.get("created").getAsLong() > known;
                max = Math.max(max, version);
                boolean deleted = point.has("deleted") && point.get("deleted").getAsBoolean();
                if (full || added ? deleted : version <= known) continue;
                JsonObject out = new JsonObject();
                for (String key : new String[]{"uiid", "name", "address", "latitude", "longitude", "type",
                        "services", "currencies"}) {
                    if (point.has(key)) out.add(key, point.get(key));
                }
                if (point.has("workTime")) out.addProperty("workTime", point.get("workTime").toString());
                out.addProperty("action", full || added ? "CREATED" : deleted ? "DELETED" : "UPDATED");
                objects.add(out);
            }
            if (objects.size() == 0) continue;
            JsonObject outBank = new JsonObject();
            for (String key : new String[]{"bankBic", "bankName", "headBic", "headName"}) {
                outBank.add(key, bank.get(key));
            }
            outBank.add("objects", objects);
            boolean asked = onlyBank == null || onlyBank.equals(bank.get("bankBic").getAsString())
                    || onlyBank.equals(bank.get("headBic").getAsString());
            (asked ? main : general).add(outBank);
        }
        JsonObject object = new JsonObject();
        object.addProperty("fullUpdate", full);
        object.addProperty("maxBDVersion", Math.max(max, known));
        object.add("mainUpdates", main);
        object.add("generalUpdates", general);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.add("object", object);
        return answer;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void sendZip(HttpExchange exchange, JsonObject json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("objects.json"));
            zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream os = exchange.getResponseBody()) {
            bytes.writeTo(os);
        }
    }
}
