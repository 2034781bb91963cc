// Part of the stand-in bank server (not the real one): the chat with the bank, a WebSocket at <base>chat on
// the JSON API's port. It keeps per organisation and bank one chat with its messages (seeded from the "chat"
// key of bank-data.json): CREATE_CHAT (the caller's session cookie must be open and its user work for the
// organisation, at a bank whose chat is on), GET_HISTORY (pages before lastId, oldest first), SEND_MESSAGE
// (stored with an id and the server's date, sent back as INCOMING with the app's locMsgId). A bank operator
// writes through json/operator/chatMessage (clientId, bankId, msg); the message reaches every open socket of
// that chat as INCOMING.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ChatServer {
    private final BankServer server;
    private final List<Socket> open = new ArrayList<>();

    ChatServer(BankServer server) {
        this.server = server;
    }

    void register() {
        server.onSocket("/chat", (request, response, callback) ->
                new Socket(server.sessionOf(request.getHeaders().get("Cookie"))));
        server.on("json/operator/chatMessage", call -> {
            JsonObject chat = chat(Long.parseLong(call.param("clientId")), Long.parseLong(call.param("bankId")));
            if (chat == null) throw new BankServer.ApiError(2, "No such chat", null);
            return add(chat, "FROM_BANK", call.param("msg"), null);
        });
    }

    /** The chat of the organisation at the bank, made on first use; null when the bank has no chat with it. */
    private synchronized JsonObject chat(long clientId, long bankId) {
        JsonObject signIn = server.data.getAsJsonObject("signIn");
        JsonObject bank = find(signIn.getAsJsonArray("banks"), "id", bankId);
        JsonObject org = find(signIn.getAsJsonArray("organizations"), "id", clientId);
        if (bank == null || org == null || !org.getAsJsonArray("banks").contains(bank.get("id"))
                || "NONE".equals(bank.getAsJsonObject("settings").get("chatType").getAsString())) {
            return null;
        }
        if (!server.data.has("chat")) server.data.add("chat", new JsonArray());
        for (JsonElement c : server.data.getAsJsonArray("chat")) {
            JsonObject chat = c.getAsJsonObject();
            if (chat.get("clientId").getAsLong() == clientId && chat.get("bankId").getAsLong() == bankId) return chat;
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("chatId", clientId + "-" + bankId);
        chat.addProperty("clientId", clientId);
        chat.addProperty("bankId", bankId);
        chat.add("messages", new JsonArray());
        server.data.getAsJsonArray("chat").add(chat);
        return chat;
    }

    private static JsonObject find(JsonArray items, String key, long value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsLong() == value) return item.getAsJsonObject();
        }
        return null;
    }

    /** Stores a message with the next id and the server's date, and sends it to the chat's open sockets. */
    private JsonObject add(JsonObject chat, String sender, String text, JsonElement locMsgId) {
        JsonObject message = new JsonObject();
        synchronized (this) {
            JsonArray messages = chat.getAsJsonArray("messages");
            long id = messages.isEmpty() ? 1 : messages.get(messages.size() - 1).getAsJsonObject().get("id").getAsLong() + 1;
            message.addProperty("id", id);
            if (locMsgId != null && !locMsgId.isJsonNull()) message.add("locMsgId", locMsgId);
            message.addProperty("date", now());
            message.addProperty("msg", text);
            message.addProperty("senderType", sender);
            messages.add(message);
        }
        JsonArray one = new JsonArray();
        one.add(message);
        for (Socket socket : sockets()) {
            if (socket.chat == chat) socket.send(reply("INCOMING", 0, "messages", one));
        }
        return message;
    }

    private synchronized List<Socket> sockets() {
        return new ArrayList<>(open);
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonObject reply(String type, int result, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        reply.add("info", info);
        if (key != null) reply.add(key, value);
        return reply;
    }

    /** One app connection; the session is the one its handshake's cookie named. */
    public final class Socket implements Session.Listener.AutoDemanding {
        private final BankServer.Session session;
        private Session socket;
        JsonObject chat;

        Socket(BankServer.Session session) {
            this.session = session;
        }

        @Override
        public void onWebSocketOpen(Session socket) {
            this.socket = socket;
            synchronized (ChatServer.this) {
                open.add(this);
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            synchronized (ChatServer.this) {
                open.remove(this);
            }
        }

        void send(JsonObject frame) {
            socket.sendText(frame.toString(), Callback.NOOP);
        }

        @Override
        public void onWebSocketText(String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String type = frame.get("type").getAsString();
            if (type.equals("CREATE_CHAT")) {
                chat = session == null || !frame.has("bankId") ? null : chatOf(frame);
                JsonObject reply = reply("CHAT", chat == null ? 1 : 0, null, null);
                if (chat != null) {
                    reply.add("chatId", chat.get("chatId"));
                    reply.addProperty("date", now());
                } else {
                    reply.addProperty("message", session == null ? "The session has ended" : "No chat with this bank");
                }
                send(reply);
            } else if (chat == null || !chat.get("chatId").equals(frame.get("chatId"))) {
                send(reply(type.equals("GET_HISTORY") ? "HISTORY" : type, 1, "message", JsonParser.parseString("\"No chat\"")));
            } else if (type.equals("GET_HISTORY")) {
                send(reply("HISTORY", 0, "messages", page(frame)));
            } else if (type.equals("SEND_MESSAGE")) {
                add(chat, "FROM_USER", frame.get("msg").getAsString(), frame.get("locMsgId"));
            }
        }

        /** The organisation is the one of the user's whose INN the app names. */
        private JsonObject chatOf(JsonObject frame) {
            JsonObject signIn = server.data.getAsJsonObject("signIn");
            for (JsonElement u : signIn.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (!user.get("login").getAsString().equals(session.login)) continue;
                for (JsonElement orgId : user.getAsJsonArray("organizations")) {
                    JsonObject org = find(signIn.getAsJsonArray("organizations"), "id", orgId.getAsLong());
                    if (org != null && org.get("inn").equals(frame.get("employerInn"))) {
                        return chat(org.get("id").getAsLong(), frame.get("bankId").getAsLong());
                    }
                }
            }
            return null;
        }

        /** Up to count messages older than lastId (the newest when it is null), oldest first. */
        private JsonArray page(JsonObject frame) {
            JsonElement lastId = frame.get("lastId");
            int count = frame.has("count") ? frame.get("count").getAsInt() : 20;
            List<JsonElement> older = new ArrayList<>();
            synchronized (ChatServer.this) {
                for (JsonElement m : chat.getAsJsonArray("messages")) {
                    if (lastId == null || lastId.isJsonNull()
                            || m.getAsJsonObject().get("id").getAsLong() < lastId.getAsLong()) {
                        older.add(m);
                    }
                }
            }
            JsonArray page = new JsonArray();
            older.subList(Math.max(0, older.size() - count), older.size()).forEach(page::add);
            return page;
        }
    }
}
