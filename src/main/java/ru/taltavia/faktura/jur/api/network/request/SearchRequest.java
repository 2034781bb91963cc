/*
 * Runs a server search for a typed input and returns the matches as a Parcelable list. getInstance
 * posts the input to "json/" plus the search url and records that url and the mode flag, both of
 * which parse needs. The url picks the list type through SearchType.getListType, and the mode
 * picks which arrays of the reply are read. In contragent mode "contragentList" and
 * "externalPayeeDataList" are tagged with their result type and joined; otherwise "items" is used.
 * Both branches put the list under "extra.result" and the input under "extra.resultString". All
 * three fields go through the Parcel.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class SearchRequest extends Request {

    /**
     * The search text as sent; it is echoed back in the result Bundle.
     */
    public String resultString;
    /**
     * Search url without the "json/" prefix. getInstance sets it; the public constructor leaves it
     * null.
     */
    public String typeUrl;
    public boolean isNewContragentMode;

    /**
     * Sends value under key. Only getInstance sets typeUrl and the mode, so a request built here
     * alone has typeUrl null and mode false.
     */
    public SearchRequest(String url, String key, String value) {
        super(url, NetworkConnection.Method.POST);
        appendParameter(key, value);
        resultString = value;
    }

    public static SearchRequest getInstance(String inputUrl, String inputValue, boolean isNewContragentMode) {
        // For inputUrl "x" and inputValue "abc", this posts input=abc to "json/x".
        SearchRequest sr = new SearchRequest("json/" + inputUrl,
                "input", inputValue);
        sr.typeUrl = inputUrl;
        sr.isNewContragentMode = isNewContragentMode;
        return sr;
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JsonElement jsonElement = ErrorHandler.processErrors(response);
        Bundle bundle = new Bundle();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Gson gson = new Gson();

        if (isNewContragentMode) {
            // Gson gives null for a missing member; setResultType and the checks below skip a null
            // list.
            List<SelectContragentItem> items = gson.fromJson(jsonObject.get("contragentList"), SearchType.getListType(typeUrl));
            setResultType(items, SelectContragentItem.RESULT_TYPE.CONTRAGENT);
            List<SelectContragentItem> itemsExternal = gson.fromJson(jsonObject.get("externalPayeeDataList"), SearchType.getListType(typeUrl));
            setResultType(itemsExternal, SelectContragentItem.RESULT_TYPE.EXTERNAL);

            // Contragent results come first, then external ones. With 2 and 3 items the list holds
            // 5, and the first 2 are tagged CONTRAGENT.
            List<SelectContragentItem> resultItems = new ArrayList<>();
            if (items != null) {
                resultItems.addAll(items);
            }
            if (itemsExternal != null) {
                resultItems.addAll(itemsExternal);
            }

            bundle.putParcelableArrayList("extra.result", (ArrayList<? extends Parcelable>) resultItems);
            bundle.putString("extra.resultString", resultString);
        } else {
            // The "items" array is passed on as Gson builds it, with no result type set.
            List<? extends Parcelable> items = new Gson().fromJson(jsonObject.get("items"), SearchType.getListType(typeUrl));
            bundle.putParcelableArrayList("extra.result", (ArrayList<? extends Parcelable>) items);
            bundle.putString("extra.resultString", resultString);
        }

        return bundle;
    }

    /**
     * Tags each item in place with the given type; a null list is ignored.
     */
    public final void setResultType(List<SelectContragentItem> items, SelectContragentItem.RESULT_TYPE type) {
        if (items == null) return;
        for (SelectContragentItem i : items) {
            i.setSearchResultType(type);
        }
    }

    // **************** Parcelable boilerplate **************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the Parcel constructor: resultString, then typeUrl,
        // then the flag as one byte.
        super.writeToParcel(dest, flags);
        dest.writeString(this.resultString);
        dest.writeString(this.typeUrl);
        dest.writeByte(this.isNewContragentMode ? (byte) 1 : (byte) 0);
    }

    public SearchRequest(Parcel in) {
        super(in);
        this.resultString = in.readString();
        this.typeUrl = in.readString();
        // Any nonzero byte reads back as true.
        this.isNewContragentMode = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SearchRequest> CREATOR = new Parcelable.Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel source) {
            return new SearchRequest(source);
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };
}
