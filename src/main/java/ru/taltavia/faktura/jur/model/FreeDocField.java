/*
 * Turns one node of a JSON document description into a display field with a name, a value and
 * optional child fields, and carries that field between Android components as a Parcelable. The
 * Gson deserializer chooses the shape from the node's "type". STRUCT nodes keep their child list.
 * Deposit, credit and account nodes fold their children into one multi-line value. Any other type
 * reads code, name and value directly. Children are parsed through the same context with
 * LIST_TYPE, so nested nodes go through this deserializer when it is registered for the element
 * type. The parcel form keeps name, value and fields, but not code.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;

public class FreeDocField implements Parcelable {
    /**
     * Gson type token for ArrayList<FreeDocField>, so context.deserialize can build a typed list
     * of children despite generic erasure.
     */
    public static final Type LIST_TYPE = new TypeToken<ArrayList<FreeDocField>>() {
    }.getType();
    private String name;
    /**
     * Filled only by the fallback branch of the deserializer. The deposit and account branches use
     * it to recognise child fields, and it is never written to a Parcel.
     */
    private String code;
    private String value;
    private ArrayList<FreeDocField> fields;

    @SuppressWarnings("WeakerAccess")
    public static class Deserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Object obj = null;
            if (json instanceof JsonObject) {
                FreeDocField fld = null;
                JsonObject jFld = json.getAsJsonObject();
                String type = jFld.get("type").getAsString();
                //массив
                if ("STRUCT".equalsIgnoreCase(type)) {
                    // A STRUCT node keeps only its children, so its name, code and value stay
                    // null. Without a "fields" member its list stays null too.
                    fld = new FreeDocField();
                    obj = fld;
                    if (jFld.has("fields")) {
                        JsonArray jFields = jFld.getAsJsonArray("fields");
                        fld.fields = context.deserialize(jFields, LIST_TYPE);
                    }
                } else if ("DEPOSIT_ALL".equalsIgnoreCase(type)
                        || "DEPOSIT_ACTIVE".equalsIgnoreCase(type)
                        || "CREDIT_ALL".equalsIgnoreCase(type)
                        || "CREDIT_ACTIVE".equalsIgnoreCase(type)) {
                    fld = new FreeDocField();
                    obj = fld;
                    // Deposit and credit nodes require a "name". Their value is built from
                    // children whose codes match doc_num, doc_date and product_name, compared
                    // case-insensitively, and the last match for a code wins.
                    fld.name = jFld.get("name").getAsString();
                    if (jFld.has("fields")) {
                        JsonArray jFields = jFld.getAsJsonArray("fields");
                        List<FreeDocField> docFields = context.deserialize(jFields, LIST_TYPE);
                        String docNumber = null;
                        String docDate = null;
                        String product = null;
                        for (FreeDocField docF : docFields) {
                            if ("doc_num".equalsIgnoreCase(docF.code)) {
                                docNumber = docF.value;
                            } else if ("doc_date".equalsIgnoreCase(docF.code)) {
                                docDate = docF.value;
                            } else if ("product_name".equalsIgnoreCase(docF.code)) {
                                product = docF.value;
                            }

                        }
                        // Example: children with product_name "Deposit A" and doc_num "12" but no
                        // doc_date produce a value that joins "Deposit A" with a newline to the
                        // deposit_contract_number resource formatted with "12" and an empty date.
                        // With neither a number nor a date, the value is just the product name,
                        // which may be null.
                        fld.value = product;
                        if (docNumber != null || docDate != null) {
                            String productAndNumber = StringUtilsKt.joinToString("\n", product,
                                    FakturaApp.getContext().getString(R.string.deposit_contract_number,
                                            docNumber != null ? docNumber : "", docDate != null ? docDate : ""));
                            fld.value = productAndNumber;
                        }
                    }
                } else if ("ACC_ALL".equalsIgnoreCase(type) || "ACC_CARD".equalsIgnoreCase(type)) {
                    fld = new FreeDocField();
                    obj = fld;
                    fld.name = jFld.get("name").getAsString();
                    if (jFld.has("fields")) {
                        JsonArray jFields = jFld.getAsJsonArray("fields");
                        List<FreeDocField> docFields = context.deserialize(jFields, LIST_TYPE);
                        // Both parts start as empty strings, so a missing child adds "" rather
                        // than null. The account name is stored in docDate.
                        String docNumber = "";
                        String docDate = "";
                        for (FreeDocField docF : docFields) {
                            if ("acc_name".equalsIgnoreCase(docF.code)
                                    || "acc_c_name".equalsIgnoreCase(docF.code)) {
                                docDate = docF.value;
                            } else if ("acc_number".equalsIgnoreCase(docF.code)
                                    || "acc_c_number".equalsIgnoreCase(docF.code)) {
                                // The account number goes through StringUtilsKt.mask with a
                                // pattern of six groups (5, 3, 1, 4, 7 and 5 characters) separated
                                // by non-breaking spaces.
                                docNumber = StringUtilsKt.mask(docF.value, "#####\u00A0###\u00A0#\u00A0####\u00A0#######\u00A0#####", true);
                            }
                        }
                        // The value is the masked number and the account name, joined with a
                        // newline.
                        fld.value = StringUtilsKt.joinToString("\n", docNumber, docDate);
                    }
                } else {
                    // Any other type, including unknown ones, reads code, name and value when they
                    // are present and leaves fields null.
                    fld = new FreeDocField();
                    fld.code = jFld.has("code") ? jFld.get("code").getAsString() : null;
                    fld.name = jFld.has("name") ? jFld.get("name").getAsString() : null;
                    fld.value = jFld.has("value") ? jFld.get("value").getAsString() : null;
                    obj = fld;
                }
            }

            return obj;
        }
    }

    public FreeDocField() {
    }

    @SuppressWarnings("WeakerAccess")
    public ArrayList<FreeDocField> getFields() {
        return fields;
    }

    @SuppressWarnings("WeakerAccess")
    public String getName() {
        return name;
    }

    @SuppressWarnings("WeakerAccess")
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeTypedList(this.fields);
    }

    @SuppressWarnings("unused")
    public FreeDocField(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        // Children are rebuilt through CREATOR, so nesting of any depth survives the round trip.
        this.fields = in.createTypedArrayList(FreeDocField.CREATOR);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FreeDocField> CREATOR = new Parcelable.Creator() {
        @Override
        public FreeDocField createFromParcel(Parcel source) {
            return new FreeDocField(source);
        }

        @Override
        public FreeDocField[] newArray(int size) {
            return new FreeDocField[size];
        }
    };
}
