/*
 * Supplies the text for the step that confirms a login. The details come from the stored login in
 * SharedPreferences. The title and action caption come from string resources. Parceling and
 * construction go entirely through ConfirmationInfo.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class LoginConfirmationInfo extends ConfirmationInfo {

  public LoginConfirmationInfo() {
    // Passes nulls to ConfirmationInfo; the login text does not come from those fields but is read
    // from preferences each time.
    super(null, null);
  }

  public LoginConfirmationInfo(Parcel source) {
    super(source);
  }

  @Override
  public String getConfirmInfo(Context context) {
    // Reads the key "fragment_login" from FakturaApp preferences on every call; gives an empty
    // string when no login has been stored.
    String login = FakturaApp.getPrefs().getString("fragment_login", "");
    return login;
  }

  @Override
  public String getConfirmInfoTitle(Context context) {
    return context.getString(R.string.login_hint);
  }

  @Override
  public String getActionTitle(Context context) {
    return context.getString(R.string.enter_app);
  }

  public static final Parcelable.Creator<LoginConfirmationInfo> CREATOR
      = new Parcelable.Creator<LoginConfirmationInfo>() {

    @Override
    public LoginConfirmationInfo createFromParcel(Parcel source) {
      return new LoginConfirmationInfo(source);
    }

    @Override
    public LoginConfirmationInfo[] newArray(int size) {
      return new LoginConfirmationInfo[size];
    }
  };

  @Override
  public String getAnalyticsName() {
    // The fixed name of this confirmation type in analytics events.
    return "login";
  }
}
