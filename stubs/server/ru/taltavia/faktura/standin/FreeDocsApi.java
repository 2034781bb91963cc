// Part of the stand-in bank server (not the real one): free documents (the client's correspondence
// with the bank) from products-data.json's "freeDocs": groups and types with their forms, incoming
// and outgoing documents, counters, reading, saving, sending, copying, answering and deleting, and
// attachments that download as files for the signed-in caller.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static ru.taltavia.faktura.standin.ProductsApi.byId;
import static ru.taltavia.faktura.standin.ProductsApi.wrap;

final class FreeDocsApi {
    private final BankServer server;
    private final ProductsApi products;
    private final JsonObject docs;

    FreeDocsApi(BankServer server, ProductsApi products) {
        this.server = server;
        this.products = products;
        docs = server.data.getAsJsonObject("products").getAsJsonObject("freeDocs");
    }

    void register() {
        server.on("json/freedocuments/groups/creatableTypes", this::groups);
        server.on("json/freedocuments/counters", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement g : groups(call)) {
                JsonObject group = g.getAsJsonObject(), counter = new JsonObject();
                counter.add("groupId", group.get("id"));
                counter.add("groupName", group.get("name"));
                counter.add("count", group.get("count"));
                counter.add("countUrgent", group.get("countUrgent"));
                out.add(counter);
            }
            return out;
        });
        server.on("json/freedocuments/incoming/list", call -> list(call, true, null));
        server.on("json/freedocuments/outgoing/list", call -> list(call, false, null));
        server.on("json/dashboard/getNewRejectedFreeDocuments", call -> list(call, false, "RETURNED"));
        server.on("json/dashboard/getUrgentFreeDocumentsCounter", call -> count(list(call, true, "URGENT")));
        server.on("json/dashboard/getNewRejectedFreeDocumentsCounter", call -> count(list(call, false, "RETURNED")));
        server.on("json/freedocuments/partition/types", call -> types(call.param("partitionCode")));
        server.on("json/deposit/getProductList", call -> productTypes(call, "jur.deposit"));
        server.on("json/loan/getProductList", call -> productTypes(call, "jur.credit"));
        server.on("json/freedocuments/readAll", call -> {
            for (JsonObject doc : own(call)) {
                if (doc.get("incoming").getAsBoolean() || "RETURNED".equals(doc.get("stateCode").getAsString())) {
                    doc.addProperty("isViewed", true);
                }
            }
            return null;
        });
        server.on("json/freedocuments/getFull", this::full);
        server.on("json/freedocuments/getAttachmentUrl", this::attachmentUrl);
        server.onRaw("json/freedocuments/file", this::file);
        server.on("json/freedocuments/new", call -> form(call, type(call, call.param("documentTypeId")), null));
        server.on("json/freedocuments/edit", call -> {
            JsonObject doc = doc(call);
            if (!editable(doc)) throw new BankServer.ApiError(-101, "The document cannot be edited", null);
            return form(call, type(call, doc.get("typeId").getAsString()), doc);
        });
        server.on("json/freedocuments/copy", call -> {
            JsonObject doc = doc(call);
            if (doc.get("incoming").getAsBoolean()) throw new BankServer.ApiError(-101, "The document cannot be copied", null);
            return form(call, type(call, doc.get("typeId").getAsString()), doc);
        });
        server.on("json/freedocuments/save", call -> save(call, false));
        server.on("json/freedocuments/send", call -> save(call, true));
        server.on("json/freedocuments/delete", call -> {
            JsonObject doc = doc(call);
            if (!editable(doc)) throw new BankServer.ApiError(-101, "The document cannot be deleted", null);
            docs.getAsJsonArray("documents").remove(doc);
            return null;
        });
    }

    /** The caller's documents of the organisation and bank the call names. */
    private java.util.List<JsonObject> own(BankServer.Call call) throws BankServer.ApiError {
        String clientId = products.client(call, call.param("clientId"));
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : docs.getAsJsonArray("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("clientId").getAsString().equals(clientId) && doc.get("bankId").getAsString().equals(call.param("bankId"))) {
                out.add(doc);
            }
        }
        return out;
    }

    private JsonObject doc(BankServer.Call call) throws BankServer.ApiError {
        String id = call.param("documentId");
        for (JsonObject doc : own(call)) {
            if (doc.get("id").getAsString().equals(id)) return doc;
        }
        throw new BankServer.ApiError(-101, "No such document", null);
    }

    private static boolean editable(JsonObject doc) {
        return !doc.get("incoming").getAsBoolean() && "READY".equals(doc.get("stateCode").getAsString());
    }

    private JsonObject settings(BankServer.Call call) throws BankServer.ApiError {
        String clientId = products.client(call, call.param("clientId"));
        for (JsonElement o : server.data.getAsJsonObject("signIn").getAsJsonArray("organizations")) {
            if (!o.getAsJsonObject().get("id").getAsString().equals(clientId)) continue;
            for (JsonElement s : o.getAsJsonObject().getAsJsonArray("freeDocSettings")) {
                if (s.getAsJsonObject().get("bankId").getAsString().equals(call.param("bankId"))) return s.getAsJsonObject();
            }
        }
        throw new BankServer.ApiError(-101, "Free documents are not available", null);
    }

    private String signature(BankServer.Call call, JsonObject doc) throws BankServer.ApiError {
        return doc != null && !editable(doc) ? "NONE" : settings(call).get("canSign").getAsBoolean() ? "SIGN" : "NONE";
    }

    private JsonObject group(long typeId) {
        for (JsonElement g : docs.getAsJsonArray("groups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("types")) {
                if (t.getAsLong() == typeId) return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray types(String partition) throws BankServer.ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement g : docs.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            if (partition != null && !(group.has("partition") && group.get("partition").getAsString().equals(partition))) continue;
            for (JsonElement t : group.getAsJsonArray("types")) {
                JsonObject type = byId(docs.getAsJsonArray("types"), t.getAsString()), item = new JsonObject();
                item.add("id", type.get("id"));
                item.add("name", type.get("name"));
                out.add(item);
            }
        }
        return out;
    }

    private JsonObject type(BankServer.Call call, String id) throws BankServer.ApiError {
        if (!settings(call).get("canCreate").getAsBoolean()) throw new BankServer.ApiError(-101, "Creating documents is not allowed", null);
        return byId(docs.getAsJsonArray("types"), id);
    }

    private JsonElement productTypes(BankServer.Call call, String partition) throws BankServer.ApiError {
        return wrap("freeDocProducts", settings(call).get("canCreate").getAsBoolean() ? types(partition) : new JsonArray());
    }

    private JsonArray groups(BankServer.Call call) throws BankServer.ApiError {
        java.util.List<JsonObject> own = own(call);
        boolean canCreate = settings(call).get("canCreate").getAsBoolean();
        JsonArray out = new JsonArray();
        for (JsonElement g : docs.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject(), item = new JsonObject();
            int count = 0, urgent = 0;
            for (JsonObject doc : own) {
                if (group(doc.get("typeId").getAsLong()) != group || doc.get("isViewed").getAsBoolean()) continue;
                count++;
                if (doc.get("isUrgent").getAsBoolean()) urgent++;
            }
            item.add("id", group.get("id"));
            item.add("name", group.get("name"));
            JsonArray groupTypes = new JsonArray();
            for (JsonElement t : canCreate ? types(null) : new JsonArray()) {
                if (group.getAsJsonArray("types").contains(t.getAsJsonObject().get("id"))) groupTypes.add(t);
            }
            item.add("types", groupTypes);
            item.addProperty("count", count);
            item.addProperty("countUrgent", urgent);
            out.add(item);
        }
        return out;
    }

    /** Incoming or outgoing documents of a group or partition; event lists take only unread ones. */
    private JsonArray list(BankServer.Call call, boolean incoming, String event) throws BankServer.ApiError {
        String groupId = call.param("groupId"), partition = call.param("partitionCode");
        boolean unreadOnly = "false".equals(call.param("isViewed")) || event != null;
        boolean urgentOnly = "true".equals(call.param("isUrgent")) || "URGENT".equals(event);
        String status = "RETURNED".equals(event) ? event : call.param("statuses");
        String signature = signature(call, null);
        JsonArray out = new JsonArray();
        for (JsonObject doc : own(call)) {
            JsonObject group = group(doc.get("typeId").getAsLong());
            if (doc.get("incoming").getAsBoolean() != incoming
                    || groupId != null && !group.get("id").getAsString().equals(groupId)
                    || partition != null && !(group.has("partition") && group.get("partition").getAsString().equals(partition))
                    || unreadOnly && doc.get("isViewed").getAsBoolean() || urgentOnly && !doc.get("isUrgent").getAsBoolean()
                    || status != null && !status.equals(doc.get("stateCode").getAsString())) {
                continue;
            }
            out.add(summary(doc, editable(doc) ? signature : "NONE"));
        }
        return out;
    }

    private static JsonObject count(JsonArray list) {
        JsonObject object = new JsonObject();
        object.addProperty("count", String.valueOf(list.size()));
        return object;
    }

    private static JsonObject summary(JsonObject doc, String signature) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "date", "number", "name", "isViewed", "isUrgent"}) item.add(key, doc.get(key));
        item.add("state", lastState(doc));
        item.addProperty("isEditable", editable(doc));
        item.addProperty("isCopyable", !doc.get("incoming").getAsBoolean());
        item.addProperty("hasAttachments", doc.has("files") && doc.getAsJsonArray("files").size() > 0);
        item.addProperty("hasSourceDocument", doc.has("sourceDocumentId"));
        item.addProperty("hasAnsweredDocuments", doc.has("answeredIds"));
        item.addProperty("signatureAvailability", signature);
        return item;
    }

    private static JsonObject lastState(JsonObject doc) {
        if (!doc.has("states")) {
            JsonArray states = new JsonArray();
            String code = doc.get("stateCode").getAsString();
            JsonObject state = ProductsApi.state(code.charAt(0) + code.substring(1).toLowerCase().replace('_', ' '), code, "Bank");
            state.addProperty("date", doc.get("date").getAsString() + " 09:00");
            states.add(state);
            doc.add("states", states);
        }
        JsonArray states = doc.getAsJsonArray("states");
        return states.get(states.size() - 1).getAsJsonObject();
    }

    /** The whole document; reading it marks it viewed. */
    private JsonElement full(BankServer.Call call) throws BankServer.ApiError {
        JsonObject doc = doc(call);
        doc.addProperty("isViewed", true);
        JsonObject type = byId(docs.getAsJsonArray("types"), doc.get("typeId").getAsString());
        JsonObject info = new JsonObject(), header = new JsonObject(), content = new JsonObject(), struct = new JsonObject();
        header.add("date", doc.get("date"));
        header.add("number", doc.get("number"));
        header.add("name", doc.get("name"));
        header.add("isIncome", doc.get("incoming"));
        JsonArray fields = new JsonArray();
        for (JsonElement f : type.getAsJsonArray("fields")) {
            String key = f.getAsJsonObject().get("requestKey").getAsString();
            if (!doc.getAsJsonObject("values").has(key)) continue;
            JsonObject field = new JsonObject();
            field.addProperty("type", "TEXT");
            field.addProperty("code", key);
            field.add("name", f.getAsJsonObject().get("name"));
            field.add("value", doc.getAsJsonObject("values").get(key));
            fields.add(field);
        }
        struct.addProperty("type", "STRUCT");
        struct.add("fields", fields);
        String org = products.client(call, call.param("clientId"));
        content.addProperty("sender", doc.get("incoming").getAsBoolean() ? "Bank" : "Organisation " + org);
        content.addProperty("recipient", doc.get("incoming").getAsBoolean() ? "Organisation " + org : "Bank");
        content.add("content", struct);
        info.add("header", header);
        info.add("content", content);
        lastState(doc);
        info.add("states", doc.get("states").deepCopy());
        JsonArray answerTypes = new JsonArray();
        if (doc.has("answerTypes") && settings(call).get("canCreate").getAsBoolean()) {
            for (JsonElement t : doc.getAsJsonArray("answerTypes")) {
                JsonObject answer = new JsonObject(), answerType = byId(docs.getAsJsonArray("types"), t.getAsString());
                answer.add("id", answerType.get("id"));
                answer.add("name", answerType.get("name"));
                answerTypes.add(answer);
            }
        }
        info.add("answerDocumentTypes", answerTypes);
        if (doc.has("answeredIds")) info.add("answeredDocumentIds", doc.get("answeredIds"));
        if (doc.has("sourceDocumentId")) info.add("sourceDocumentId", doc.get("sourceDocumentId"));
        info.addProperty("signatureAvailability", signature(call, doc));
        JsonArray files = new JsonArray();
        if (doc.has("files")) {
            for (JsonElement f : doc.getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.add("fileId", f.getAsJsonObject().get("fileId"));
                file.add("fileName", f.getAsJsonObject().get("fileName"));
                files.add(file);
            }
        }
        info.add("files", files);
        return info;
    }

    private JsonElement attachmentUrl(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        JsonObject file = attachment(call.param("documentId"), call.param("fileId"));
        JsonObject info = new JsonObject();
        info.add("fileId", file.get("fileId"));
        info.add("fileName", file.get("fileName"));
        info.addProperty("url", "http://127.0.0.1:" + server.port() + BankServer.PREFIX + "json/freedocuments/file?documentId="
                + call.param("documentId") + "&fileId=" + file.get("fileId").getAsString());
        return info;
    }

    private JsonObject attachment(String documentId, String fileId) throws BankServer.ApiError {
        JsonObject doc = byId(docs.getAsJsonArray("documents"), documentId);
        if (doc.has("files")) {
            for (JsonElement f : doc.getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("fileId").getAsString().equals(fileId)) return f.getAsJsonObject();
            }
        }
        throw new BankServer.ApiError(-101, "No such file", null);
    }

    /** The file's bytes for a signed-in caller (the app fetches json/token first); else the error envelope. */
    private void file(BankServer.Call call, HttpExchange exchange) throws IOException {
        try {
            call.requireSession();
            JsonObject file = attachment(call.param("documentId"), call.param("fileId"));
            byte[] bytes = file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (BankServer.ApiError e) {
            JsonObject response = new JsonObject();
            response.addProperty("result", e.code);
            response.addProperty("message", e.getMessage());
            BankServer.send(exchange, 200, wrap("response", response).toString(), null);
        }
    }

    /** The type's form, filled with the document's values for edit and copy. */
    private JsonElement form(BankServer.Call call, JsonObject type, JsonObject doc) throws BankServer.ApiError {
        JsonObject form = new JsonObject();
        form.add("documentTypeId", type.get("id"));
        form.addProperty("signatureAvailability", signature(call, null));
        JsonArray fields = type.getAsJsonArray("fields").deepCopy();
        for (JsonElement f : fields) {
            String key = f.getAsJsonObject().get("requestKey").getAsString();
            if (doc != null && doc.getAsJsonObject("values").has(key)) {
                f.getAsJsonObject().add("defaultValue", doc.getAsJsonObject("values").get(key));
            }
        }
        form.add("fields", fields);
        return form;
    }

    /**
     * Saves a new or edited document (READY), or sends it: a form's values when the call carries
     * fields, else an existing document by id. Sending needs the right to sign; an answer links the
     * source document.
     */
    private JsonElement save(BankServer.Call call, boolean send) throws BankServer.ApiError {
        JsonObject settings = settings(call);
        if (send && !settings.get("canSign").getAsBoolean()) throw new BankServer.ApiError(-101, "Signing is not allowed", null);
        JsonObject doc;
        if (call.json != null && call.json.has("fields")) {
            if (!settings.get("canCreate").getAsBoolean()) throw new BankServer.ApiError(-101, "Creating documents is not allowed", null);
            JsonObject type = byId(docs.getAsJsonArray("types"), call.param("documentTypeId"));
            JsonObject values = new JsonObject();
            for (JsonElement f : call.json.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                if (field.has("defaultValue")) values.add(field.get("requestKey").getAsString(), field.get("defaultValue"));
            }
            for (JsonElement f : type.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                String key = field.get("requestKey").getAsString();
                boolean required = field.has("validators") && field.getAsJsonArray("validators").toString().contains("REQUIRED");
                if (required && (!values.has(key) || values.get(key).getAsString().trim().isEmpty())) {
                    throw new BankServer.ApiError(-101, "Fill in the field " + field.get("name").getAsString(), null);
                }
            }
            if (call.param("documentId") != null) {
                doc = doc(call);
                if (!editable(doc)) throw new BankServer.ApiError(-101, "The document cannot be edited", null);
            } else {
                JsonArray all = docs.getAsJsonArray("documents");
                doc = new JsonObject();
                doc.addProperty("id", ProductsApi.nextId(all));
                doc.addProperty("clientId", Long.parseLong(call.param("clientId")));
                doc.addProperty("bankId", Long.parseLong(call.param("bankId")));
                doc.add("typeId", type.get("id"));
                doc.addProperty("incoming", false);
                doc.addProperty("number", String.valueOf(all.size() + 1));
                doc.addProperty("isViewed", true);
                doc.addProperty("isUrgent", false);
                doc.addProperty("stateCode", "READY");
                doc.add("states", new JsonArray());
                String prev = call.param("prevDocumentId");
                if (prev != null) {
                    JsonObject source = byId(all, prev);
                    doc.addProperty("sourceDocumentId", source.get("id").getAsLong());
                    if (!source.has("answeredIds")) source.add("answeredIds", new JsonArray());
                    source.getAsJsonArray("answeredIds").add(doc.get("id"));
                }
                all.add(doc);
            }
            doc.addProperty("date", ProductsApi.today());
            doc.add("name", values.has("subject") ? values.get("subject") : type.get("name"));
            doc.add("values", values);
        } else {
            doc = doc(call);
            if (!editable(doc)) throw new BankServer.ApiError(-101, "The document cannot be sent", null);
        }
        if (!doc.has("states")) lastState(doc);
        String code = send ? "IN_PROCESS" : "READY";
        doc.addProperty("stateCode", code);
        doc.getAsJsonArray("states").add(ProductsApi.state(send ? "Sent" : "Saved", code, products.userName(call)));
        return null;
    }
}
