/*
 * Adds label/value rows to one LinearLayout and builds lists of account and bank requisites. Each
 * add method inflates a row layout straight into the layout and then takes the last child as the
 * new view. Rows therefore stack in call order, and nothing may add children between an inflate
 * and its lookup. The boolean add methods return false and add nothing when the value is missing,
 * so callers can tell whether a row appeared. The static builders return PropsInfo lists labelled
 * with either the Russian or the English resource set.
 */
package ru.taltavia.faktura.jur.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class PropsHelper {
    public LinearLayout layout;

    /**
     * Target layout for every instance add method.
     */
    public PropsHelper(LinearLayout layout) {
        this.layout = layout;
    }

    public boolean addPropsView(String name, String value) {
        return addPropsView(name, value, layout);
    }

    public boolean addPropsView(int name, String value) {
        // The label resource is resolved against the layout's own context.
        return addPropsView(layout.getContext().getString(name), value, layout);
    }

    /**
     * A sum row of the medium size.
     */
    public boolean addDetailSum(int nameId, @Nullable BigDecimal sum, @Nullable String currency) {
        // Size 2 selects the medium sum layout through getSumLayout.
        return addDetailSum(nameId, sum, currency, 2, false);
    }

    public boolean addDetailSum(int nameId, @Nullable BigDecimal sum, @Nullable String currency, boolean isGreen) {
        return addDetailSum(nameId, sum, currency, 2, isGreen);
    }

    public boolean addDetailSum(int nameId, @Nullable BigDecimal sum, @Nullable String currency, int textSize) {
        return addDetailSum(nameId, sum, currency, textSize, false);
    }

    /**
     * A null sum adds nothing. Otherwise a label row and a sum row are added. isGreen paints both
     * with the red_accept colour; without it each view keeps the colour from its layout, since
     * setting the current colour changes nothing.
     */
    public boolean addDetailSum(int nameId, @Nullable BigDecimal sum, @Nullable String currency, int textSize, boolean isGreen) {
        if (sum == null)
            return false;

        View.inflate(layout.getContext(), R.layout.props_name, layout);
        // View.inflate with a root attaches the new view and returns the root, so the new row is
        // found as the layout's last child.
        TextView textView = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        textView.setText(nameId);
        textView.setTextColor(isGreen ? ContextCompat.getColor(textView.getContext(),
                R.color.red_accept) : textView.getCurrentTextColor()
        );

        View.inflate(layout.getContext(), getSumLayout(textSize), layout);
        TextView sumView = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        sumView.setText(NumberUtils.formatSumCur(sum, currency));
        sumView.setTextColor(isGreen ? ContextCompat.getColor(textView.getContext(),
                R.color.red_accept) : sumView.getCurrentTextColor()
        );
        return true;
    }

    /**
     * Works like addDetailSum, but the sum row is a compound layout whose sum and text views are
     * found by id. bigSize picks between the two layouts, and the text view takes the sum view's
     * colour.
     */
    public boolean addDetailSumWithText(int nameId, @Nullable BigDecimal sum,
                                        @Nullable String currency, String text, boolean bigSize) {
        if (sum == null)
            return false;

        View.inflate(layout.getContext(), R.layout.props_name, layout);
        TextView textView = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        textView.setText(nameId);
        textView.setTextColor(textView.getCurrentTextColor());

        View.inflate(layout.getContext(), bigSize ? R.layout.props_sum_with_text :
                R.layout.props_sum_with_text_small, layout);
        View parent = layout.getChildAt(layout.getChildCount() - 1);

        TextView sumView = parent.findViewById(R.id.sum);
        sumView.setText(NumberUtils.formatSumCur(sum, currency));
        sumView.setTextColor(sumView.getCurrentTextColor());

        TextView textSmallView = parent.findViewById(R.id.text);
        textSmallView.setText(text);
        textSmallView.setTextColor(sumView.getCurrentTextColor());
        return true;
    }

    /**
     * 1 gives the small layout, 2 the medium one, and 3 or any other value the full-size one; for
     * example, 0 or 5 both give props_sum.
     */
    public final int getSumLayout(int size) {
        switch (size) {
            case 1: {
                return R.layout.props_sum_small;
            }
            case 2: {
                return R.layout.props_sum_medium;
            }
            case 3:
            default: {
                return R.layout.props_sum;
            }
        }
    }

    /**
     * The arguments become the Space's width and height in pixels: startPadding is the width and
     * endPadding the height.
     */
    public void addSpace(int startPadding, int endPadding) {
        // Create a new Space
        Space space = new Space(layout.getContext());
        // Set LinearLayout parameters for the Space
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(startPadding, endPadding);
        // Add the View and the parameters to the LinearLayout
        layout.addView(space, params);
    }

    public void addTitle(int nameId) {
        // Because the title is attached, inflate returns the layout itself, and the last-child
        // index finds the title.
        ViewGroup parentLayout = (ViewGroup) View.inflate(layout.getContext(), R.layout.props_title, layout);
        TextView title = (TextView) parentLayout.getChildAt(layout.getChildCount() - 1);
        title.setText(nameId);
    }

    /**
     * Static, so any LinearLayout can be filled. A null or empty value adds nothing and returns
     * false. An empty name adds only the value row, with no label above it.
     */
    public static boolean addPropsView(String name, CharSequence value, LinearLayout layout) {
        if (TextUtils.isEmpty(value))
            return false;

        if (!TextUtils.isEmpty(name)) {
            ViewGroup parentLayout = (ViewGroup) View.inflate(layout.getContext(), R.layout.props_name, layout);
            TextView title = (TextView) parentLayout.getChildAt(layout.getChildCount() - 1);
            title.setText(name);
        }

        ViewGroup parentLayout = (ViewGroup) View.inflate(layout.getContext(), R.layout.props_value, layout);
        TextView valueView = (TextView) parentLayout.getChildAt(layout.getChildCount() - 1);
        valueView.setText(value);
        return true;
    }

    /**
     * Joins the "from" and "to" resource texts, each only when its argument is non-null. With only
     * exp_to, the result starts with a space. A null context gives an empty string.
     */
    public static String createPeriodText(Context context, String exp_from, String exp_to) {
        String periodText = "";
        if (context != null) {
            if (exp_from != null) {
                periodText = periodText
                        + context.getString(R.string.deposit_credit_from, exp_from);
            }
            if (exp_to != null) {
                periodText = periodText + " "
                        + context.getString(R.string.deposit_credit_to, exp_to);
            }

        }
        return periodText;
    }

    @NonNull
    public static ArrayList<PropsInfo> getAccountPropsInfo(Organization organization, Account account, boolean russian) {
        ArrayList<PropsInfo> propsInfos = new ArrayList<>();

        if (organization != null && account != null) {
            // Localized names and addresses are used only when the device language is Russian and
            // russian is set. Labels follow the russian flag alone.
            boolean appInRuLang = Locale.getDefault().getLanguage().startsWith("ru");

            String name = (appInRuLang && russian) ? organization.getName() : organization.getNameEn();
            propsInfos.add(new PropsInfo(russian ? R.string.account_props_owner : R.string.account_props_owner_en, name));

            propsInfos.add(new PropsInfo(russian ? R.string.account_props_number : R.string.account_props_number_en, account.getNumber()));

            if (account.getCurrency() != null && !russian) {
                propsInfos.add(new PropsInfo(R.string.account_props_currency_en, account.getCurrency().toString()));
            }

            propsInfos.add(new PropsInfo(russian ? R.string.account_props_inn : R.string.account_props_inn_en, organization.getInn()));
            propsInfos.add(new PropsInfo(russian ? R.string.account_props_kpp : R.string.account_props_kpp_en, organization.getKpp()));

            String legalAddress = (appInRuLang && russian) ? organization.getLegalAddress() : organization.getLegalAddressEn();
            propsInfos.add(new PropsInfo(russian ? R.string.account_props_org_address : R.string.account_props_org_address_en, legalAddress));
        }

        return propsInfos;
    }

    @NonNull
    public static ArrayList<PropsInfo> getBankPropsInfo(Account account, boolean russian) {
        ArrayList<PropsInfo> propsInfos = new ArrayList<>();

        // The bank is looked up by the account's bank id, and the list stays empty if the account
        // is null or no bank is found. The Russian set shows BIC and the English set shows SWIFT.
        Bank bank = account != null ? BanksHelper.getBankById(account.getBankId()) : null;
        if (bank != null) {
            boolean appInRuLang = Locale.getDefault().getLanguage().startsWith("ru");

            String name = (appInRuLang && russian) ? bank.getName() : bank.getInternationalName();
            propsInfos.add(new PropsInfo(russian ? R.string.account_props_bank : R.string.account_props_bank_en, name));

            if (russian) {
                propsInfos.add(new PropsInfo(R.string.account_props_bic, bank.getBic()));
            } else {
                propsInfos.add(new PropsInfo(R.string.account_props_swift, bank.getSwift()));
            }

            propsInfos.add(new PropsInfo(russian ? R.string.account_props_ks : R.string.account_props_ks_en, bank.getCorrespondentAccount()));

            String address = (appInRuLang && russian) ? bank.getAddress() : bank.getAddressEn();
            propsInfos.add(new PropsInfo(russian ? R.string.account_props_bank_address : R.string.account_props_bank_address_en, address));
        }

        return propsInfos;
    }
}
