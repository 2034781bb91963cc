/*
 * Stores a payment form being filled in as a list of request key/value fields. It also keeps the
 * payment type, the form's new-counterparty, KBK and OKTMO mode flags, an id and a last-modified
 * time. The draft can be saved as compact JSON through toJson and fromJson, or parceled; each path
 * has its own fixed keys or field order. Helpers read the payee name and sum back out of the
 * fields and compare them with another form or with initial values.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.jur.model.forms.FormParameters;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class PaymentDraft implements Parcelable, FormParameters {
    /**
     * Keys that count in isDifferentFromInitial. The whole key must match, and case matters.
     */
    private static final Pattern FIELDS_PATTERN = Pattern.compile("payeeId|payee|payeeInn" +
            "|payeeKpp|payeeAccount|payeeBankId|uip|purpose|hauExecutorAccountNumber" +
            "|hauExecutorDocNumber|hauOrderId|hauServiceCode|hauUnifiedAccountNumber");

    private int id;
    private long lastModified;

    private PaymentType type;
    private boolean isNewContragent;
    private boolean isNewKbk;
    private boolean isNewOktmo;

    private String searchPayeeResultType;

    private ArrayList<FieldToServer> requestValues;

    public PaymentDraft() {
        // for json initialization
    }

    /**
     * requestValues stays null until setRequestValues is called. The field helpers below iterate
     * it, so they need it set first.
     */
    public PaymentDraft(PaymentType type) {
        this.type = type;
    }

    /**
     * Always false here, unlike isNewContragentMode, which reports the stored flag.
     */
    @Override
    public boolean isNewContragentSelected() {
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long value) {
        lastModified = value;
    }

    public boolean isNewContragentMode() {
        return isNewContragent;
    }

    @Override
    public boolean isNewKbkMode() {
        return isNewKbk;
    }

    @Override
    public boolean isNewOktmoMode() {
        return isNewOktmo;
    }

    /**
     * p must be a FormLayout, or the cast throws ClassCastException. Copies its three mode flags
     * into this draft.
     */
    public void setModes(FormParameters p) {
        FormLayout formLayout = (FormLayout) p;
        isNewContragent = formLayout.isNewContragentMode();
        isNewKbk = formLayout.isNewKbkMode();
        isNewOktmo = formLayout.isNewOktmoMode();
    }

    public PaymentType getType() {
        return type;
    }

    public String getSearchPayeeResultType() {
        return searchPayeeResultType;
    }

    public void setRequestValues(ArrayList<FieldToServer> v) {
        requestValues = v;
    }

    /**
     * Returns the first non-empty payee text, matching keys case-insensitively. A "payee" field
     * returns its value directly. A "payeeId" field is parsed as a JSON SelectItem, and only the
     * first line of its name is returned; a two-line name gives just line one. Empty values and
     * payeeIds that are not JSON are skipped.
     */
    public String getPayee() {
        for (FieldToServer field : requestValues) {
            String value = field.getValue();
            if (TextUtils.isEmpty(value)) continue;
            if ("payee".equalsIgnoreCase(field.getReqKey())) return field.getValue();
            if ("payeeId".equalsIgnoreCase(field.getReqKey())) {
                String payeeId = field.getValue();
                SelectItem si = null;
                try {
                    si = new Gson().fromJson(payeeId, SelectItem.class);
                } catch (JsonSyntaxException ignore) {
                    // ignore not json payeeId
                }
                if (si != null) return si.name.split("\n")[0];
            }
        }
        return null;
    }

    /**
     * Parses the first non-empty "sum" value with a null fallback, and returns null when there is
     * no such field.
     */
    public BigDecimal getSum() {
        for (FieldToServer field : requestValues) {
            String value = field.getValue();
            if ("sum".equalsIgnoreCase(field.getReqKey()) && !TextUtils.isEmpty(value)) {
                return NumberUtils.parseBigDecimal(value, null);
            }
        }
        return null;
    }

    public ArrayList<FieldToServer> getFields() {
        return requestValues;
    }

    /**
     * Reports a difference when the sizes differ or a field in fields has no equal field in
     * requestValues. Order is ignored, and so are repeats. For example, [a, a] against [a, b] has
     * equal sizes and every a is found, so the result is false.
     */
    public boolean isDifferentForm(List<FieldToServer> fields) {
        if (fields.size() != requestValues.size()) return true;
        for (FieldToServer f1 : fields) {
            boolean f1Equal = false;
            for (FieldToServer f2 : requestValues) {
                if (f1.equals(f2)) {
                    f1Equal = true;
                    break;
                }
            }
            if (!f1Equal) return true;
        }
        return false;
    }

    /**
     * True only when a key matched by FIELDS_PATTERN has a non-empty value not found in initial.
     * Other keys such as "sum" are ignored, and clearing a matched field to empty does not count.
     */
    public boolean isDifferentFromInitial(List<FieldToServer> initial) {
        for (FieldToServer f : requestValues) {
            Matcher m = FIELDS_PATTERN.matcher(f.getReqKey());
            if (m.matches() && !initial.contains(f) && !TextUtils.isEmpty(f.getValue())) return true;
        }
        return false;
    }

    /**
     * Uses short keys that fromJson must match, and type must be non-null for type.name(). Fields
     * go into one nested object keyed by request key, so two fields with the same key keep only
     * the last value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jso = new JSONObject();
        jso.put("id", id);
        jso.put("lm", lastModified);
        jso.put("in", isNewContragent);
        jso.put("pt", type.name());
        jso.put("ik", isNewKbk);
        jso.put("io", isNewOktmo);
        jso.put("sprt", searchPayeeResultType);
        JSONObject jsoRV = new JSONObject();
        for (FieldToServer f : requestValues) jsoRV.put(f.getReqKey(), f.getValue());
        jso.put("rv", jsoRV);
        return jso;
    }

    /**
     * "id", "pt" and "rv" are required, and getInt, getString and getJSONObject throw
     * JSONException when they are missing. The other keys fall back to defaults. optString returns
     * "" for a missing key, so a null search result type comes back as an empty string. Field
     * order follows the keys() iteration order.
     */
    public static PaymentDraft fromJson(JSONObject jso) throws JSONException {
        PaymentDraft draft = new PaymentDraft();
        draft.id = jso.getInt("id");
        draft.lastModified = jso.optLong("lm", 0);
        draft.isNewContragent = jso.optBoolean("in", false);
        draft.type = PaymentType.getByName(jso.getString("pt"));
        draft.isNewKbk = jso.optBoolean("ik");
        draft.isNewOktmo = jso.optBoolean("io");
        draft.searchPayeeResultType = jso.optString("sprt");
        JSONObject rvJso = jso.getJSONObject("rv");
        Iterator<String> keys = rvJso.keys();
        draft.requestValues = new ArrayList<>(rvJso.length());
        while (keys.hasNext()) {
            String key = keys.next();
            String value = rvJso.getString(key);
            draft.requestValues.add(new FieldToServer(key, value));
        }
        return draft;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PaymentDraft.class != o.getClass()) return false;

        PaymentDraft that = (PaymentDraft) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the high bits of the id into the low ones, consistent with equals comparing only
        // the id.
        return id ^ (id >>> 16);
    }

    /**
     * The reads follow the exact write order in writeToParcel.
     */
    public PaymentDraft(Parcel p) {
        id = p.readInt();
        lastModified = p.readLong();
        isNewContragent = p.readByte() == 1;
        isNewKbk = p.readByte() == 1;
        isNewOktmo = p.readByte() == 1;
        searchPayeeResultType = p.readString();
        type = PaymentType.getByName(p.readString());
        requestValues = p.createTypedArrayList(FieldToServer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (isNewContragent ? 1 : 0));
        dest.writeByte((byte) (isNewKbk ? 1 : 0));
        dest.writeByte((byte) (isNewOktmo ? 1 : 0));
        dest.writeString(searchPayeeResultType);
        // A null type is written as a null string.
        dest.writeString(type == null ? null : type.name());
        dest.writeTypedList(requestValues);
    }

    public static final Creator<PaymentDraft> CREATOR = new Creator<PaymentDraft>() {
        @Override
        public PaymentDraft createFromParcel(Parcel source) {
            return new PaymentDraft(source);
        }

        @Override
        public PaymentDraft[] newArray(int size) {
            return new PaymentDraft[size];
        }
    };
}
