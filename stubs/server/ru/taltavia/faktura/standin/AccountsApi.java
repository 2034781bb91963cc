// Part of the stand-in bank server (not the real one): the organisations' accounts, their
// restrictions and operations (the statement), the dashboard with its event counters, statements
// sent by e-mail, and the returned payments the dashboard lists. Seeded from the "accounts" key of
// bank-data.json; an operation's date is "daysAgo" days before the day the server starts. Payments
// are the top-level "payments" array that the payments part keeps; this part only counts them,
// lists the returned ones and marks them viewed.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

final class AccountsApi {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** The dashboard's events (the app's EventType): the key in getAll and the counter call. */
    private static final String[][] EVENTS = {{"paymentsToSign", "getPaymentsToSignCounter"},
            {"paymentsReturned", "getRejectedPaymentsCounter"}, {"urgentMessage", "getUrgentFreeDocumentsCounter"},
            {"freeDocumentsRejectedNew", "getNewRejectedFreeDocumentsCounter"}, {"bookerEvents", "getBookerEvents"}};
    private static final Predicate<JsonObject> TO_SIGN = p -> "TO_SIGN".equals(text(p, "stateGroup"));
    private static final Predicate<JsonObject> NEW_RETURNED = p -> "RETURNED".equals(text(p, "stateGroup"))
            && !(p.has("viewed") && p.get("viewed").getAsBoolean());

    private final BankServer server;
    private final JsonObject accounts;

    AccountsApi(BankServer server) {
        this.server = server;
        accounts = server.data.getAsJsonObject("accounts");
        LocalDate today = LocalDate.now();
        for (JsonElement e : accounts.getAsJsonArray("motions")) {
            JsonObject motion = e.getAsJsonObject();
            String date = today.minusDays(motion.get("daysAgo").getAsLong()).format(DATE);
            motion.addProperty("operDate", date);
            motion.addProperty("date", date);
        }
        if (!accounts.has("sentMail")) accounts.add("sentMail", new JsonArray());
        if (!server.data.has("payments")) server.data.add("payments", new JsonArray());
    }

    void register() {
        server.on("json/getAccounts", call -> {
            JsonObject answer = new JsonObject();
            answer.add("accounts", accountsOf(call));
            return answer;
        });
        server.on("json/getAccountRestrictions", this::restrictions);
        server.on("json/getMotions", this::motions);
        server.on("json/dashboard/getAll", this::dashboard);
        server.on("json/dashboard/getPaymentsToSignCounter", call -> counter(payments(call, TO_SIGN)));
        server.on("json/dashboard/getRejectedPaymentsCounter", call -> counter(payments(call, NEW_RETURNED)));
        server.on("json/dashboard/getNewRejectedPayments", this::newRejectedPayments);
        server.on("json/payments/readAllRejected", call -> {
            for (JsonObject payment : payments(call, NEW_RETURNED)) payment.addProperty("viewed", true);
            return null;
        });
        server.on("json/email/sendMotionList", call -> sendMail(call, account(call, call.param("accountId"))));
        server.on("json/email/sendMotion", call -> {
            document(call, call.param("docId"));
            return sendMail(call, null);
        });
    }

    /** The organisations the signed-in user works for. */
    private JsonArray organizations(BankServer.Call call) throws BankServer.ApiError {
        String login = call.requireSession().login;
        return find(server.data.getAsJsonObject("signIn").getAsJsonArray("users"),
                u -> u.get("login").getAsString().equals(login)).getAsJsonArray("organizations");
    }

    /** The organisation (clientId) of the call, if the signed-in user works for it. */
    private long client(BankServer.Call call) throws BankServer.ApiError {
        long clientId = parseLong(call.param("clientId"));
        if (organizations(call).contains(new JsonPrimitive(clientId))) return clientId;
        throw new BankServer.ApiError(-101, "The organisation is not available to this user", null);
    }

    private JsonArray accountsOf(BankServer.Call call) throws BankServer.ApiError {
        long clientId = client(call);
        long bankId = parseLong(call.param("bankId"));
        JsonArray list = new JsonArray();
        for (JsonElement e : accounts.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("clientId").getAsLong() == clientId && account.get("bankId").getAsLong() == bankId) {
                list.add(account);
            }
        }
        return list;
    }

    /** The account with this id, if it belongs to an organisation of the signed-in user. */
    private JsonObject account(BankServer.Call call, String id) throws BankServer.ApiError {
        JsonObject account = find(accounts.getAsJsonArray("accounts"), a -> a.get("id").getAsString().equals(id));
        if (account.has("clientId") && organizations(call).contains(account.get("clientId"))) return account;
        throw new BankServer.ApiError(-101, "No such account", null);
    }

    private JsonElement restrictions(BankServer.Call call) throws BankServer.ApiError {
        JsonArray list = new JsonArray();
        String ids = call.param("accountId");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            account(call, id);
            for (JsonElement r : accounts.getAsJsonArray("restrictions")) {
                if (r.getAsJsonObject().get("accountId").getAsString().equals(id)) list.add(r);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("accountRestrictions", list);
        return answer;
    }

    /**
     * One page of the account's operations, newest day first, after the one named lastId; type
     * INCOMING or OUTCOMING keeps credits or debits, minAmount/maxAmount bound the sum and
     * dateFrom/dateTo the day. Each day up to the page's end gets its debit and credit totals over
     * every operation of that day that passes the filter (the app keeps the last answer's totals).
     */
    private JsonElement motions(BankServer.Call call) throws BankServer.ApiError {
        JsonObject account = account(call, call.param("accountId"));
        String type = call.param("type");
        BigDecimal min = decimal(call.param("minAmount"));
        BigDecimal max = decimal(call.param("maxAmount"));
        LocalDate from = date(call.param("dateFrom"));
        LocalDate to = date(call.param("dateTo"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : accounts.getAsJsonArray("motions")) {
            JsonObject m = e.getAsJsonObject();
            BigDecimal sum = m.get("turnover").getAsBigDecimal();
            BigDecimal abs = sum.abs();
            LocalDate day = LocalDate.parse(m.get("operDate").getAsString(), DATE);
            if (m.get("accountId").equals(account.get("id"))
                    && !("INCOMING".equals(type) && sum.signum() < 0)
                    && !("OUTCOMING".equals(type) && sum.signum() > 0)
                    && (min == null || abs.compareTo(min) >= 0) && (max == null || abs.compareTo(max) <= 0)
                    && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
                all.add(m);
            }
        }
        all.sort(Comparator.comparing((JsonObject m) -> LocalDate.parse(m.get("operDate").getAsString(), DATE))
                .thenComparing(m -> m.get("id").getAsLong()).reversed());
        int start = 0;
        String lastId = call.param("lastId");
        for (int i = 0; lastId != null && i < all.size(); i++) {
            if (all.get(i).get("id").getAsString().equals(lastId)) start = i + 1;
        }
        int count = call.param("count") == null ? 40 : Integer.parseInt(call.param("count"));
        JsonArray page = new JsonArray();
        Map<String, BigDecimal[]> totals = new LinkedHashMap<>();
        int end = Math.min(all.size(), start + count);
        for (int i = 0; i < end; i++) {
            if (i >= start) page.add(wireMotion(account, all.get(i)));
            totals.put(all.get(i).get("operDate").getAsString(), new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        }
        for (JsonObject m : all) {
            BigDecimal[] day = totals.get(m.get("operDate").getAsString());
            BigDecimal sum = m.get("turnover").getAsBigDecimal();
            if (day != null) day[sum.signum() < 0 ? 0 : 1] = day[sum.signum() < 0 ? 0 : 1].add(sum.abs());
        }
        JsonArray turnoverTotals = new JsonArray();
        totals.forEach((date, sums) -> {
            JsonObject total = new JsonObject();
            total.addProperty("date", date);
            total.add("currency", account.get("currency"));
            total.addProperty("debit", sums[0]);
            total.addProperty("credit", sums[1]);
            turnoverTotals.add(total);
        });
        JsonObject answer = new JsonObject();
        answer.add("motions", page);
        answer.add("turnoverTotals", turnoverTotals);
        return answer;
    }

    /** The operation as the app reads it: the account's own side from its organisation and bank. */
    private JsonObject wireMotion(JsonObject account, JsonObject m) {
        JsonObject out = m.deepCopy();
        boolean debit = m.get("turnover").getAsBigDecimal().signum() < 0;
        out.addProperty("debit", debit);
        out.add("currency", account.get("currency"));
        JsonObject own = new JsonObject();
        JsonObject org = find(server.data.getAsJsonObject("signIn").getAsJsonArray("organizations"),
                o -> o.get("id").equals(account.get("clientId")));
        JsonObject bank = find(server.data.getAsJsonObject("signIn").getAsJsonArray("banks"),
                b -> b.get("id").equals(account.get("bankId")));
        own.add("name", org.get("name"));
        own.add("inn", org.get("inn"));
        own.add("kpp", org.get("kpp"));
        own.add("account", account.get("number"));
        own.add("bank", bank.get("name"));
        JsonElement other = accounts.getAsJsonObject("counterparties").get(m.get("counterparty").getAsString());
        out.add(debit ? "payer" : "payee", own);
        out.add(debit ? "payee" : "payer", other);
        return out;
    }

    /**
     * Today's turnover per account of the organisation in the bank, and each event's counter as
     * the part that holds its payments or documents counts it.
     */
    private JsonElement dashboard(BankServer.Call call) throws BankServer.ApiError {
        String today = LocalDate.now().format(DATE);
        JsonArray amounts = new JsonArray();
        for (JsonElement a : accountsOf(call)) {
            BigDecimal debit = BigDecimal.ZERO;
            BigDecimal credit = BigDecimal.ZERO;
            for (JsonElement e : accounts.getAsJsonArray("motions")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("accountId").equals(a.getAsJsonObject().get("id")) && m.get("operDate").getAsString().equals(today)) {
                    BigDecimal sum = m.get("turnover").getAsBigDecimal();
                    if (sum.signum() < 0) debit = debit.add(sum.negate());
                    else credit = credit.add(sum);
                }
            }
            JsonObject turnover = new JsonObject();
            turnover.add("accountId", a.getAsJsonObject().get("id"));
            turnover.addProperty("debitAmount", debit);
            turnover.addProperty("creditAmount", credit);
            amounts.add(turnover);
        }
        JsonObject motionsInfo = new JsonObject();
        motionsInfo.addProperty("dateFrom", today);
        motionsInfo.add("amounts", amounts);
        JsonObject answer = new JsonObject();
        answer.add("motionsInfo", motionsInfo);
        for (String[] event : EVENTS) {
            JsonElement count = server.answer("json/dashboard/" + event[1], call);
            if (count != null) answer.add(event[0], count);
        }
        return answer;
    }

    /** The organisation's payments in the call's bank that pass the test. */
    private List<JsonObject> payments(BankServer.Call call, Predicate<JsonObject> test) throws BankServer.ApiError {
        long clientId = client(call);
        String bankId = call.param("bankId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("clientId").getAsLong() == clientId && p.get("bankId").getAsString().equals(bankId) && test.test(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private JsonElement counter(List<JsonObject> list) {
        JsonObject count = new JsonObject();
        count.addProperty("count", list.size() > 99 ? "99+" : String.valueOf(list.size()));
        return count;
    }

    /** The returned payments not yet viewed, newest first, paged by lastId. */
    private JsonElement newRejectedPayments(BankServer.Call call) throws BankServer.ApiError {
        List<JsonObject> list = payments(call, NEW_RETURNED);
        list.sort(Comparator.comparing((JsonObject p) -> p.get("id").getAsLong()).reversed());
        int start = 0;
        String lastId = call.param("lastId");
        for (int i = 0; lastId != null && i < list.size(); i++) {
            if (list.get(i).get("id").getAsString().equals(lastId)) start = i + 1;
        }
        int count = call.param("count") == null ? 40 : Integer.parseInt(call.param("count"));
        JsonArray page = new JsonArray();
        for (JsonObject p : list.subList(start, Math.min(list.size(), start + count))) {
            JsonObject out = p.deepCopy();
            out.addProperty("isViewed", false);
            if (!out.has("amount") && out.has("sum")) out.add("amount", out.get("sum"));
            page.add(out);
        }
        JsonObject answer = new JsonObject();
        answer.add("payments", page);
        return answer;
    }

    /** Keeps the letter in the outbox: the statement of an account for a period, or one document. */
    private JsonElement sendMail(BankServer.Call call, JsonObject account) throws BankServer.ApiError {
        call.requireSession();
        String email = call.param("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new BankServer.ApiError(-101, "Check the e-mail address", null);
        }
        JsonObject letter = new JsonObject();
        letter.addProperty("email", email);
        if (account != null) {
            letter.add("accountId", account.get("id"));
            letter.addProperty("dateFrom", call.param("dateFrom"));
            letter.addProperty("dateTo", call.param("dateTo"));
        } else {
            letter.addProperty("docId", call.param("docId"));
        }
        accounts.getAsJsonArray("sentMail").add(letter);
        return null;
    }

    /** The statement operation or payment with this id, if it is the signed-in user's. */
    private void document(BankServer.Call call, String id) throws BankServer.ApiError {
        for (JsonElement e : accounts.getAsJsonArray("motions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                account(call, e.getAsJsonObject().get("accountId").getAsString());
                return;
            }
        }
        for (JsonElement e : server.data.getAsJsonArray("payments")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                if (organizations(call).contains(e.getAsJsonObject().get("clientId"))) return;
            }
        }
        throw new BankServer.ApiError(-101, "No such document", null);
    }

    private static JsonObject find(JsonArray array, Predicate<JsonObject> test) {
        for (JsonElement e : array) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static BigDecimal decimal(String value) {
        return value == null || value.isEmpty() ? null : new BigDecimal(value.replace(',', '.').replace(" ", ""));
    }

    private static LocalDate date(String value) {
        return value == null || value.isEmpty() ? null : LocalDate.parse(value, DATE);
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
