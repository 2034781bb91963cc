/*
 * Extends SelectItem with inn, kpp, purpose, bank name, city and BIC, account number, phone and
 * email, and records whether the entry came from the directory or from the global search.
 * getDisplayName builds the list text from name, inn, kpp and account, and getTitle maps the
 * search origin to a section title. The item travels as a Parcelable, with the search origin
 * stored by its constant name.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;

public class SelectContragentItem extends SelectItem implements AdapterTitledElement {
    public enum RESULT_TYPE {
        CONTRAGENT(R.string.directory),
        EXTERNAL(R.string.global_search);

        RESULT_TYPE(int title) {
            this.title = title;
        }

        private int title;
    }
    private String inn;
    private String kpp;
    private String purpose;
    private String bankName;
    private String bankCity;
    private String bankBic;
    private String accountNumber;
    private String phone;
    private String email;

    /**
     * transient keeps this field out of Gson decoding and Java serialization, so it starts null
     * and is set only through setSearchResultType or the Parcel.
     */
    private transient RESULT_TYPE searchResultType;

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Получить описание контрагента, включающее его имя, ИНН, КПП и счет
     *
     * @param context Контекст
     * @return Описание контрагента, включающее его имя, ИНН, КПП и счет
     */
    @Override
    public String getDisplayName(Context context) {
        // Appends only non-empty parts, each formatted by its own resource. With inn "7701", no
        // kpp and account "4070", the result is name, a space, the inn_value text, a space and the
        // account_value text.
        String result = name;
        if (!TextUtils.isEmpty(inn)) {
            result += " " + context.getString(R.string.inn_value, inn);
        }

        if (!TextUtils.isEmpty(kpp)) {
            result += ", " + context.getString(R.string.kpp_value, kpp);
        }

        if (!TextUtils.isEmpty(accountNumber)) {
            result += " " + context.getString(R.string.account_value, accountNumber);
        }
        return result;
    }

    @Override
    public String getDisplayedValue(Context context) {
        return inn;
    }

    public String getInn() {
        return inn;
    }

    public RESULT_TYPE getSearchResultType() {
        return searchResultType;
    }

    /**
     * Needs searchResultType set beforehand, because it reads that constant's title directly.
     */
    @Override
    public int getTitle() {
        return searchResultType.title;
    }

    public void setSearchResultType(RESULT_TYPE searchResultType) {
        this.searchResultType = searchResultType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and name itself instead of calling super.writeToParcel, then writes name
        // again. The constructor hands the Parcel to SelectItem's constructor first, so these
        // leading values must stay in step with what that constructor reads before name.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(name);
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(purpose);
        dest.writeString(bankName);
        dest.writeString(bankCity);
        dest.writeString(bankBic);
        dest.writeString(accountNumber);
        dest.writeString(phone);
        dest.writeString(email);
        // The search origin is written as its constant name, or as null when unset; the
        // constructor restores it by comparing against toString, which for this enum equals the
        // name.
        dest.writeString(searchResultType == null ? null : searchResultType.name());
    }

    public SelectContragentItem(Parcel in) {
        super(in);
        name = in.readString();
        inn = in.readString();
        kpp = in.readString();
        purpose = in.readString();
        bankName = in.readString();
        bankCity = in.readString();
        bankBic = in.readString();
        accountNumber = in.readString();
        phone = in.readString();
        email = in.readString();
        String resultString = in.readString();
        // An empty or unknown name leaves the origin null.
        searchResultType = null;
        if (!TextUtils.isEmpty(resultString)) {
            for (RESULT_TYPE type : RESULT_TYPE.values()) {
                if (resultString.equals(type.toString())) {
                    searchResultType = type;
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectContragentItem> CREATOR = new Creator<SelectContragentItem>() {
        @Override
        public SelectContragentItem createFromParcel(Parcel source) {
            return new SelectContragentItem(source);
        }

        @Override
        public SelectContragentItem[] newArray(int size) {
            return new SelectContragentItem[size];
        }
    };
}
