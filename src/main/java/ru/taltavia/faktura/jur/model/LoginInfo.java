/*
 * Holds the result of the login service: the user, the organizations and banks, the session, and
 * the app settings. Gson can fill it through the no-arg constructor and the field names. The
 * Parcel constructor and writeToParcel move the user, the two lists and the session in one fixed
 * order. isEmpty looks only at the organization list.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Информация сервиса авторизации.
 */

public class LoginInfo implements Parcelable {

  /**
   * Reflective generic type of ArrayList<Organization>, which keeps the element type that Gson
   * needs for list deserialization.
   */
  private static final Type ORG_LIST_TYPE = new TypeToken<ArrayList<Organization>>() {}.getType();

  private static final Type BANK_LIST_TYPE = new TypeToken<ArrayList<Bank>>() {}.getType();

  private User user;

  private ArrayList<Organization> organizations;

  private ArrayList<Bank> banks;

  private SessionModel session;

  /**
   * Filled from the JSON key "mobileApplicationSettings" and not from the field name.
   */
  @SerializedName(value = "mobileApplicationSettings")
  private AppSettings appSettings;

  public LoginInfo() {}

  /**
   * Reads user, organizations, banks and session in the order writeToParcel writes them. A list
   * written as null comes back as null.
   */
  public LoginInfo(Parcel source) {
    user = source.readParcelable(User.class.getClassLoader());
    organizations = source.createTypedArrayList(Organization.CREATOR);
    banks = source.createTypedArrayList(Bank.CREATOR);
    session = source.readParcelable(SessionModel.class.getClassLoader());
  }

  public AppSettings getAppSettings() {
    return appSettings;
  }

  public ArrayList<Bank> getBanks() {
    return banks;
  }

  public ArrayList<Organization> getOrganizations() {
    return organizations;
  }

  public SessionModel getSession() {
    return session;
  }

  public User getUser() {
    return user;
  }

  /**
   * True when there is no organization list or it has no entries. Users and banks are ignored
   * here, so a reply with banks but no organizations still counts as empty.
   */
  public boolean isEmpty() {
    return organizations == null || organizations.isEmpty();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(user, flags);
    dest.writeTypedList(organizations);
    dest.writeTypedList(banks);
    dest.writeParcelable(session, flags);
  }

  public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {

    @Override
    public LoginInfo createFromParcel(Parcel source) {
      return new LoginInfo(source);
    }

    @Override
    public LoginInfo[] newArray(int size) {
      return new LoginInfo[size];
    }
  };
}
