/*
 * Supplies the texts and property rows for the confirmation screen when a service package is set
 * or changed on an account. Each text is derived from the inherited action, the chosen
 * ServicePackage, and the account number. In the Parcel, the superclass fields come first, then
 * the package, then the account number.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;

public class StatementConfirmationInfo extends ConfirmationInfo {
    private ServicePackage servicePackage;
    private String accountNumber;

    public StatementConfirmationInfo(Action action, ServicePackage servicePackage, String accountNumber) {
        // Always binds this confirmation to the fixed fragment name given here.
        super(action, "ServicePackageStatementFragment");
        this.servicePackage = servicePackage;
        this.accountNumber = accountNumber;
    }

    public StatementConfirmationInfo(Parcel in) {
        // The superclass reads its part first, mirroring writeToParcel, which writes super before
        // the package and account number.
        super(in);
        servicePackage = in.readParcelable(ServicePackage.class.getClassLoader());
        accountNumber = in.readString();
    }

    public static final Creator<StatementConfirmationInfo> CREATOR = new Creator<StatementConfirmationInfo>() {
        @Override
        public StatementConfirmationInfo createFromParcel(Parcel in) {
            return new StatementConfirmationInfo(in);
        }

        @Override
        public StatementConfirmationInfo[] newArray(int size) {
            return new StatementConfirmationInfo[size];
        }
    };

    @Override
    public String getAnalyticsName() {
        // SERVICE_PACKAGE_SET gives "tariff-set"; any other action, including null, gives
        // "tariff-change".
        return action == Action.SERVICE_PACKAGE_SET ? "tariff-set" : "tariff-change";
    }

    @Override
    public String getConfirmInfo(Context context) {
        // Requires a non-null servicePackage.
        return servicePackage.getName();
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.service_package_title);
    }

    @Override
    public String getConfirmTitle(Context context) {
        // A null action passes null as the first format argument; the account number is always the
        // second.
        return context.getString(R.string.service_package_installation_for_account,
                action != null ? context.getString(action.getName()) : null,
                accountNumber);
    }

    @Override
    public String getConfirmedHint(Context context) {
        // Setting a package shows the responsible-person footer. Any other action shows the change
        // hint, with the change header text inserted into it.
        if (action == Action.SERVICE_PACKAGE_SET) {
            return context.getString(R.string.service_package_select_footer_responsible);
        } else {
            return context.getString(R.string.service_package_installation_change_hint,
                    context.getString(R.string.service_package_change_header_responsible));
        }
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // Requires a non-null action; the resource id comes from action.getMessage().
        return context.getString(action.getMessage());
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        // Two rows in fixed order: account number, then the new package name with its monthly
        // price.
        ArrayList<PropsInfo> propsList = new ArrayList<>();
        propsList.add(new PropsInfo(R.string.account_props_number, accountNumber));
        propsList.add(new PropsInfo(R.string.service_package_installation_new,
                servicePackage.getNameWithPrice(context)));
        return propsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(servicePackage, flags);
        dest.writeString(accountNumber);
    }
}
