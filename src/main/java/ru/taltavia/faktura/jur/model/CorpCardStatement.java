/*
 * Models a corporate card request (a statement) and turns it into a display title and a list of
 * property rows for that request's type. A statement has one main type and an optional list of
 * action types; hasType checks both, and getTitle switches to a generic title when there are two
 * or more action types. Every field goes through a Parcel in one fixed order shared by the Parcel
 * constructor and writeToParcel. Identity depends only on id.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;

public class CorpCardStatement implements Parcelable {
    private long id;
    /**
     * Boxed so it can be null; it is written with writeValue and read with readValue so the null
     * survives.
     */
    private Long accountId;
    private String docDate;
    private String globalId;
    private String number;
    private State state;
    private CorpCardStatementType type;
    private String panTail;
    private String name;

    private final String cardHolderFullName;
    private final String comment;
    private final String deliveryDestinationAddress;
    private final CorpCardReason reason;
    private final String cardHolder;
    private final String cardType;
    private final boolean smsInfo;
    private final List<CorpCardLimit> limits;

    /**
     * Stays null when the Parcel holds no array. After a write and read it becomes a list,
     * possibly empty, because writeToParcel always writes an array.
     */
    private List<CorpCardStatementType> actionTypes;

    public CorpCardStatement(Parcel in) {
        id = in.readLong();
        accountId = (Long) in.readValue(Long.class.getClassLoader());
        docDate = in.readString();
        globalId = in.readString();
        number = in.readString();
        state = in.readParcelable(State.class.getClassLoader());
        // Types travel as enum names; an unknown or null name gives a null type.
        type = CorpCardStatementType.getByName(in.readString());
        panTail = in.readString();
        name = in.readString();
        cardHolderFullName = in.readString();
        comment = in.readString();
        deliveryDestinationAddress = in.readString();
        reason = in.readParcelable(CorpCardReason.class.getClassLoader());
        cardHolder = in.readString();
        cardType = in.readString();
        smsInfo = in.readByte() == 1;
        limits = in.createTypedArrayList(CorpCardLimit.CREATOR);
        String[] typeArray = in.createStringArray();
        if (typeArray != null) {
            actionTypes = new ArrayList<>();
            for (String type : typeArray) {
                // Names that getByName does not know become null entries in the list instead of
                // being skipped.
                actionTypes.add(CorpCardStatementType.getByName(type));
            }
        }
    }

    public boolean hasType(CorpCardStatementType type) {
        // True when the main type matches or the action types contain it; for example, type BLOCK
        // with action types [CLOSE] gives true for both BLOCK and CLOSE.
        return this.type == type || (actionTypes != null && actionTypes.contains(type));
    }

    public String getCardNameOrPan() {
        // Falls back to the card number tail when name is null or empty.
        return name == null || name.isEmpty() ? panTail : name;
    }

    public String getDisplayNumber() {
        // With number "15" this returns "№ 15"; a null number gives an empty string, not null.
        return number != null ? "№ " + number : "";
    }

    public String getDocDate() {
        return docDate;
    }

    public State getState() {
        return state;
    }

    public Long getAccountId() {
        return accountId;
    }


    public long getId() {
        return id;
    }

    public String getPanTail() {
        return panTail;
    }

    public List<CorpCardLimit> getLimits() {
        return limits;
    }

    public String getTitle(Context context) {
        // Two or more action types win over the main type; for example, [BLOCK, CHANGE_LIMITS]
        // with panTail "1234" gives the set-props title followed by " *1234".
        if (actionTypes != null && actionTypes.size() >= 2) {
            return context.getString(R.string.corp_card_statement_set_props) + " *" + panTail;
        } else if (type != null) {
            switch (type) {
                case ACTIVATION:
                    return context.getString(R.string.corp_card_statement_activation) + " *" + panTail;
                case CLOSE:
                    return context.getString(R.string.corp_card_statement_close) + " *" + panTail;
                case ISSUE:
                    // Issue is the only case with no " *" and panTail suffix.
                    return context.getString(R.string.corp_card_statement_issue);
                case REISSUE:
                    return context.getString(R.string.corp_card_statement_reissue) + " *" + panTail;
                case BLOCK:
                    return context.getString(R.string.corp_card_statement_block) + " *" + panTail;
                case UNBLOCK:
                    return context.getString(R.string.corp_card_statement_unblock) + " *" + panTail;
                case PIN_RECOVERY:
                    return context.getString(R.string.corp_card_statement_change_pin) + " *" + panTail;
                case CHANGE_LIMITS:
                    return context.getString(R.string.corp_card_statement_set_limits) + " *" + panTail;
            }
        }

        // The switch covers every CorpCardStatementType constant, so this line is reached only
        // when type is null and fewer than two action types are set.
        return context.getString(R.string.corp_card_statement_set_props);
    }

    public ArrayList<PropsInfo> getProperties(Context context, Account account) {
        ArrayList<PropsInfo> propsList = new ArrayList<>();
        // When account is null, most types show a null account number, but ISSUE shows the
        // new-account string instead.
        String accountNumber = account != null ? account.getNumber() : null;
        String issueAccountNumber = account != null ? account.getNumber() : context.getString(R.string.corp_card_request_new_account);

        if (type != null) {
            switch (type) {
                case ACTIVATION:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_holder_full_name, cardHolderFullName));
                    break;
                case CLOSE:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_close_reason, comment));
                    break;
                case ISSUE:
                    propsList.add(new PropsInfo(R.string.operation_account, issueAccountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_holder, cardHolder));
                    propsList.add(new PropsInfo(R.string.corp_card_type, cardType));
                    propsList.add(new PropsInfo(R.string.corp_card_sms_info, context.getString(smsInfo ? R.string.turned_on : R.string.turned_off)));
                    // The returned list can contain null elements here and in the BLOCK, UNBLOCK
                    // and CHANGE_LIMITS cases, so code that reads it must allow for nulls.
                    propsList.add(null);
                    propsList.add(new PropsInfo(R.string.corp_card_delivery, deliveryDestinationAddress));
                    break;
                case REISSUE:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_reissue_reason, reason != null ? reason.getReason() : null));
                    propsList.add(new PropsInfo(R.string.corp_card_delivery, deliveryDestinationAddress));
                    break;
                case BLOCK:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_blocking_reason, comment));
                    propsList.add(null);
                    break;
                case UNBLOCK:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(new PropsInfo(R.string.corp_card_unblocking_reason, comment));
                    propsList.add(null);
                    break;
                case PIN_RECOVERY:
                    // Unlike the other cases, this row always shows panTail and never the card
                    // name.
                    propsList.add(new PropsInfo(R.string.corp_card, panTail));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    break;
                case CHANGE_LIMITS:
                    propsList.add(new PropsInfo(R.string.corp_card, getCardNameOrPan()));
                    propsList.add(new PropsInfo(R.string.corp_card_bank_account, accountNumber));
                    propsList.add(null);
                    break;
            }
        }

        // A null type gives an empty list.
        return propsList;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so equal ids give equal
        // hashes, as equals requires.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // An exact class match is required, so subclass instances are never equal to this class.
        if (obj == null || CorpCardStatement.class != obj.getClass()) return false;

        CorpCardStatement statement = (CorpCardStatement) obj;

        return id == statement.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeValue(accountId);
        dest.writeString(docDate);
        dest.writeString(globalId);
        dest.writeString(number);
        dest.writeParcelable(state, flags);
        // The name is written, not the ordinal, so reordering enum constants does not break
        // parcelled data, but renaming them does.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(panTail);
        dest.writeString(name);
        dest.writeString(cardHolderFullName);
        dest.writeString(comment);
        dest.writeString(deliveryDestinationAddress);
        dest.writeParcelable(reason, flags);
        dest.writeString(cardHolder);
        dest.writeString(cardType);
        dest.writeByte((byte) (smsInfo ? 1 : 0));
        dest.writeTypedList(limits);
        // A null actionTypes is written as an empty array, and null entries are written as null
        // strings.
        String[] typeArray = new String[actionTypes != null ? actionTypes.size() : 0];
        for (int i = 0; i < typeArray.length; i++) {
            typeArray[i] = actionTypes.get(i) != null ? actionTypes.get(i).name() : null;
        }
        dest.writeStringArray(typeArray);
    }

    public static final Creator<CorpCardStatement> CREATOR = new Creator<CorpCardStatement>() {
        @Override
        public CorpCardStatement createFromParcel(Parcel in) {
            return new CorpCardStatement(in);
        }

        @Override
        public CorpCardStatement[] newArray(int size) {
            return new CorpCardStatement[size];
        }
    };
}
