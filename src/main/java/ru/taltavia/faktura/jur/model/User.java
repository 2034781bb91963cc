package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable user with an id, a name, per-organization rights and a client id.
 */
public class User implements Parcelable {

    private long id;

    private String userName;

    //Список объяъединенный клиентог организаций
    private ArrayList<UserRights> corpRightsList;

    //Идентификатор клиента физического лица
    private String absClientId;

    /**
     * Reads fields in the same order writeToParcel writes them: id, name, rights list, client id.
     * Changing one order without the other misreads the parcel.
     */
    public User(Parcel parcel) {
        id = parcel.readLong();
        userName = parcel.readString();
        corpRightsList = parcel.createTypedArrayList(UserRights.CREATOR);
        absClientId = parcel.readString();
    }

    public String getAbsClientId() {
        return absClientId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return userName;
    }

    /**
     * Метод проверки является ли пользователь администратором юрика с идентификатором orgId
     * @param orgId - идентификатор юрика
     * @return true, если пользователь администратор юрика с идентификатором orgId
     */
    public boolean isAdminInOrganization(long orgId) {
        // Returns true at the first entry for orgId that has the admin flag. An entry for orgId
        // without the flag does not end the search.
        for (UserRights rights : corpRightsList) {
            // getOrgId returns a Long, so this compares values after unboxing.
            if (rights.getOrgId() == orgId && rights.isAdmin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see Parcelable
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(userName);
        out.writeTypedList(corpRightsList);
        out.writeString(absClientId);
    }

    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
