// Part of the stand-in bank server (not the real one): notification channels, pushes and the
// notification e-mail. Its state is the "notifications" key of bank-data.json: the channels (a
// user's devices and addresses per bank and organisation), the e-mails kept per bank and
// organisation, and the outbox of pushes (what Firebase is to hand to a device: texts and one-time
// codes encrypted with the public key the device sent at login, RSA/PKCS1, pushType ASYMMETRIC).
// It also serves the registration page that the login screen's link opens.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;

final class NotificationsApi {
    private final BankServer server;

    NotificationsApi(BankServer server) {
        this.server = server;
    }

    void register() {
        server.on("json/notifications/getList", this::list);
        server.on("json/notifications/addPushNotificationChannel", this::addPush);
        server.on("json/notifications/deleteNotificationChannel", this::delete);
        server.on("json/push/messageReceived", this::received);
        server.on("json/push/change", this::changePushId);
        server.on("json/proxy/changeNotificationEmail", this::changeEmail);
        server.onRaw("registration", (call, exchange) -> {
            byte[] page = registrationPage().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(page);
            }
        });
    }

    /** The page the app's registration link opens: how to become a client of each bank. */
    private String registrationPage() {
        StringBuilder page = new StringBuilder("<html><body><h1>Become a client</h1>");
        for (JsonElement b : server.data.getAsJsonObject("signIn").getAsJsonArray("banks")) {
            JsonObject bank = b.getAsJsonObject();
            page.append("<p>").append(bank.get("name").getAsString()).append(": call ")
                    .append(bank.getAsJsonArray("contacts").get(0).getAsJsonObject().get("phone").getAsString())
                    .append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private JsonObject state() {
        return server.data.getAsJsonObject("notifications");
    }

    private JsonArray array(String key) {
        return state().getAsJsonArray(key);
    }

    /** The caller's channels for the bank and organisation, in the shape ClientNotification reads. */
    private synchronized JsonElement list(BankServer.Call call) throws BankServer.ApiError {
        String login = call.requireSession().login;
        long bankId = number(call.param("bankId"));
        long orgId = number(call.param("organizationId"));
        requireClient(login, bankId, orgId);
        JsonArray channels = new JsonArray();
        for (JsonElement c : array("channels")) {
            JsonObject channel = c.getAsJsonObject();
            if (!channel.get("login").getAsString().equals(login) || channel.get("bankId").getAsLong() != bankId
                    || channel.get("organizationId").getAsLong() != orgId) continue;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"id", "address", "notificationDeliveryType"}) out.add(key, channel.get(key));
            channels.add(out);
        }
        JsonObject client = new JsonObject();
        client.addProperty("bankId", bankId);
        client.addProperty("organizationId", orgId);
        client.add("notificationChannelList", channels);
        JsonArray notifications = new JsonArray();
        notifications.add(client);
        JsonObject answer = new JsonObject();
        answer.add("notifications", notifications);
        return answer;
    }

    /**
     * Registers the calling device (address = its instanceId) for pushes to pushId. The bank first
     * sends a one-time code to that pushId; the right code adds the channel (or moves this device's
     * channel to the new pushId) and a push tells the device it is connected.
     */
    private synchronized JsonElement addPush(BankServer.Call call) throws BankServer.ApiError {
        BankServer.Session session = call.requireSession();
        long bankId = number(call.param("bankId"));
        long orgId = number(call.param("orgId"));
        JsonObject org = requireClient(session.login, bankId, orgId);
        String address = call.param("address");
        String pushId = call.param("pushId");
        String deviceName = call.param("deviceName");
        if (!"PUSH".equals(call.param("deliveryType")) || !"ASYMMETRIC".equals(call.param("pushType"))) {
            throw new BankServer.ApiError(-101, "Only encrypted pushes can be connected", null);
        }
        if (address == null || !address.equals(session.instanceId) || pushId == null || pushId.isEmpty()) {
            throw new BankServer.ApiError(-101, "This device cannot be connected", null);
        }
        if (session.publicKey == null) {
            throw new BankServer.ApiError(-101, "This device sent no key at sign-in: sign in again", null);
        }
        try {
            server.requireOtp(call);
        } catch (BankServer.ApiError e) {
            String code = server.codeFor(call.param("reqId"));
            if (e.code == 1 && code != null) {
                push(pushId, address, session.publicKey, "Code to connect notifications on " + deviceName,
                        code, call.param("reqId"));
            }
            throw e;
        }
        JsonObject channel = null;
        for (JsonElement c : array("channels")) {
            JsonObject existing = c.getAsJsonObject();
            if (address.equals(existing.get("address").getAsString()) && existing.get("bankId").getAsLong() == bankId
                    && existing.get("organizationId").getAsLong() == orgId) channel = existing;
        }
        if (channel == null) {
            channel = new JsonObject();
            long id = 0;
            for (JsonElement c : array("channels")) id = Math.max(id, c.getAsJsonObject().get("id").getAsLong());
            channel.addProperty("id", id + 1);
            channel.addProperty("login", session.login);
            channel.addProperty("bankId", bankId);
            channel.addProperty("organizationId", orgId);
            channel.addProperty("address", address);
            channel.addProperty("notificationDeliveryType", "PUSH");
            array("channels").add(channel);
        }
        channel.addProperty("deviceName", deviceName);
        channel.addProperty("pushId", pushId);
        channel.addProperty("publicKey", session.publicKey);
        push(pushId, address, session.publicKey, "Notifications of " + org.get("name").getAsString()
                + " are on for " + deviceName, null, null);
        return null;
    }

    private synchronized JsonElement delete(BankServer.Call call) throws BankServer.ApiError {
        String login = call.requireSession().login;
        long id = number(call.param("id"));
        for (Iterator<JsonElement> it = array("channels").iterator(); it.hasNext(); ) {
            JsonObject channel = it.next().getAsJsonObject();
            if (channel.get("id").getAsLong() == id && channel.get("login").getAsString().equals(login)) {
                it.remove();
                return null;
            }
        }
        throw new BankServer.ApiError(-101, "There is no such notification channel", null);
    }

    /** The device confirms a push it was handed. */
    private synchronized JsonElement received(BankServer.Call call) throws BankServer.ApiError {
        for (JsonElement p : array("outbox")) {
            JsonObject push = p.getAsJsonObject();
            if (push.get("messageId").getAsString().equals(call.param("messageId"))
                    && push.get("address").getAsString().equals(call.param("instanceId"))) {
                push.addProperty("received", true);
                return null;
            }
        }
        throw new BankServer.ApiError(-101, "There is no such message", null);
    }

    /** The device got a new push token: its channels that had the old one move to the new one. */
    private synchronized JsonElement changePushId(BankServer.Call call) throws BankServer.ApiError {
        String oldPushId = call.param("oldPushId");
        String newPushId = call.param("newPushId");
        if (newPushId == null || newPushId.isEmpty()) throw new BankServer.ApiError(-101, "The new push id is missing", null);
        int moved = 0;
        for (JsonElement c : array("channels")) {
            JsonObject channel = c.getAsJsonObject();
            if (channel.get("address").getAsString().equals(call.param("instanceId")) && channel.has("pushId")
                    && channel.get("pushId").getAsString().equals(oldPushId)) {
                channel.addProperty("pushId", newPushId);
                moved++;
            }
        }
        if (moved == 0) throw new BankServer.ApiError(-101, "No device has this push id", null);
        return null;
    }

    /**
     * Keeps the e-mail (or the refusal) for each organisation of the list that the bank asks about
     * and the user belongs to; the bank stops asking for those.
     */
    private synchronized JsonElement changeEmail(BankServer.Call call) throws BankServer.ApiError {
        String login = call.requireSession().login;
        long bankId = number(call.param("bankId"));
        boolean reject = "true".equals(call.param("reject"));
        String email = call.param("email");
        JsonObject poll = null;
        for (JsonElement b : server.data.getAsJsonObject("signIn").getAsJsonArray("banks")) {
            JsonObject settings = b.getAsJsonObject().getAsJsonObject("settings");
            if (b.getAsJsonObject().get("id").getAsLong() == bankId) poll = settings.getAsJsonObject("bankEmailPoll");
        }
        if (poll == null) throw new BankServer.ApiError(-101, "The bank does not ask for an e-mail", null);
        if (reject && !poll.get("rejectAllowed").getAsBoolean()) {
            throw new BankServer.ApiError(-101, "The bank needs the e-mail", null);
        }
        if (!reject && (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            throw new BankServer.ApiError(-101, "The e-mail address is not valid", null);
        }
        JsonArray asked = poll.getAsJsonArray("organizations");
        JsonArray mine = user(login).getAsJsonArray("organizations");
        int kept = 0;
        for (String id : String.valueOf(call.param("orgIdList")).split(",")) {
            JsonPrimitive orgId = new JsonPrimitive(number(id));
            if (!asked.contains(orgId) || !mine.contains(orgId)) continue;
            for (Iterator<JsonElement> it = array("emails").iterator(); it.hasNext(); ) {
                JsonObject old = it.next().getAsJsonObject();
                if (old.get("bankId").getAsLong() == bankId && old.get("organizationId").equals(orgId)) it.remove();
            }
            JsonObject record = new JsonObject();
            record.addProperty("bankId", bankId);
            record.add("organizationId", orgId);
            record.addProperty("email", reject ? null : email);
            record.addProperty("rejected", reject);
            record.addProperty("login", login);
            array("emails").add(record);
            asked.remove(orgId);
            kept++;
        }
        if (kept == 0) throw new BankServer.ApiError(-101, "The bank does not ask these organisations", null);
        return null;
    }

    /** Puts a push into the outbox: the text and the code encrypted with the device's public key. */
    private void push(String pushId, String address, String publicKey, String text, String otp, String reqRef)
            throws BankServer.ApiError {
        JsonObject data = new JsonObject();
        String messageId = UUID.randomUUID().toString();
        data.addProperty("messageId", messageId);
        data.addProperty("messageType", otp == null ? "TEXT" : "OTP");
        data.addProperty("text", encrypt(publicKey, text));
        if (otp != null) {
            data.addProperty("otp", encrypt(publicKey, otp));
            data.addProperty("reqRef", reqRef);
        }
        JsonObject push = new JsonObject();
        push.addProperty("messageId", messageId);
        push.addProperty("pushId", pushId);
        push.addProperty("address", address);
        push.add("data", data);
        push.addProperty("sent", false);
        push.addProperty("received", false);
        array("outbox").add(push);
    }

    /** Base64 of RSA/PKCS1 over the UTF-8 text, with the key the device sent (Base64 X.509). */
    private static String encrypt(String publicKey, String text) throws BankServer.ApiError {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new BankServer.ApiError(-101, "The key this device sent at sign-in cannot be used: sign in again", null);
        }
    }

    private JsonObject user(String login) {
        for (JsonElement u : server.data.getAsJsonObject("signIn").getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equalsIgnoreCase(login)) return u.getAsJsonObject();
        }
        throw new IllegalStateException("no user " + login);
    }

    /** The organisation, when it is the user's and served by the bank; else the refusal. */
    private JsonObject requireClient(String login, long bankId, long orgId) throws BankServer.ApiError {
        if (user(login).getAsJsonArray("organizations").contains(new JsonPrimitive(orgId))) {
            for (JsonElement o : server.data.getAsJsonObject("signIn").getAsJsonArray("organizations")) {
                JsonObject org = o.getAsJsonObject();
                if (org.get("id").getAsLong() == orgId && org.getAsJsonArray("banks").contains(new JsonPrimitive(bankId))) {
                    return org;
                }
            }
        }
        throw new BankServer.ApiError(-101, "This organisation is not served for you by this bank", null);
    }

    private static long number(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
