// Part of the stand-in bank server (not the real one): sign-in and sessions. Users, their
// organisations and banks come from the "signIn" key of bank-data.json; a password change is kept
// there, so the next login needs the new one. Devices (instanceId) are registered at their first
// login and keep their PIN.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SignInApi {
    /** A registered device: whose it is, the key it sent and the PIN set on it. */
    static final class Device {
        final String login;
        String pin;

        Device(String login) {
            this.login = login;
        }
    }

    private final BankServer server;
    final Map<String, Device> devices = new ConcurrentHashMap<>();

    SignInApi(BankServer server) {
        this.server = server;
    }

    void register() {
        server.on("json/login", this::login);
        server.on("json/loginByPin", this::loginByPin);
        server.on("json/setPin", call -> {
            device(call.requireSession()).pin = call.param("pin");
            return null;
        });
        server.on("json/verifyPin", call -> {
            if (!call.param("pin").equals(device(call.requireSession()).pin)) {
                throw new BankServer.ApiError(-98, "The PIN is not right", null);
            }
            return null;
        });
        // sent from the PIN screen, before any session: the device is known by its instanceId
        server.on("json/deletePin", call -> {
            Device device = devices.get(String.valueOf(call.param("instanceId")));
            if (device != null) device.pin = null;
            return null;
        });
        server.on("json/changePassword", this::changePassword);
        server.on("json/logout", call -> {
            server.closeSession(call);
            return null;
        });
        server.on("json/token", call -> {
            call.requireSession();
            JsonObject token = new JsonObject();
            token.addProperty("jwtToken", UUID.randomUUID().toString());
            return token;
        });
    }

    JsonObject user(String login) {
        for (JsonElement u : signIn().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equalsIgnoreCase(login)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject signIn() {
        return server.data.getAsJsonObject("signIn");
    }

    private Device device(BankServer.Session session) throws BankServer.ApiError {
        Device device = session.instanceId == null ? null : devices.get(session.instanceId);
        if (device == null) throw new BankServer.ApiError(-99, "This device is not registered", null);
        return device;
    }

    private JsonElement login(BankServer.Call call) throws BankServer.ApiError {
        JsonObject user = user(call.param("login"));
        if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
            throw new BankServer.ApiError(-101, "Wrong login or password", null);
        }
        String instanceId = call.param("instanceId");
        if (instanceId != null && (!devices.containsKey(instanceId)
                || !devices.get(instanceId).login.equals(user.get("login").getAsString()))) {
            throw new BankServer.ApiError(-99, "This device is not registered", null);
        }
        if (user.get("needsOtp").getAsBoolean()) server.requireOtp(call);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            devices.put(instanceId, new Device(user.get("login").getAsString()));
        }
        BankServer.Session session = open(call, user, instanceId);
        if (user.get("mustChangePassword").getAsBoolean()) {
            throw new BankServer.ApiError(9, "The password has expired: set a new one", null);
        }
        return loginInfo(user, session);
    }

    private JsonElement loginByPin(BankServer.Call call) throws BankServer.ApiError {
        JsonObject user = user(call.param("login"));
        Device device = devices.get(String.valueOf(call.param("instanceId")));
        if (user == null || device == null || device.pin == null || !device.login.equals(user.get("login").getAsString())
                || !device.pin.equals(call.param("pin"))) {
            throw new BankServer.ApiError(-98, "Sign in with the PIN failed: sign in with the password", null);
        }
        return loginInfo(user, open(call, user, call.param("instanceId")));
    }

    /** A weak new password gets code 5 with warnings until it is resent with sure=true. */
    private JsonElement changePassword(BankServer.Call call) throws BankServer.ApiError {
        JsonObject user = user(call.requireSession().login);
        String newPassword = call.param("newPassword");
        if (!user.get("password").getAsString().equals(call.param("oldPassword"))) {
            throw new BankServer.ApiError(-101, "The current password is wrong", null);
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(call.param("repeatPassword"))) {
            throw new BankServer.ApiError(-101, "The new password and its repeat differ", null);
        }
        if (newPassword.equals(call.param("oldPassword"))) {
            throw new BankServer.ApiError(-101, "The new password must differ from the current one", null);
        }
        boolean accepted = "true".equals(call.param("sure")) && "true".equals(call.param("weakPasswordAccepted"));
        if (!accepted && (newPassword.length() < 8 || !newPassword.matches(".*\\d.*"))) {
            JsonObject warning = new JsonObject();
            warning.addProperty("code", -101);
            warning.addProperty("message", "The new password is weak: use at least 8 characters and a digit");
            JsonArray buttons = new JsonArray();
            buttons.add(button("PROCEED", "CONTINUE"));
            buttons.add(button("CANCEL", "BACK"));
            warning.add("buttons", buttons);
            JsonArray params = new JsonArray();
            JsonObject param = new JsonObject();
            param.addProperty("name", "weakPasswordAccepted");
            param.addProperty("value", "true");
            params.add(param);
            warning.add("params", params);
            JsonArray warnings = new JsonArray();
            warnings.add(warning);
            JsonObject object = new JsonObject();
            object.add("warnings", warnings);
            throw new BankServer.ApiError(5, "Check the new password", object);
        }
        user.addProperty("password", newPassword);
        user.addProperty("mustChangePassword", false);
        return loginInfo(user, call.session);
    }

    private static JsonObject button(String type, String title) {
        JsonObject button = new JsonObject();
        button.addProperty("type", type);
        button.addProperty("title", title);
        button.addProperty("uri", "");
        return button;
    }

    private BankServer.Session open(BankServer.Call call, JsonObject user, String instanceId) {
        BankServer.Session session = server.openSession(call, user.get("login").getAsString());
        session.instanceId = instanceId;
        session.publicKey = call.param("publicKey");
        return session;
    }

    /** LoginInfo as the app parses it: the user, their organisations and those organisations' banks. */
    private JsonObject loginInfo(JsonObject user, BankServer.Session session) {
        JsonObject info = new JsonObject();
        JsonObject u = new JsonObject();
        u.add("id", user.get("id"));
        u.add("userName", user.get("userName"));
        u.add("absClientId", user.get("absClientId"));
        JsonArray rights = new JsonArray();
        JsonArray organizations = new JsonArray();
        JsonArray banks = new JsonArray();
        for (JsonElement orgId : user.getAsJsonArray("organizations")) {
            JsonObject right = new JsonObject();
            right.add("orgId", orgId);
            right.addProperty("admin", user.getAsJsonArray("adminOf").contains(orgId));
            rights.add(right);
            for (JsonElement o : signIn().getAsJsonArray("organizations")) {
                if (!o.getAsJsonObject().get("id").equals(orgId)) continue;
                organizations.add(o);
                for (JsonElement bankId : o.getAsJsonObject().getAsJsonArray("banks")) {
                    for (JsonElement b : signIn().getAsJsonArray("banks")) {
                        if (b.getAsJsonObject().get("id").equals(bankId) && !banks.contains(b)) banks.add(b);
                    }
                }
            }
        }
        u.add("corpRightsList", rights);
        info.add("user", u);
        info.add("organizations", organizations);
        info.add("banks", banks);
        JsonObject s = new JsonObject();
        s.addProperty("sessionId", session.id);
        s.addProperty("instanceId", session.instanceId);
        s.add("timeout", signIn().get("sessionTimeout"));
        info.add("session", s);
        info.add("mobileApplicationSettings", signIn().get("mobileApplicationSettings"));
        return info;
    }
}
