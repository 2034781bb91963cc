// Part of the stand-in bank server (not the real one): payments, their forms, templates and look-ups.
// The payments are the "payments" array of bank-data.json (the accounts part reads it too); the forms,
// templates, counterparties, banks, budget codes and the tariff come from payments-data.json. The
// client's accounts are whatever the "accounts" key of the server's data holds.
package ru.taltavia.faktura.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PaymentsApi {
    private static final String[] TYPE_URLS = {"TRANSFER_OWN_INSIDE_BANK", "transferToOwnAccount",
            "TRANSFER_ORG", "transferToOrganization", "TRANSFER_NATURAL_PERSON", "transferToNaturalPerson",
            "HOUSE_AND_UTILITY", "transferToHouseAndUtility", "BUDGET", "transferToBudget",
            "BUDGET_TAX", "transferToBudgetTax", "BUDGET_CUSTOMS", "transferToBudgetCustoms"};

    private final BankServer server;
    final JsonObject setup;

    PaymentsApi(BankServer server) {
        this.server = server;
        setup = JsonParser.parseReader(new InputStreamReader(
                PaymentsApi.class.getResourceAsStream("/payments-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register() {
        server.on("json/getPayments", this::list);
        server.on("json/getPaymentHistory", call -> {
            JsonObject answer = new JsonObject();
            answer.add("states", history(payment(call, "docId")));
            return answer;
        });
        server.on("json/confirmPayment", this::confirm);
        server.on("json/groupConfirmPayments", this::groupConfirm);
        server.on("json/deletePayment", this::delete);
        server.on("json/revokePayment", this::revoke);
        server.on("json/getExistingPaymentCommission", call -> commission(payment(call, "paymentId")));
        server.on("json/getNewPaymentCommission", call -> {
            JsonObject draft = new JsonObject();
            draft.addProperty("sum", sum(call.param("sum")));
            JsonObject account = account(call.param(accountKey(call)));
            long bankId = account == null ? bankId(call) : bankOf(account);
            draft.addProperty("bankId", bankId);
            draft.add("payee", payee(account == null ? -1 : clientOf(call, account), bankId, call.params));
            return commission(draft);
        });
        server.onRaw("json/getPaymentPdf", this::pdf);
        server.on("json/template/getUserPaymentTemplate", call -> {
            JsonArray templates = new JsonArray();
            for (JsonElement t : setup.getAsJsonArray("templates")) {
                JsonObject template = t.getAsJsonObject();
                if (owned(call, template, "orgId")) {
                    JsonObject out = new JsonObject();
                    for (String key : new String[]{"id", "name", "paymentType"}) out.add(key, template.get(key));
                    templates.add(out);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("templates", templates);
            return answer;
        });
        server.on("json/paymentForm/getByTemplate", call -> {
            JsonObject template = find(setup.getAsJsonArray("templates"), call.param("docId"));
            if (template == null || !owned(call, template, "clientId")) throw notFound();
            return form(call, template.get("paymentType").getAsString(), values(template),
                    template.get("clientId").getAsLong(), template.get("bankId").getAsLong());
        });
        server.on("json/paymentForm/getByMotion", this::formByMotion);
        server.on("json/paymentForm/*", call -> formOfPayment(call, call.param("pathTail")));
        for (int i = 0; i < TYPE_URLS.length; i += 2) {
            String type = TYPE_URLS[i];
            server.on("json/paymentForm/" + TYPE_URLS[i + 1], call -> {
                checkClient(call, longParam(call, "curOrgId"));
                return form(call, type, new LinkedHashMap<>(call.params), longParam(call, "curOrgId"), bankId(call));
            });
            server.on("json/" + TYPE_URLS[i + 1], call -> submit(call, type));
        }
        server.on("json/contragent/search", this::searchCounterparty);
        server.on("json/bank/search", call -> search(call, setup.getAsJsonArray("banks"), "bic", "name"));
        server.on("json/kbk/search", call -> search(call, setup.getAsJsonArray("kbk"), "id", "name"));
        server.on("json/oktmo/search", call -> search(call, setup.getAsJsonArray("oktmo"), "id", "name"));
    }

    /** A payment form for an id: json/paymentForm/<paymentId> (edit or copy). */
    JsonElement formOfPayment(BankServer.Call call, String id) throws BankServer.ApiError {
        JsonObject payment = find(payments(), id);
        if (payment == null || !owned(call, payment, null)) throw notFound();
        Map<String, String> values = values(payment);
        values.put("accountFrom", payment.get("accountId").getAsString());
        values.put("sum", payment.get("sum").getAsBigDecimal().toPlainString());
        values.put("purpose", payment.get("purpose").getAsString());
        values.put("date", payment.get("date").getAsString());
        return form(call, payment.get("paymentType").getAsString(), values,
                payment.get("clientId").getAsLong(), payment.get("bankId").getAsLong());
    }

    JsonArray payments() {
        return server.data.getAsJsonArray("payments");
    }

    // ---- lists, history, actions

    private JsonElement list(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        long clientId = longParam(call, "clientId");
        checkClient(call, clientId);
        String group = call.param("stateGroup");
        long lastId = call.param("lastId") == null ? Long.MAX_VALUE : longParam(call, "lastId");
        int count = call.param("count") == null ? 40 : (int) longParam(call, "count");
        BigDecimal min = decimal(call.param("minAmount")), max = decimal(call.param("maxAmount"));
        Date from = date(call.param("dateFrom")), to = date(call.param("dateTo"));
        String accounts = call.param("accountId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : payments()) {
            JsonObject p = e.getAsJsonObject();
            BigDecimal sum = p.get("sum").getAsBigDecimal();
            Date date = date(p.get("date").getAsString());
            if (p.get("clientId").getAsLong() != clientId || p.get("bankId").getAsLong() != bankId(call)
                    || group != null && !group.equals(p.get("stateGroup").getAsString())
                    || p.get("id").getAsLong() >= lastId
                    || accounts != null && !("," + accounts + ",").contains("," + p.get("accountId").getAsString() + ",")
                    || min != null && sum.compareTo(min) < 0 || max != null && sum.compareTo(max) > 0
                    || from != null && date.before(from) || to != null && date.after(to)) {
                continue;
            }
            found.add(p);
        }
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject p : found.subList(0, Math.min(count, found.size()))) page.add(shown(p));
        JsonObject answer = new JsonObject();
        answer.add("payments", page);
        return answer;
    }

    /** The payment as the app parses it; what it may do follows from its state. */
    JsonObject shown(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "number", "date", "purpose", "payer", "payee", "budget",
                "state", "paymentType"}) {
            if (p.has(key)) out.add(key, p.get(key));
        }
        out.addProperty("docName", "Payment order");
        out.add("currency", JsonParser.parseString("{\"code\":\"RUB\",\"name\":\"Russian rouble\",\"shortName\":\"RUB\",\"roundDecimals\":2}"));
        out.add("amount", p.get("sum"));
        out.add("isViewed", p.get("viewed"));
        String group = p.get("stateGroup").getAsString();
        String code = p.getAsJsonObject("state").get("code").getAsString();
        out.addProperty("processCode", code.equals("SIGNED") ? 1 : group.equals("TO_SIGN") ? 0 : -1);
        out.addProperty("deletionAllowed", group.equals("TO_SIGN") || group.equals("RETURNED"));
        out.addProperty("editingAllowed", group.equals("TO_SIGN"));
        out.addProperty("copyingAllowed", true);
        out.addProperty("revocationAllowed", code.equals("IN_PROCESS"));
        out.addProperty("commissionRequestAllowed", group.equals("TO_SIGN"));
        return out;
    }

    private JsonElement confirm(BankServer.Call call) throws BankServer.ApiError {
        JsonObject payment = payment(call, "docId");
        String refusal = refusal(payment);
        if (refusal != null) throw new BankServer.ApiError(-101, refusal, null);
        if (payment.has("needsCode") && payment.get("needsCode").getAsBoolean()) server.requireOtp(call);
        advance(call, payment);
        return shown(payment);
    }

    private JsonElement groupConfirm(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        List<JsonObject> chosen = new ArrayList<>();
        boolean code = false;
        for (String id : String.valueOf(call.param("docIdList")).split(",")) {
            JsonObject payment = find(payments(), id);
            if (payment == null || !owned(call, payment, null)) throw notFound();
            chosen.add(payment);
            code |= payment.has("needsCode") && payment.get("needsCode").getAsBoolean() && refusal(payment) == null;
        }
        if (code) server.requireOtp(call);
        JsonArray results = new JsonArray();
        for (JsonObject payment : chosen) {
            String refusal = refusal(payment);
            JsonObject result = new JsonObject();
            result.addProperty("result", refusal == null ? 0 : -101);
            if (refusal != null) result.addProperty("message", refusal);
            else advance(call, payment);
            JsonObject item = new JsonObject();
            item.add("id", payment.get("id"));
            item.add("resultObject", result);
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("payments", results);
        return answer;
    }

    /** Why the payment can't be signed or sent now, or null. */
    private String refusal(JsonObject payment) {
        if (!payment.get("stateGroup").getAsString().equals("TO_SIGN")) return "The payment is not waiting for a signature";
        JsonObject account = account(payment.get("accountId").getAsString());
        if (account != null && account.has("saldo") && account.get("saldo").getAsBigDecimal()
                .compareTo(payment.get("sum").getAsBigDecimal()) < 0) {
            return "Not enough money on account " + account.get("number").getAsString();
        }
        return null;
    }

    /** Signing (processCode 0) or sending (1) hands the payment to the bank. */
    private void advance(BankServer.Call call, JsonObject payment) {
        boolean send = payment.getAsJsonObject("state").get("code").getAsString().equals("SIGNED");
        payment.addProperty("stateGroup", "WAIT");
        setState(call, payment, send ? "Sent to the bank" : "Signed and accepted by the bank", "IN_PROCESS", null);
    }

    private JsonElement delete(BankServer.Call call) throws BankServer.ApiError {
        JsonObject payment = payment(call, "paymentId");
        if (!shown(payment).get("deletionAllowed").getAsBoolean()) {
            throw new BankServer.ApiError(-101, "This payment can't be deleted", null);
        }
        payments().remove(payment);
        return null;
    }

    private JsonElement revoke(BankServer.Call call) throws BankServer.ApiError {
        JsonObject payment = payment(call, "paymentId");
        String reason = call.param("reason");
        if (!shown(payment).get("revocationAllowed").getAsBoolean()) {
            throw new BankServer.ApiError(-101, "This payment can't be revoked", null);
        }
        if (reason == null || reason.trim().isEmpty()) throw new BankServer.ApiError(-101, "Give the reason", null);
        setState(call, payment, "Revocation requested", "REVOKE_SENT", reason);
        return null;
    }

    private void setState(BankServer.Call call, JsonObject payment, String name, String code, String notes) {
        JsonObject state = new JsonObject();
        state.addProperty("name", name);
        state.addProperty("userName", user(call).get("userName").getAsString());
        state.addProperty("code", code);
        state.addProperty("date", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date()));
        if (notes != null) state.addProperty("notes", notes);
        history(payment).add(state);
        payment.add("state", state);
    }

    private static JsonArray history(JsonObject payment) {
        if (!payment.has("history")) {
            JsonArray history = new JsonArray();
            if (payment.has("state")) history.add(payment.get("state"));
            payment.add("history", history);
        }
        return payment.getAsJsonArray("history");
    }

    /** The bank's fee: a share of the sum within its bounds, none inside the bank when the tariff says so. */
    private JsonElement commission(JsonObject payment) {
        JsonObject tariff = setup.getAsJsonObject("tariff");
        BigDecimal fee = payment.get("sum").getAsBigDecimal().multiply(tariff.get("percent").getAsBigDecimal())
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                .max(tariff.get("min").getAsBigDecimal()).min(tariff.get("max").getAsBigDecimal());
        JsonElement payee = payment.get("payee");
        String bank = payee != null && payee.isJsonObject() && payee.getAsJsonObject().has("bank")
                ? payee.getAsJsonObject().get("bank").getAsString() : null;
        if (tariff.get("ownBankFree").getAsBoolean() && bankName(payment.get("bankId").getAsLong()).equals(bank)) {
            fee = BigDecimal.ZERO.setScale(2);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("amount", fee);
        answer.add("currency", JsonParser.parseString("{\"code\":\"RUB\",\"name\":\"Russian rouble\",\"shortName\":\"RUB\",\"roundDecimals\":2}"));
        return answer;
    }

    // ---- forms

    /** The form of the type with the values filled in; fields shown only in a mode appear when it is chosen. */
    JsonObject form(BankServer.Call call, String type, Map<String, String> values, long clientId, long bankId)
            throws BankServer.ApiError {
        String changed = call.param("chFldReqId");
        if ("payeeSearchByInn".equals(changed)) fillPayee(call, values);
        JsonArray fields = new JsonArray();
        for (JsonElement e : setup.getAsJsonObject("forms").getAsJsonArray(type)) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            if (!shownIn(field, values)) continue;
            field.remove("showWhen");
            String key = field.get("requestKey").getAsString();
            String value = values.get(key);
            if (field.get("type").getAsString().equals("ACCOUNT_SELECT")) {
                JsonArray ids = new JsonArray();
                for (JsonObject account : accounts(clientId, bankId)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", account.get("id").getAsString());
                    item.add("name", account.get("number"));
                    ids.add(item);
                }
                field.add("values", ids);
            }
            if (field.get("type").getAsString().equals("DATE")) {
                // A payment is dated from today up to ten days ahead: the picker's bounds.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                long today = System.currentTimeMillis();
                if (value == null || value.isEmpty()) value = format.format(new Date(today));
                field.getAsJsonArray("validators").add(JsonParser.parseString(
                        "{\"type\":\"MINVALUE\",\"value\":\"" + format.format(new Date(today)) + "\"}"));
                field.getAsJsonArray("validators").add(JsonParser.parseString(
                        "{\"type\":\"MAXVALUE\",\"value\":\"" + format.format(new Date(today + 10L * 24 * 3600 * 1000)) + "\"}"));
            }
            if (value != null && !value.isEmpty()) {
                if (value.startsWith("{")) field.add("defaultValue", JsonParser.parseString(value));
                else field.addProperty("defaultValue", value);
            }
            fields.add(field);
        }
        JsonObject form = new JsonObject();
        form.addProperty("documentTypeId", indexOf(type) / 2 + 1);
        form.addProperty("paymentType", type);
        form.add("fields", fields);
        return form;
    }

    private static boolean shownIn(JsonObject field, Map<String, String> values) {
        if (!field.has("showWhen")) return true;
        for (Map.Entry<String, JsonElement> when : field.getAsJsonObject("showWhen").entrySet()) {
            String value = values.get(when.getKey()), wanted = when.getValue().getAsString();
            if (value == null || value.isEmpty() || !wanted.equals("*") && !wanted.equals(value)) return false;
        }
        return true;
    }

    /** The chosen counterparty (one of the client's, or one found in the registry) fills in the payee. */
    private void fillPayee(BankServer.Call call, Map<String, String> values) {
        String chosen = values.get("payeeSearchByInn");
        if (chosen == null || !chosen.startsWith("{")) return;
        JsonObject item = JsonParser.parseString(chosen).getAsJsonObject();
        JsonObject known = item.has("id") ? find(setup.getAsJsonArray("counterparties"), item.get("id").getAsString()) : null;
        JsonObject from = known != null ? known : item;
        values.put("payee", text(from, "name"));
        values.put("payeeInn", text(from, "inn"));
        values.put("payeeKpp", text(from, "kpp"));
        values.put("payeeAccount", text(from, "accountNumber"));
        JsonObject bank = find(setup.getAsJsonArray("banks"), text(from, "bankBic"));
        if (bank != null) values.put("payeeBankId", bankItem(bank).toString());
        if (values.get("purpose") == null || values.get("purpose").isEmpty()) values.put("purpose", text(from, "purpose"));
    }

    private JsonElement formByMotion(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        JsonObject motion = find(accountsHeld("motions"), call.param("docId"));
        if (motion == null) throw notFound();
        Map<String, String> values = new LinkedHashMap<>();
        JsonElement held = server.data.get("accounts");
        JsonObject other = motion.has("counterparty") && held.isJsonObject()
                ? held.getAsJsonObject().getAsJsonObject("counterparties").getAsJsonObject(text(motion, "counterparty"))
                : motion.getAsJsonObject("payee");
        values.put("accountFrom", call.param("accountId"));
        if (other != null) {
            values.put("payee", text(other, "name"));
            values.put("payeeInn", text(other, "inn"));
            values.put("payeeKpp", text(other, "kpp"));
            values.put("payeeAccount", text(other, "account"));
        }
        values.put("sum", new BigDecimal(sum(text(motion, "turnover"))).abs().toPlainString());
        values.put("purpose", text(motion, "purpose"));
        JsonObject account = account(call.param("accountId"));
        if (account == null) throw notFound();
        return form(call, "TRANSFER_ORG", values, clientOf(call, account), bankOf(account));
    }

    /** Save keeps the payment to sign later, Send puts it up for signing; edit replaces the payment's fields. */
    private JsonElement submit(BankServer.Call call, String type) throws BankServer.ApiError {
        call.requireSession();
        boolean save = "true".equals(call.param("saveRequest"));
        Map<String, String> values = new LinkedHashMap<>(call.params);
        String accountId = values.get(accountKey(call));
        JsonObject account = account(accountId);
        if (account == null) throw new BankServer.ApiError(-101, "Choose the write-off account", null);
        long clientId = clientOf(call, account), bankId = bankOf(account);
        checkClient(call, clientId);
        JsonObject form = form(call, type, values, clientId, bankId);
        for (JsonElement e : form.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String value = values.get(field.get("requestKey").getAsString());
            if (!field.has("validators")) continue;
            for (JsonElement v : field.getAsJsonArray("validators")) {
                JsonObject validator = v.getAsJsonObject();
                String kind = validator.get("type").getAsString();
                boolean empty = value == null || value.isEmpty();
                if (kind.equals("REQUIRED") && empty || kind.equals("REGEXP") && !empty
                        && !value.matches(validator.get("value").getAsString())) {
                    throw new BankServer.ApiError(-101, "Check the field \"" + field.get("name").getAsString() + "\"", null);
                }
            }
        }
        BigDecimal sum = new BigDecimal(sum(values.get("sum")));
        if (!save && account.has("saldo") && account.get("saldo").getAsBigDecimal().compareTo(sum) < 0) {
            throw new BankServer.ApiError(-101, "Not enough money on account " + account.get("number").getAsString(), null);
        }
        JsonObject payee = payee(clientId, bankId, values);
        String editedId = call.param("paymentId");
        if (!"true".equals(call.param("sure")) && editedId == null) {
            for (JsonElement e : payments()) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("stateGroup").getAsString().equals("TO_SIGN") && p.get("sum").getAsBigDecimal().compareTo(sum) == 0
                        && text(p.getAsJsonObject("payee"), "account").equals(text(payee, "account"))) {
                    throw new BankServer.ApiError(5, "Check the payment", JsonParser.parseString(
                            "{\"warnings\":[{\"code\":1,\"message\":\"Payment No. " + p.get("number").getAsString()
                                    + " to this payee for this sum is already waiting for a signature. Create one more?\","
                                    + "\"buttons\":[{\"type\":\"PROCEED\",\"title\":\"continue\"},{\"type\":\"CANCEL\"}]}]}"));
                }
            }
        }
        if (!save && sum.compareTo(setup.get("codeFromSum").getAsBigDecimal()) >= 0) server.requireOtp(call);
        JsonObject payment = editedId == null ? null : find(payments(), editedId);
        if (editedId != null && (payment == null || !shown(payment).get("editingAllowed").getAsBoolean())) {
            throw new BankServer.ApiError(-101, "This payment can't be edited", null);
        }
        if (payment == null) {
            payment = new JsonObject();
            long id = 500, number = 0;
            for (JsonElement e : payments()) {
                JsonObject p = e.getAsJsonObject();
                id = Math.max(id, p.get("id").getAsLong());
                if (p.get("clientId").getAsLong() == clientId) {
                    number = Math.max(number, p.get("number").getAsLong());
                }
            }
            payment.addProperty("id", id + 1);
            payment.addProperty("number", String.valueOf(number + 1));
            payment.addProperty("clientId", clientId);
            payment.addProperty("bankId", bankId);
            payments().add(payment);
        }
        payment.addProperty("accountId", Long.parseLong(accountId));
        payment.addProperty("stateGroup", "TO_SIGN");
        payment.addProperty("viewed", true);
        payment.addProperty("sum", sum);
        payment.addProperty("date", values.getOrDefault("date", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date())));
        payment.addProperty("paymentType", type);
        payment.addProperty("purpose", values.getOrDefault("purpose", ""));
        payment.addProperty("needsCode", sum.compareTo(setup.get("codeFromSum").getAsBigDecimal()) >= 0);
        JsonObject payer = new JsonObject();
        payer.addProperty("name", organization(payment.get("clientId").getAsLong()).get("name").getAsString());
        payer.addProperty("inn", organization(payment.get("clientId").getAsLong()).get("inn").getAsString());
        payer.add("account", account.get("number"));
        payer.addProperty("bank", bankName(payment.get("bankId").getAsLong()));
        payment.add("payer", payer);
        payment.add("payee", payee);
        JsonObject fields = new JsonObject();
        for (JsonElement e : form.getAsJsonArray("fields")) {
            String key = e.getAsJsonObject().get("requestKey").getAsString();
            if (values.containsKey(key) && !key.equals("sum") && !key.equals("purpose") && !key.equals("date")) {
                fields.addProperty(key, values.get(key));
            }
        }
        payment.add("fields", fields);
        setState(call, payment, save ? "Saved" : "Ready to sign", save ? "TO_WORK" : "READY", null);
        JsonObject answer = new JsonObject();
        answer.add("id", payment.get("id"));
        return answer;
    }

    /** The payee as the payment shows it: from the payee's fields, or the own account for an own transfer. */
    private JsonObject payee(long clientId, long bankId, Map<String, String> values) {
        JsonObject payee = new JsonObject();
        JsonObject own = account(values.get("accountTo"));
        if (own != null) {
            payee.addProperty("name", organization(clientId).get("name").getAsString());
            payee.add("account", own.get("number"));
            payee.addProperty("bank", bankName(bankId));
            return payee;
        }
        payee.addProperty("name", values.getOrDefault("payee", ""));
        payee.addProperty("inn", values.getOrDefault("payeeInn", ""));
        payee.addProperty("kpp", values.getOrDefault("payeeKpp", ""));
        payee.addProperty("account", values.getOrDefault("payeeAccount", ""));
        String bank = values.get("payeeBankId");
        if (bank != null) {
            JsonObject found = find(setup.getAsJsonArray("banks"), bank.startsWith("{")
                    ? JsonParser.parseString(bank).getAsJsonObject().get("id").getAsString() : bank);
            payee.addProperty("bank", found == null ? bank : found.get("name").getAsString());
        }
        return payee;
    }

    // ---- look-ups

    private JsonElement searchCounterparty(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        String input = String.valueOf(call.param("input")).toLowerCase(Locale.ROOT);
        JsonArray own = new JsonArray(), external = new JsonArray();
        List<String> ownInns = new ArrayList<>();
        for (long orgId : organizations(call)) {
            for (JsonElement e : setup.getAsJsonArray("counterparties")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("clientId").getAsLong() != orgId || !(text(c, "name") + " " + text(c, "inn")).toLowerCase(Locale.ROOT).contains(input)) continue;
                JsonObject item = c.deepCopy();
                item.remove("clientId");
                JsonObject bank = find(setup.getAsJsonArray("banks"), text(c, "bankBic"));
                if (bank != null) {
                    item.add("bankName", bank.get("name"));
                    item.add("bankCity", bank.get("city"));
                }
                own.add(item);
                ownInns.add(text(c, "inn"));
            }
        }
        for (JsonElement e : setup.getAsJsonArray("registry")) {
            JsonObject c = e.getAsJsonObject();
            if (!ownInns.contains(text(c, "inn")) && (text(c, "name") + " " + text(c, "inn")).toLowerCase(Locale.ROOT).contains(input)) {
                external.add(c);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("contragentList", own);
        answer.add("externalPayeeDataList", external);
        answer.add("items", own);
        return answer;
    }

    /** Items whose code or name contain the input, shown as "code name". */
    private JsonElement search(BankServer.Call call, JsonArray from, String code, String name) throws BankServer.ApiError {
        call.requireSession();
        String input = String.valueOf(call.param("input")).toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        for (JsonElement e : from) {
            JsonObject o = e.getAsJsonObject();
            if ((text(o, code) + " " + text(o, name)).toLowerCase(Locale.ROOT).contains(input)) {
                JsonObject item = new JsonObject();
                item.add("id", o.get(code));
                item.addProperty("name", text(o, code) + " " + text(o, name));
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private static JsonObject bankItem(JsonObject bank) {
        JsonObject item = new JsonObject();
        item.add("id", bank.get("bic"));
        item.addProperty("name", text(bank, "bic") + " " + text(bank, "name"));
        return item;
    }

    // ---- the PDF for share

    private void pdf(BankServer.Call call, HttpExchange exchange) throws IOException {
        JsonObject payment;
        try {
            payment = payment(call, "paymentId");
        } catch (BankServer.ApiError e) {
            BankServer.send(exchange, 200, "{\"response\":{\"result\":" + e.code + ",\"message\":\"" + e.getMessage() + "\"}}", null);
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Payment order No. " + text(payment, "number") + " of " + text(payment, "date"));
        lines.add("Payer: " + text(organization(payment.get("clientId").getAsLong()), "name") + ", account "
                + text(account(payment.get("accountId").getAsString()), "number"));
        lines.add("Payee: " + text(payment.getAsJsonObject("payee"), "name") + ", account " + text(payment.getAsJsonObject("payee"), "account"));
        lines.add("Amount: " + payment.get("sum").getAsBigDecimal().toPlainString() + " RUB");
        lines.add("Purpose: " + text(payment, "purpose"));
        lines.add("State: " + text(payment.getAsJsonObject("state"), "name"));
        byte[] bytes = pdfOf(lines);
        exchange.getResponseHeaders().add("Content-Type", "application/pdf");
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"payment_" + text(payment, "number") + ".pdf\"");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A one-page PDF with the lines in Helvetica. */
    static byte[] pdfOf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- the client's data

    private JsonObject payment(BankServer.Call call, String param) throws BankServer.ApiError {
        call.requireSession();
        JsonObject payment = find(payments(), call.param(param));
        if (payment == null || !owned(call, payment, null)) throw notFound();
        return payment;
    }

    /** The client's open accounts in the bank, from whatever "accounts" holds. */
    private List<JsonObject> accounts(long clientId, long bankId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : accountsHeld("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if ((!a.has("clientId") || a.get("clientId").getAsLong() == clientId)
                    && (!a.has("bankId") || a.get("bankId").getAsLong() == bankId) && text(a, "closeDate").isEmpty()
                    && (!a.has("currency") || text(a.getAsJsonObject("currency"), "code").equals("RUB"))) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonObject account(String id) {
        return find(accountsHeld("accounts"), id);
    }

    /** An array of the accounts part's data: "accounts" itself or its member of that name. */
    private JsonArray accountsHeld(String name) {
        JsonElement held = server.data.get("accounts");
        if (held != null && held.isJsonObject()) held = held.getAsJsonObject().get(name);
        else if (!name.equals("accounts")) held = server.data.get(name);
        return held != null && held.isJsonArray() ? held.getAsJsonArray() : new JsonArray();
    }

    /** The account's client: its clientId, else the caller's organisation that the request names or the first. */
    private long clientOf(BankServer.Call call, JsonObject account) throws BankServer.ApiError {
        if (account.has("clientId")) return account.get("clientId").getAsLong();
        return call.param("curOrgId") != null ? longParam(call, "curOrgId") : organizations(call).get(0);
    }

    private static long bankOf(JsonObject account) {
        return account.has("bankId") ? account.get("bankId").getAsLong() : 1;
    }

    private String accountKey(BankServer.Call call) {
        return call.param("payerAccountId") != null ? "payerAccountId" : "accountFrom";
    }

    private JsonObject user(BankServer.Call call) {
        for (JsonElement u : server.data.getAsJsonObject("signIn").getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("login").getAsString().equals(call.session.login)) return u.getAsJsonObject();
        }
        throw new IllegalStateException("no user " + call.session.login);
    }

    private List<Long> organizations(BankServer.Call call) throws BankServer.ApiError {
        call.requireSession();
        List<Long> ids = new ArrayList<>();
        for (JsonElement id : user(call).getAsJsonArray("organizations")) ids.add(id.getAsLong());
        return ids;
    }

    private void checkClient(BankServer.Call call, long clientId) throws BankServer.ApiError {
        if (!organizations(call).contains(clientId)) throw new BankServer.ApiError(-101, "No access to this organisation", null);
    }

    /** Whether the user works for the object's client (read from the key, or from clientId). */
    private boolean owned(BankServer.Call call, JsonObject o, String param) throws BankServer.ApiError {
        long clientId = o.get("clientId").getAsLong();
        return organizations(call).contains(clientId)
                && (param == null || call.param(param) == null || longParam(call, param) == clientId);
    }

    private JsonObject organization(long id) {
        return find(server.data.getAsJsonObject("signIn").getAsJsonArray("organizations"), String.valueOf(id));
    }

    private String bankName(long id) {
        JsonObject bank = find(server.data.getAsJsonObject("signIn").getAsJsonArray("banks"), String.valueOf(id));
        return bank == null ? "" : bank.get("name").getAsString();
    }

    private long bankId(BankServer.Call call) {
        return call.param("bankId") == null ? 1 : longParam(call, "bankId");
    }

    // ---- small helpers

    private static Map<String, String> values(JsonObject o) {
        Map<String, String> values = new LinkedHashMap<>();
        if (o.has("fields")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("fields").entrySet()) {
                values.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return values;
    }

    /** The element whose id (or bic) is the given one. */
    static JsonObject find(JsonArray array, String id) {
        if (id == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            JsonElement key = o.has("id") ? o.get("id") : o.get("bic");
            if (key != null && key.getAsString().equals(id)) return o;
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int indexOf(String type) {
        for (int i = 0; i < TYPE_URLS.length; i += 2) if (TYPE_URLS[i].equals(type)) return i;
        return 0;
    }

    private static String sum(String text) {
        String plain = text == null ? "0" : text.replace(" ", "").replace('\u00a0', ' ').replace(" ", "").replace(',', '.');
        try {
            return new BigDecimal(plain).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    private static BigDecimal decimal(String text) {
        return text == null || text.isEmpty() ? null : new BigDecimal(sum(text));
    }

    private static Date date(String text) {
        try {
            return text == null || text.isEmpty() ? null : new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static long longParam(BankServer.Call call, String name) {
        try {
            return Long.parseLong(call.param(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static BankServer.ApiError notFound() {
        return new BankServer.ApiError(-101, "The document was not found", null);
    }
}
