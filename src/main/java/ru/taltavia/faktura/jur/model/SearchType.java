/*
 * Classifies a search request url into a lookup kind and tells Gson which item type to decode the
 * response into. getByUrl picks the kind, and getListType and getType use it to return either a
 * list type or a single element class. actionId holds a string resource for the add action, or 0
 * for BANK and NONE.
 */
package ru.taltavia.faktura.jur.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.forms.SelectCodeItem;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;

public enum SearchType {
    CONTRAGENT(R.string.add_new_contractor),
    BANK(0),
    KBK(R.string.add_new_budget_code),
    OKTMO(R.string.add_new_budget_code),
    NONE(0);

    public int actionId;

    SearchType(int actionId) {
        this.actionId = actionId;
    }

    public static SearchType getByUrl(String url) {
        if (url == null) {
            return NONE;
        }

        // Checks constants in declaration order and returns the first whose lower-case name occurs
        // anywhere in the lower-cased url. For example, ".../kbk/search" gives KBK, and a url
        // containing both "bank" and "contragent" gives CONTRAGENT.
        SearchType[] types = values();
        for (SearchType type : types) {
            if (url.toLowerCase().contains(type.name().toLowerCase())) {
                return type;
            }
        }

        return NONE;
    }

    public static Type getListType(String url) {
        switch (SearchType.getByUrl(url)) {
            case CONTRAGENT:
                // An anonymous TypeToken subclass keeps the generic ArrayList element type, which
                // erasure would strip from a plain class literal.
                return new TypeToken<ArrayList<SelectContragentItem>>() {
                }.getType();
            case KBK:
            case OKTMO:
                return new TypeToken<ArrayList<SelectCodeItem>>() {
                }.getType();
            default:
                return new TypeToken<ArrayList<SelectItem>>() {
                }.getType();
        }
    }

    public static Type getType(String url) {
        switch (SearchType.getByUrl(url)) {
            case CONTRAGENT:
                return SelectContragentItem.class;
            case KBK:
            case OKTMO:
                return SelectCodeItem.class;
            default:
                return SelectItem.class;
        }
    }
}
