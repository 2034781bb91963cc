/*
 * Describes one bank with its requisites, settings, phone contacts and support emails, and carries
 * it between Android components as a Parcelable together with its nested BankSettings and Contact
 * objects. A bank is built either from a parcel or from resource lists by the public constructor,
 * which trims entries and drops blank phones and emails. hasContacts combines those lists with the
 * logged-in state and the contactsWithoutLogin flag. Equality rests only on id and BIC.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank the user works with (LoginInfo.banks): its requisites, settings and contacts. Banks are
 * told apart by id and BIC.
 */
public class Bank implements Parcelable {
    private long id;
    private String name;
    private String internationalName;
    private String bic;
    private String swift;
    private String correspondentAccount;
    private String address;
    private String addressEn;
    private BankSettings settings;
    private ArrayList<Contact> contacts;
    private ArrayList<String> supportEmails;
    /**
     * Contacts shown before login too (the build's own bank).
     */
    private boolean contactsWithoutLogin;

    /**
     * The build's single bank, made from resources: phones[i] goes with notes[i].
     */
    public Bank(String name, String bic, boolean contactsWithoutLogin, List<String> phones,
                List<String> notes, List<String> emails) {
        // id is not set here and stays 0, so equals and hashCode tell banks made this way apart by
        // BIC alone.
        this.name = name;
        this.bic = bic;
        this.contactsWithoutLogin = contactsWithoutLogin;
        contacts = new ArrayList<>();
        // Index i walks phones and notes together, so a blank phone is skipped and its note with
        // it, and a missing note gives null; for example phones " 123 ", "" and "456" with notes
        // "a" give contacts (123, a) and (456, null).
        for (int i = 0; i < phones.size(); i++) {
            if (!phones.get(i).trim().isEmpty()) {
                contacts.add(new Contact(phones.get(i).trim(), i < notes.size() ? notes.get(i).trim() : null));
            }
        }
        // Emails are trimmed and blank ones dropped the same way, keeping the list order.
        supportEmails = new ArrayList<>();
        for (String email : emails) {
            if (!email.trim().isEmpty()) {
                supportEmails.add(email.trim());
            }
        }
    }

    protected Bank(Parcel in) {
        id = in.readLong();
        name = in.readString();
        internationalName = in.readString();
        bic = in.readString();
        swift = in.readString();
        correspondentAccount = in.readString();
        address = in.readString();
        addressEn = in.readString();
        // Nested parcelables need their class loader to be found; settings and the two lists must
        // be read in the order writeToParcel writes them.
        settings = in.readParcelable(BankSettings.class.getClassLoader());
        // Contact.CREATOR rebuilds each element; a list written as null by writeTypedList reads
        // back as null, which hasContacts allows for.
        contacts = in.createTypedArrayList(Contact.CREATOR);
        supportEmails = in.createStringArrayList();
        contactsWithoutLogin = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(internationalName);
        dest.writeString(bic);
        dest.writeString(swift);
        dest.writeString(correspondentAccount);
        dest.writeString(address);
        dest.writeString(addressEn);
        dest.writeParcelable(settings, flags);
        dest.writeTypedList(contacts);
        dest.writeStringList(supportEmails);
        dest.writeByte((byte) (contactsWithoutLogin ? 1 : 0));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInternationalName() {
        return internationalName;
    }

    public String getBic() {
        return bic;
    }

    public String getSwift() {
        return swift;
    }

    public String getCorrespondentAccount() {
        return correspondentAccount;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressEn() {
        return addressEn;
    }

    public BankSettings getSettings() {
        return settings;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<String> getSupportEmails() {
        return supportEmails;
    }

    /**
     * Whether the contacts screen has anything to show for this bank: phones or support emails,
     * and, before login, only for a bank whose contacts are shown without login.
     */
    public boolean hasContacts(boolean logged) {
        boolean any = (contacts != null && !contacts.isEmpty())
                || (supportEmails != null && !supportEmails.isEmpty());
        // For example, with one phone, logged false and contactsWithoutLogin false the result is
        // false, and logging in makes it true; with no phones and no emails it is false whatever
        // the flags.
        return any && (logged || contactsWithoutLogin);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bank)) return false;
        Bank bank = (Bank) o;
        // Two banks with the same id and BIC are equal even if their name, contacts or settings
        // differ; a null BIC matches only a null BIC.
        return id == bank.id && (bic != null ? bic.equals(bank.bic) : bank.bic == null);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal banks share a hash and work as set or
        // map keys.
        return 31 * Long.hashCode(id) + (bic != null ? bic.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    /**
     * A bank's phone with the note shown under it.
     */
    public static class Contact implements Parcelable {
        private String phone;
        private String notes;

        public Contact(String phone, String notes) {
            this.phone = phone;
            this.notes = notes;
        }

        protected Contact(Parcel in) {
            phone = in.readString();
            notes = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phone);
            dest.writeString(notes);
        }

        public String getPhone() {
            return phone;
        }

        public String getNotes() {
            return notes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
            @Override
            public Contact createFromParcel(Parcel in) {
                return new Contact(in);
            }

            @Override
            public Contact[] newArray(int size) {
                return new Contact[size];
            }
        };
    }
}
