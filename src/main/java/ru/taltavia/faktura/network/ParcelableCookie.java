/*
 * Lets an HttpCookie travel through an Android Parcel. writeToParcel writes the fields in a fixed
 * order, encrypting the value with the current session, and the Parcel constructor reads them back
 * in the same order, decrypting the value. Both sides need AbstractSession.instance to be set.
 */
package ru.taltavia.faktura.network;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.HttpCookie;

import ru.taltavia.faktura.network.exception.DataException;

/**
 * Parcelable wrapper for java.net.HttpCookie
 */
public class ParcelableCookie implements Parcelable {

  /**
   * Parcelable factory: single cookies are rebuilt through the Parcel constructor, and arrays are
   * made with empty slots.
   */
  public static final Creator<ParcelableCookie> CREATOR = new Creator<ParcelableCookie>() {
    @Override
    public ParcelableCookie createFromParcel(Parcel source) {
      return new ParcelableCookie(source);
    }

    @Override
    public ParcelableCookie[] newArray(int size) {
      return new ParcelableCookie[size];
    }
  };

  public final HttpCookie cookie;

  public ParcelableCookie(HttpCookie cookie) {
    this.cookie = cookie;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(cookie.getName());

    String value = cookie.getValue();
    try {
      // If encryption throws DataException, the plain value is written instead.
      value = AbstractSession.instance.encrypt(value);
    } catch (DataException ex) {
      // ignore error
    }

    dest.writeString(value);
    dest.writeString(cookie.getComment());
    dest.writeString(cookie.getCommentURL());
    dest.writeByte((byte) (cookie.getDiscard() ? 1 : 0));
    dest.writeString(cookie.getDomain());
    dest.writeLong(cookie.getMaxAge());
    dest.writeString(cookie.getPath());
    dest.writeString(cookie.getPortlist());
    dest.writeByte((byte) (cookie.getSecure() ? 1 : 0));
    // HttpOnly accessors exist only from API 24; the reader checks the same condition, so the
    // bytes stay aligned on one device.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dest.writeByte((byte) (cookie.isHttpOnly() ? 1 : 0));
    }
    dest.writeInt(cookie.getVersion());
  }

  /**
   * Must read fields in exactly the order writeToParcel wrote them.
   */
  public ParcelableCookie(Parcel in) {
    final String cookieName = in.readString();

    String value = in.readString();
    try {
      // If decryption throws DataException, the string is used as read.
      value = AbstractSession.instance.decrypt(value);
    } catch (DataException ex) {
      // ignore error
    }

    cookie = new HttpCookie(cookieName, value);
    cookie.setComment(in.readString());
    cookie.setCommentURL(in.readString());
    cookie.setDiscard(in.readByte() == 1);
    cookie.setDomain(in.readString());
    cookie.setMaxAge(in.readLong());
    cookie.setPath(in.readString());
    cookie.setPortlist(in.readString());
    cookie.setSecure(in.readByte() == 1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      cookie.setHttpOnly(in.readByte() == 1);
    }
    cookie.setVersion(in.readInt());
  }
}
