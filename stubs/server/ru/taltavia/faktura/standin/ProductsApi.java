// Part of the stand-in bank server (not the real one): deposits, loans, corporate cards with their
// operations, block/unblock and card requests, service packages and the marketplace, from the
// "products" key that products-data.json seeds. Cards and packages hang on account ids of that seed
// ("cardAccounts"); what a call changes (a blocked card, a sent request, a chosen package) shows
// in later answers.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

final class ProductsApi {
    static final String DATE = "dd.MM.yyyy";
    private final BankServer server;
    private final JsonObject seed;

    ProductsApi(BankServer server) {
        this.server = server;
        server.data.add("products", JsonParser.parseReader(new InputStreamReader(
                ProductsApi.class.getResourceAsStream("/products-data.json"), StandardCharsets.UTF_8)));
        seed = server.data.getAsJsonObject("products");
    }

    ProductsApi register() {
        server.on("json/deposit/getList", call -> wrap("deposits", ofClient(call, "deposits")));
        server.on("json/deposit/get", call -> strip(byId(list("deposits"), call.param("docId"))));
        server.on("json/loan/getList", call -> wrap("loanList", ofClient(call, "loans")));
        server.on("json/loan/getSchedule", this::loanSchedule);
        server.on("json/card/list", this::cards);
        server.on("json/card/onlineBalance", call -> {
            JsonObject account = cardAccount(call, call.param("accountId"));
            JsonObject answer = new JsonObject();
            answer.add("balance", account.get("balance"));
            return answer;
        });
        server.on("json/card/motions", this::motions);
        server.on("json/card/blockUnblockStateMap", call -> {
            JsonObject card = card(call);
            boolean block = "WORK".equals(card.get("status").getAsString());
            return select(list("cardReasons"), r -> r.get("block").getAsBoolean() == block, "block");
        });
        server.on("json/card/blockUnblock", this::blockUnblock);
        server.on("json/card/availabilityStatusForCreateStatement", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("availabilityStatus", !accountsOf(call).isEmpty());
            return answer;
        });
        server.on("json/card/requests", this::cardRequests);
        server.on("json/card/requestStates", call -> states(byId(list("cardRequests"), call.param("cardRequestId"))));
        server.on("json/card/requestStatementForm", this::cardRequestForm);
        server.on("json/card/sendStatement", this::sendCardRequest);
        server.on("json/servicePackage/products/getList", call -> {
            cardAccount(call, call.param("accountId"));
            return wrap("servicePackageProducts", list("servicePackages"));
        });
        server.on("json/servicePackage/accountProducts/getFuture", this::futurePackages);
        BankServer.Endpoint accounts = server.endpoint("json/getAccounts");
        server.on("json/getAccounts", call -> withPackages(accounts.answer(call)));
        server.on("json/servicePackage/statements/getList", this::packageStatements);
        server.on("json/servicePackage/statements/getHistory",
                call -> states(byId(list("packageStatements"), call.param("servicePackageStatementId"))));
        server.on("json/servicePackage/statements/create", this::createPackageStatement);
        server.on("json/bank/marketplace/get", call -> {
            call.requireSession();
            String bankId = call.param("bankId");
            return wrap("sectionList", select(list("marketplace"),
                    s -> bankId == null || s.get("bankId").getAsString().equals(bankId), "bankId"));
        });
        return this;
    }

    // ---- helpers shared with FreeDocsApi

    JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    static JsonObject byId(JsonArray items, String id) throws BankServer.ApiError {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new BankServer.ApiError(-101, "Not found: " + id, null);
    }

    /** A copy of the item without the server's own keys. */
    static JsonObject strip(JsonObject item, String... keys) {
        JsonObject copy = item.deepCopy();
        for (String key : new String[]{"clientId", "bankId", "schedule", "states", "servicePackageId"}) copy.remove(key);
        for (String key : keys) copy.remove(key);
        return copy;
    }

    static JsonArray select(JsonArray items, Predicate<JsonObject> keep, String... hide) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (keep.test(e.getAsJsonObject())) out.add(strip(e.getAsJsonObject(), hide));
        }
        return out;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /** Organisations the caller may act for; fails unless the organisation is one of them. */
    String client(BankServer.Call call, String clientId) throws BankServer.ApiError {
        BankServer.Session session = call.requireSession();
        for (JsonElement u : server.data.getAsJsonObject("signIn").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!user.get("login").getAsString().equals(session.login)) continue;
            for (JsonElement org : user.getAsJsonArray("organizations")) {
                if (org.getAsString().equals(clientId)) return clientId;
            }
        }
        throw new BankServer.ApiError(-101, "No access to the organisation", null);
    }

    JsonArray ofClient(BankServer.Call call, String key) throws BankServer.ApiError {
        String clientId = client(call, call.param("clientId"));
        String bankId = call.param("bankId");
        return select(list(key), o -> o.get("clientId").getAsString().equals(clientId)
                && o.get("bankId").getAsString().equals(bankId));
    }

    static JsonObject states(JsonObject item) {
        return wrap("states", item.getAsJsonArray("states"));
    }

    static JsonObject state(String name, String code, String user) {
        JsonObject state = new JsonObject();
        state.addProperty("name", name);
        state.addProperty("code", code);
        state.addProperty("userName", user);
        state.addProperty("date", new SimpleDateFormat(DATE + " HH:mm", Locale.ENGLISH).format(new Date()));
        return state;
    }

    String userName(BankServer.Call call) {
        for (JsonElement u : server.data.getAsJsonObject("signIn").getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equals(call.session.login)) {
                return u.getAsJsonObject().get("userName").getAsString();
            }
        }
        return call.session.login;
    }

    static String today() {
        return new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date());
    }

    static long nextId(JsonArray items) {
        long max = 0;
        for (JsonElement e : items) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    // ---- loans

    private JsonElement loanSchedule(BankServer.Call call) throws BankServer.ApiError {
        JsonObject loan = byId(list("loans"), call.param("docId"));
        client(call, loan.get("clientId").getAsString());
        if (!loan.has("schedule")) throw new BankServer.ApiError(-101, "The loan has no schedule", null);
        JsonObject answer = new JsonObject();
        answer.add("actualPayments", scheduleTotals(loan.getAsJsonObject("schedule").getAsJsonArray("actual")));
        answer.add("plannedPayments", scheduleTotals(loan.getAsJsonObject("schedule").getAsJsonArray("planned")));
        return answer;
    }

    private static JsonObject scheduleTotals(JsonArray rows) {
        JsonObject item = new JsonObject();
        String[][] sums = {{"chargesAmount", "chargesAmount"}, {"interestAmount", "interestAmount"},
                {"principalAmount", "principalAmount"}, {"totalAmount", "amount"}};
        for (String[] sum : sums) {
            java.math.BigDecimal total = java.math.BigDecimal.ZERO;
            for (JsonElement r : rows) total = total.add(r.getAsJsonObject().get(sum[1]).getAsBigDecimal());
            item.addProperty(sum[0], total);
        }
        item.add("schedules", rows);
        return item;
    }

    // ---- corporate cards

    /** The caller's card accounts of the organisation and bank the call names. */
    java.util.List<JsonObject> accountsOf(BankServer.Call call) throws BankServer.ApiError {
        String clientId = client(call, call.param(call.param("clientId") != null ? "clientId" : "curOrgId"));
        String bankId = call.param("bankId");
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : list("cardAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("clientId").getAsString().equals(clientId) && a.get("bankId").getAsString().equals(bankId)) out.add(a);
        }
        return out;
    }

    /** The card account, when one of the caller's organisations holds it. */
    JsonObject cardAccount(BankServer.Call call, String accountId) throws BankServer.ApiError {
        for (JsonElement e : list("cardAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("accountId").getAsString().equals(accountId)) {
                client(call, a.get("clientId").getAsString());
                return a;
            }
        }
        throw new BankServer.ApiError(-101, "Unknown account " + accountId, null);
    }

    private JsonObject card(BankServer.Call call) throws BankServer.ApiError {
        JsonObject card = byId(list("cards"), call.param("corpCardId"));
        if (!card.get("accountId").getAsString().equals(call.param("accountId"))) {
            throw new BankServer.ApiError(-101, "The card is not on this account", null);
        }
        cardAccount(call, call.param("accountId"));
        return card;
    }

    private JsonElement cards(BankServer.Call call) throws BankServer.ApiError {
        JsonArray out = new JsonArray();
        for (JsonObject account : accountsOf(call)) {
            for (JsonElement e : list("cards")) {
                JsonObject card = strip(e.getAsJsonObject());
                if (card.get("accountId").getAsLong() != account.get("accountId").getAsLong()) continue;
                String status = card.get("status").getAsString();
                card.addProperty("canLock", status.equals("WORK"));
                card.addProperty("canUnlock", status.equals("BLOCK"));
                out.add(card);
            }
        }
        return out;
    }

    private JsonElement motions(BankServer.Call call) throws BankServer.ApiError {
        JsonObject card = card(call);
        SimpleDateFormat day = new SimpleDateFormat(DATE, Locale.ENGLISH);
        long from = parseDate(call.param("dateFrom"), Long.MIN_VALUE);
        long to = parseDate(call.param("dateTo"), Long.MAX_VALUE);
        java.math.BigDecimal min = decimal(call.param("minAmount")), max = decimal(call.param("maxAmount"));
        boolean confirmedOnly = "true".equals(call.param("confirmedOnly"));
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : list("cardMotions")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("cardId").getAsString().equals(card.get("id").getAsString())) continue;
            Date date = new Date(now - TimeUnit.DAYS.toMillis(m.get("daysAgo").getAsInt()));
            long dayStart = parseDate(day.format(date), 0);
            java.math.BigDecimal amount = m.get("amount").getAsBigDecimal();
            if (dayStart < from || dayStart > to || confirmedOnly && m.get("hold").getAsBoolean()
                    || min != null && amount.abs().compareTo(min) < 0 || max != null && amount.abs().compareTo(max) > 0) {
                continue;
            }
            JsonObject motion = m.deepCopy();
            motion.remove("cardId");
            motion.remove("daysAgo");
            motion.remove("time");
            motion.addProperty("date", day.format(date) + " " + m.get("time").getAsString());
            motion.add("currency", seedCurrency());
            out.add(motion);
        }
        return out;
    }

    private JsonObject seedCurrency() {
        return list("servicePackages").get(0).getAsJsonObject().getAsJsonObject("currency");
    }

    private static long parseDate(String text, long otherwise) {
        try {
            return text == null || text.isEmpty() ? otherwise : new SimpleDateFormat(DATE, Locale.ENGLISH).parse(text).getTime();
        } catch (java.text.ParseException e) {
            return otherwise;
        }
    }

    private static java.math.BigDecimal decimal(String text) {
        return text == null || text.isEmpty() ? null : new java.math.BigDecimal(text);
    }

    private JsonElement blockUnblock(BankServer.Call call) throws BankServer.ApiError {
        JsonObject card = card(call);
        boolean block = "true".equals(call.param("block"));
        String status = card.get("status").getAsString();
        if (block ? !status.equals("WORK") : !status.equals("BLOCK")) {
            throw new BankServer.ApiError(-101, block ? "The card is not working" : "The card is not blocked", null);
        }
        JsonObject reason = byId(list("cardReasons"), call.param("cardStateMapId"));
        if (reason.get("block").getAsBoolean() != block) throw new BankServer.ApiError(-101, "Wrong reason", null);
        server.requireOtp(call);
        card.addProperty("status", block ? "BLOCK" : "WORK");
        JsonObject request = new JsonObject();
        request.addProperty("id", nextId(list("cardRequests")));
        request.add("accountId", card.get("accountId"));
        request.addProperty("docDate", today());
        request.addProperty("number", String.valueOf(request.get("id").getAsLong() - 700));
        request.addProperty("type", block ? "BLOCK" : "UNBLOCK");
        request.addProperty("name", block ? "Block a card" : "Unblock a card");
        request.add("panTail", card.get("panTail"));
        request.add("cardHolderFullName", card.get("holder"));
        request.addProperty("comment", reason.get("reason").getAsString()
                + (call.param("additionalInfo") == null ? "" : ": " + call.param("additionalInfo")));
        JsonArray states = new JsonArray();
        states.add(state("Executed", "PROCESSED", userName(call)));
        request.add("states", states);
        list("cardRequests").add(request);
        return null;
    }

    private JsonElement cardRequests(BankServer.Call call) throws BankServer.ApiError {
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (JsonObject account : accountsOf(call)) ids.add(account.get("accountId").getAsString());
        String asked = call.param("accountIds");
        if (asked != null) ids.retainAll(java.util.Arrays.asList(asked.split(",")));
        JsonArray out = new JsonArray();
        for (JsonElement e : list("cardRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (!ids.contains(r.get("accountId").getAsString())) continue;
            JsonObject copy = strip(r);
            JsonArray states = r.getAsJsonArray("states");
            copy.add("state", states.get(states.size() - 1));
            out.add(copy);
        }
        return wrap("requestsList", out);
    }

    /**
     * The card request form: the account list comes from the caller's card accounts; choosing the
     * card type (a change event) fills the holder field with the user's name when it is empty.
     */
    private JsonElement cardRequestForm(BankServer.Call call) throws BankServer.ApiError {
        JsonObject values = call.json.has("corpCardStatement") ? call.json.getAsJsonObject("corpCardStatement") : new JsonObject();
        JsonArray fields = new JsonArray();
        for (JsonElement e : list("cardRequestForm")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            String key = field.get("requestKey").getAsString();
            if (key.equals("accountId")) {
                JsonArray accounts = new JsonArray();
                for (JsonObject a : accountsOf(call)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", a.get("accountId").getAsString());
                    item.addProperty("name", a.get("accountId").getAsString());
                    accounts.add(item);
                }
                field.add("values", accounts);
            }
            if (values.has(key)) field.add("defaultValue", values.get(key));
            if (key.equals("cardHolderFullName") && !values.has(key) && "cardType".equals(call.param("chFldReqKey"))) {
                field.addProperty("defaultValue", userName(call).toUpperCase(Locale.ENGLISH));
            }
            fields.add(field);
        }
        JsonObject form = new JsonObject();
        form.addProperty("documentTypeId", 0);
        form.add("fields", fields);
        return form;
    }

    private JsonElement sendCardRequest(BankServer.Call call) throws BankServer.ApiError {
        JsonObject values = call.json.getAsJsonObject("corpCardStatement");
        JsonObject errors = new JsonObject();
        for (JsonElement e : list("cardRequestForm")) {
            String key = e.getAsJsonObject().get("requestKey").getAsString();
            if (values == null || !values.has(key) || values.get(key).getAsString().trim().isEmpty()) errors.addProperty(key, "empty");
        }
        if (errors.size() > 0) throw new BankServer.ApiError(-101, "Fill in: " + String.join(", ", errors.keySet()), null);
        boolean known = false;
        for (JsonObject a : accountsOf(call)) known |= a.get("accountId").getAsString().equals(values.get("accountId").getAsString());
        if (!known) throw new BankServer.ApiError(-101, "Unknown account", null);
        JsonObject request = new JsonObject();
        request.addProperty("id", nextId(list("cardRequests")));
        request.addProperty("accountId", values.get("accountId").getAsLong());
        request.addProperty("docDate", today());
        request.addProperty("number", String.valueOf(request.get("id").getAsLong() - 700));
        request.addProperty("type", "ISSUE");
        request.addProperty("name", "New card");
        for (String key : new String[]{"cardType", "cardHolderFullName", "deliveryDestinationAddress"}) request.add(key, values.get(key));
        JsonArray states = new JsonArray();
        states.add(state("Sent", "IN_PROCESS", userName(call)));
        request.add("states", states);
        list("cardRequests").add(request);
        return null;
    }

    // ---- service packages

    private JsonObject packageOf(long id) throws BankServer.ApiError {
        return strip(byId(list("servicePackages"), String.valueOf(id)));
    }

    private JsonElement futurePackages(BankServer.Call call) throws BankServer.ApiError {
        JsonArray out = new JsonArray();
        String ids = call.param("accountId");
        java.util.List<String> asked = ids == null ? java.util.List.of() : java.util.Arrays.asList(ids.split(","));
        for (JsonElement e : list("accountPackages")) {
            JsonObject p = e.getAsJsonObject();
            if (!asked.contains(p.get("accountId").getAsString()) || parseDate(p.get("startDate").getAsString(), 0)
                    <= System.currentTimeMillis()) {
                continue;
            }
            cardAccount(call, p.get("accountId").getAsString());
            JsonObject copy = strip(p);
            copy.add("servicePackage", packageOf(p.get("servicePackageId").getAsLong()));
            out.add(copy);
        }
        return wrap("accountServicePackages", out);
    }

    private JsonElement packageStatements(BankServer.Call call) throws BankServer.ApiError {
        String orgId = client(call, call.param("orgId"));
        String bankId = call.param("bankId");
        String accountId = call.param("accountId");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("packageStatements")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.get("orgId").getAsString().equals(orgId) || !s.get("bankId").getAsString().equals(bankId)
                    || accountId != null && !s.get("accountId").getAsString().equals(accountId)) {
                continue;
            }
            JsonObject copy = strip(s);
            JsonObject pkg = packageOf(s.get("servicePackageId").getAsLong());
            copy.add("servicePackageCode", pkg.get("code"));
            copy.add("servicePackageName", pkg.get("name"));
            JsonArray states = s.getAsJsonArray("states");
            copy.add("currentState", states.get(states.size() - 1));
            out.add(copy);
        }
        return wrap("servicePackageStatements", out);
    }

    /** A request to set (or change) the account's package; it starts on the first of next month. */
    private JsonElement createPackageStatement(BankServer.Call call) throws BankServer.ApiError {
        JsonObject account = cardAccount(call, call.param("accountId"));
        JsonObject pkg = packageOf(Long.parseLong(call.param("servicePackageId")));
        JsonObject current = null;
        for (JsonElement e : list("accountPackages")) {
            if (e.getAsJsonObject().get("accountId").equals(account.get("accountId"))) current = e.getAsJsonObject();
        }
        if (current != null && current.get("servicePackageId").getAsLong() == pkg.get("id").getAsLong()) {
            throw new BankServer.ApiError(-101, "The account already has this package", null);
        }
        JsonObject statement = new JsonObject();
        statement.addProperty("id", nextId(list("packageStatements")));
        statement.add("orgId", account.get("clientId"));
        statement.add("bankId", account.get("bankId"));
        statement.add("accountId", account.get("accountId"));
        statement.addProperty("accountNumber", account.has("number") ? account.get("number").getAsString() : "");
        statement.addProperty("date", today());
        statement.addProperty("statementType", current == null ? "SET_SERVICE_PACKAGE" : "CHANGE_SERVICE_PACKAGE");
        statement.add("servicePackageId", pkg.get("id"));
        JsonArray states = new JsonArray();
        states.add(state("Sent", "IN_PROCESS", userName(call)));
        statement.add("states", states);
        list("packageStatements").add(statement);
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.MONTH, 1);
        start.set(java.util.Calendar.DAY_OF_MONTH, 1);
        JsonObject future = new JsonObject();
        future.add("accountId", account.get("accountId"));
        future.add("servicePackageId", pkg.get("id"));
        future.addProperty("startDate", new SimpleDateFormat(DATE, Locale.ENGLISH).format(start.getTime()));
        future.addProperty("expired", false);
        list("accountPackages").add(future);
        return null;
    }

    /** The accounts answer with each account's package in force (its latest started one); any account may get one. */
    private JsonElement withPackages(JsonElement answer) throws BankServer.ApiError {
        JsonObject out = answer.deepCopy().getAsJsonObject();
        for (JsonElement a : out.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            account.addProperty("servicePackageCanBeSet", true);
            for (JsonElement e : list("accountPackages")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("accountId").equals(account.get("id"))
                        && parseDate(p.get("startDate").getAsString(), 0) <= System.currentTimeMillis()) {
                    JsonObject current = strip(p);
                    current.add("servicePackage", packageOf(p.get("servicePackageId").getAsLong()));
                    account.add("currentAccountServicePackage", current);
                }
            }
        }
        return out;
    }
}
