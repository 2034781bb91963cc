// Part of the stand-in bank server (not the real one): the services and info calls, from the
// "services" key of bank-data.json: the accountant's calendar, white accounting (scoring, rules,
// subscription), the counterparty (INN) check with its report file, the QR payments registration,
// the exchange rates, and a plain bank services page. The calls that change the state (subscribe,
// unsubscribe, confirmServiceEnable) show in the later answers.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ServicesApi {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.ENGLISH);

    private final BankServer server;
    private final JsonObject seed;
    /** Organisations (regNumber) that accepted the INN check offer. */
    final Set<String> innCheckEnabled = new HashSet<>();
    /** Report files handed out: id to INN. */
    private final Map<String, String> reportFiles = new ConcurrentHashMap<>();

    ServicesApi(BankServer server) {
        this.server = server;
        this.seed = server.data.getAsJsonObject("services");
    }

    void register() {
        server.on("json/dashboard/getBookerEvents", this::bookerEvents);
        server.on("json/whiteAccounting/getScoring", call -> scoring(client(call)));
        server.on("json/whiteAccounting/getScoringRules", this::scoringRules);
        server.on("json/whiteAccounting/getSubscriptionInfo", call -> {
            JsonObject client = client(call);
            if (!subscribed(client)) throw new BankServer.ApiError(-1, "The client is not subscribed to white accounting", null);
            return subscriptionInfo(client);
        });
        server.on("json/whiteAccounting/subscribe", call -> subscription(call, true));
        server.on("json/whiteAccounting/unsubscribe", call -> subscription(call, false));
        server.on("json/innCheck/getSummaryReport", this::summaryReport);
        server.on("json/innCheck/getExpressReport", call -> expressReport(call, false));
        server.on("json/innCheck/confirmServiceEnable", call -> expressReport(call, true));
        server.onRaw("json/innCheck/report", this::reportFile);
        server.on("json/qr/getRegistrationStatus", this::qrStatus);
        server.on("json/getRates", this::rates);
        server.onRaw("services", (call, exchange) -> send(exchange, "text/html", servicesPage()));
        // The accounts part answers the dashboard; the services part adds the white-accounting score.
        BankServer.Endpoint dashboard = server.endpoint("json/dashboard/getAll");
        server.on("json/dashboard/getAll", call -> dashboard(call, dashboard));
    }

    private JsonElement dashboard(BankServer.Call call, BankServer.Endpoint accounts) throws BankServer.ApiError {
        JsonObject answer = accounts != null ? accounts.answer(call).getAsJsonObject() : new JsonObject();
        String regNumber = organization(call, Long.parseLong(call.param("clientId"))).get("regNumber").getAsString();
        String bic = bank(Long.parseLong(call.param("bankId"))).get("bic").getAsString();
        JsonObject client = whiteAccountingClient(bic, regNumber);
        if (client != null) answer.add("score", scoring(client));
        return answer;
    }

    // ---- the accountant's calendar

    /** The events of the asked period; without one (the dashboard's counter), the count of those the dashboard shows. */
    private JsonElement bookerEvents(BankServer.Call call) throws BankServer.ApiError {
        if (call.param("periodBegin") != null) {
            return events(call, date(call.param("periodBegin")), date(call.param("periodEnd")));
        }
        LocalDate today = LocalDate.now();
        JsonObject counter = new JsonObject();
        counter.addProperty("count", String.valueOf(events(call, today.minusDays(3), today.plusDays(7)).size()));
        return counter;
    }

    /** The events of the caller's client and bank dated inside [from, to]; the seed dates them in days from today. */
    JsonArray events(BankServer.Call call, LocalDate from, LocalDate to) throws BankServer.ApiError {
        long clientId = Long.parseLong(call.param("clientId"));
        long bankId = Long.parseLong(call.param("bankId"));
        organization(call, clientId);
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("bookerEvents")) {
            JsonObject event = e.getAsJsonObject();
            LocalDate day = LocalDate.now().plusDays(event.get("day").getAsLong());
            if (event.get("clientId").getAsLong() != clientId || event.get("bankId").getAsLong() != bankId
                    || day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("controlOrganization", event.get("controlOrganization"));
            o.addProperty("date", day.format(DATE));
            o.add("description", event.get("description"));
            o.add("payer", event.get("payer"));
            out.add(o);
        }
        return out;
    }

    // ---- white accounting

    /** The seed's client of the call's bic and regNumber, once the caller may see that organisation. */
    private JsonObject client(BankServer.Call call) throws BankServer.ApiError {
        String regNumber = call.param("regNumber");
        organizationByRegNumber(call, regNumber);
        JsonObject client = whiteAccountingClient(call.param("bic"), regNumber);
        if (client == null) throw new BankServer.ApiError(-1, "White accounting is not available for this client", null);
        return client;
    }

    private JsonObject whiteAccountingClient(String bic, String regNumber) {
        for (JsonElement e : seed.getAsJsonObject("whiteAccounting").getAsJsonArray("clients")) {
            JsonObject client = e.getAsJsonObject();
            if (client.get("bic").getAsString().equals(bic) && client.get("regNumber").getAsString().equals(regNumber)) {
                return client;
            }
        }
        return null;
    }

    /** A subscribed client gets its score, the sum of its rules' scores; the others their turnover figures. */
    JsonObject scoring(JsonObject client) {
        JsonObject info = new JsonObject();
        info.add("lastUpdate", client.get("lastUpdate"));
        if (subscribed(client)) {
            int score = 0;
            for (JsonElement rule : client.getAsJsonArray("rules")) score += rule.getAsJsonObject().get("score").getAsInt();
            info.addProperty("score", score);
        } else if (client.has("clientParams")) {
            info.add("clientParams", client.get("clientParams"));
        }
        return info;
    }

    private JsonElement scoringRules(BankServer.Call call) throws BankServer.ApiError {
        JsonObject client = client(call);
        JsonObject answer = new JsonObject();
        answer.add("info", subscriptionInfo(client));
        answer.add("rules", client.get("rules"));
        return answer;
    }

    private JsonObject subscriptionInfo(JsonObject client) {
        JsonObject info = new JsonObject();
        info.add("price", seed.getAsJsonObject("whiteAccounting").get("price"));
        info.add("bankName", bankByBic(client.get("bic").getAsString()).get("name"));
        if (subscribed(client)) info.add("startDate", client.get("startDate"));
        info.addProperty("isSubscribed", subscribed(client));
        info.add("availableAccounts", client.get("accounts"));
        return info;
    }

    private static boolean subscribed(JsonObject client) {
        return client.get("subscribed").getAsBoolean();
    }

    /** Subscribes (the commission account must be one of the client's) or unsubscribes. */
    private JsonElement subscription(BankServer.Call call, boolean subscribe) throws BankServer.ApiError {
        JsonObject client = client(call);
        JsonObject result = new JsonObject();
        result.addProperty("errorMessage", "");
        String message;
        boolean success = false;
        if (subscribed(client) == subscribe) {
            message = subscribe ? "The client is already subscribed" : "The client is not subscribed";
        } else if (subscribe && !hasAccount(client, call.param("commissionAccountId"))) {
            message = "Choose an account for the commission";
        } else {
            client.addProperty("subscribed", subscribe);
            if (subscribe) client.addProperty("startDate", LocalDate.now().format(DATE));
            message = subscribe ? "White accounting is on" : "White accounting is off";
            success = true;
        }
        result.addProperty("message", message);
        result.addProperty("success", success);
        return result;
    }

    private static boolean hasAccount(JsonObject client, String accountId) {
        for (JsonElement account : client.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("id").getAsString().equals(accountId)) return true;
        }
        return false;
    }

    // ---- the counterparty check

    /** The INN's seeded hints; an unknown INN gets one grey "no data" hint. */
    private JsonElement summaryReport(BankServer.Call call) throws BankServer.ApiError {
        organizationByRegNumber(call, call.param("regNumber"));
        String inn = call.param("inn");
        JsonArray report = summaryHints(inn);
        if (report.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("color", "GRAY");
            none.addProperty("hint", "No data on INN " + inn);
            report = new JsonArray();
            report.add(none);
        }
        JsonObject answer = new JsonObject();
        answer.add("reports", report);
        answer.add("report", report);
        return answer;
    }

    /** The offer until the organisation accepts it (confirmServiceEnable), then the report file's URL. */
    private JsonElement expressReport(BankServer.Call call, boolean accept) throws BankServer.ApiError {
        String regNumber = call.param("regNumber");
        organizationByRegNumber(call, regNumber);
        if (accept) innCheckEnabled.add(regNumber);
        JsonObject answer = new JsonObject();
        String base = "http://127.0.0.1:" + server.port() + BankServer.PREFIX;
        if (!innCheckEnabled.contains(regNumber)) {
            answer.addProperty("urlOffer", base + "services");
        } else {
            String id = UUID.randomUUID().toString();
            reportFiles.put(id, call.param("inn"));
            answer.addProperty("urlReport", base + "json/innCheck/report?id=" + id);
        }
        return answer;
    }

    /** The express report as a one-page PDF of the INN's hints. */
    private void reportFile(BankServer.Call call, HttpExchange exchange) throws IOException {
        String inn = reportFiles.get(String.valueOf(call.param("id")));
        if (inn == null) {
            BankServer.send(exchange, 404, "", null);
            return;
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 40 800 Td (Express report on INN " + inn + ") Tj");
        for (JsonElement hint : summaryHints(inn)) {
            text.append(" 0 -18 Td (").append(hint.getAsJsonObject().get("color").getAsString()).append(": ")
                    .append(hint.getAsJsonObject().get("hint").getAsString().replaceAll("[()\\\\]", "")).append(") Tj");
        }
        send(exchange, "application/pdf", pdf(text.append(" ET").toString()));
    }

    private JsonArray summaryHints(String inn) {
        for (JsonElement e : seed.getAsJsonArray("innReports")) {
            if (e.getAsJsonObject().get("inn").getAsString().equals(inn)) return e.getAsJsonObject().getAsJsonArray("report");
        }
        return new JsonArray();
    }

    private static String pdf(String content) {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        return out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }

    // ---- QR payments, rates, the services page

    private JsonElement qrStatus(BankServer.Call call) throws BankServer.ApiError {
        String regNumber = call.param("regNumber");
        organizationByRegNumber(call, regNumber);
        for (JsonElement e : seed.getAsJsonArray("qr")) {
            JsonObject qr = e.getAsJsonObject();
            if (qr.get("regNumber").getAsString().equals(regNumber) && qr.get("bic").getAsString().equals(call.param("bic"))) {
                JsonObject answer = new JsonObject();
                answer.add("fpsContractId", qr.get("fpsContractId"));
                answer.add("fpdOrganizationId", qr.get("fpdOrganizationId"));
                answer.addProperty("fpsQrCashierAppConnectLink", "https://qr.taltavia.example/connect?organization="
                        + qr.get("fpdOrganizationId").getAsString() + "&contract=" + qr.get("fpsContractId").getAsString());
                return answer;
            }
        }
        throw new BankServer.ApiError(1100, "The organisation is not registered for QR payments", null);
    }

    /** Per asked BIC, its rates for each currency, each with the central bank's rate of that currency. */
    private JsonElement rates(BankServer.Call call) {
        JsonObject rates = seed.getAsJsonObject("rates");
        Set<String> bics = new HashSet<>();
        for (String bic : String.valueOf(call.param("bic")).split(",")) bics.add(bic);
        JsonArray out = new JsonArray();
        for (JsonElement b : rates.getAsJsonArray("banks")) {
            JsonObject bank = b.getAsJsonObject();
            String bic = bank.get("bic").getAsString();
            if (!bics.contains(bic)) continue;
            Map<String, JsonObject> byCode = new LinkedHashMap<>();
            for (JsonElement v : bank.getAsJsonArray("values")) {
                JsonObject value = v.getAsJsonObject().deepCopy();
                String code = value.remove("code").getAsString();
                value.addProperty("currency", code);
                byCode.computeIfAbsent(code, c -> {
                    JsonObject rate = new JsonObject();
                    rate.add("currency", rates.getAsJsonObject("currencies").get(c));
                    rate.addProperty("code", c);
                    rate.addProperty("bic", bic);
                    if (rates.getAsJsonObject("centralBank").has(c)) rate.add("cb", rates.getAsJsonObject("centralBank").get(c));
                    rate.add("values", new JsonArray());
                    return rate;
                }).getAsJsonArray("values").add(value);
            }
            byCode.values().forEach(out::add);
        }
        JsonObject answer = new JsonObject();
        answer.add("rates", out);
        return answer;
    }

    private String servicesPage() {
        StringBuilder page = new StringBuilder("<html><body><h1>Bank services</h1><ul>");
        page.append("<li>White accounting: ").append(seed.getAsJsonObject("whiteAccounting").get("price")).append(" RUB a month</li>");
        page.append("<li>Counterparty check: express reports on any INN</li>");
        page.append("<li><a href=\"https://www.cbr.ru/\">The central bank's rates</a></li></ul></body></html>");
        return page.toString();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- the login data: who may see which organisation

    private JsonObject organization(BankServer.Call call, long id) throws BankServer.ApiError {
        for (JsonElement o : organizations(call)) {
            if (o.getAsJsonObject().get("id").getAsLong() == id) return o.getAsJsonObject();
        }
        throw new BankServer.ApiError(-1, "No such organisation", null);
    }

    private JsonObject organizationByRegNumber(BankServer.Call call, String regNumber) throws BankServer.ApiError {
        for (JsonElement o : organizations(call)) {
            if (o.getAsJsonObject().get("regNumber").getAsString().equals(regNumber)) return o.getAsJsonObject();
        }
        throw new BankServer.ApiError(-1, "No such organisation", null);
    }

    /** The organisations of the signed-in user. */
    private JsonArray organizations(BankServer.Call call) throws BankServer.ApiError {
        String login = call.requireSession().login;
        JsonObject signIn = server.data.getAsJsonObject("signIn");
        Set<Long> ids = new HashSet<>();
        for (JsonElement u : signIn.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equals(login)) {
                u.getAsJsonObject().getAsJsonArray("organizations").forEach(id -> ids.add(id.getAsLong()));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement o : signIn.getAsJsonArray("organizations")) {
            if (ids.contains(o.getAsJsonObject().get("id").getAsLong())) out.add(o);
        }
        return out;
    }

    private JsonObject bank(long id) {
        for (JsonElement b : server.data.getAsJsonObject("signIn").getAsJsonArray("banks")) {
            if (b.getAsJsonObject().get("id").getAsLong() == id) return b.getAsJsonObject();
        }
        return new JsonObject();
    }

    private JsonObject bankByBic(String bic) {
        for (JsonElement b : server.data.getAsJsonObject("signIn").getAsJsonArray("banks")) {
            if (b.getAsJsonObject().get("bic").getAsString().equals(bic)) return b.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static LocalDate date(String value) throws BankServer.ApiError {
        try {
            return LocalDate.parse(value, DATE);
        } catch (RuntimeException e) {
            throw new BankServer.ApiError(-1, "Wrong date " + value, null);
        }
    }
}
