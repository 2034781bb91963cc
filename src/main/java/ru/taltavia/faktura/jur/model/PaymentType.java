/*
 * Enumerates the payment kinds, each carrying Android resource ids for a large icon, a small icon,
 * a title, a color and a tips text, plus a url string and a preference key string. Callers read
 * the public fields directly, and getByName maps a name string back to a constant by its Java
 * name, ignoring case.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum PaymentType {
    /**
     * Arguments follow the constructor order icon, small icon, title, color, url, preference key,
     * tips text, which differs from the field order below, so new constants must use this argument
     * order.
     */
    TRANSFER_OWN_INSIDE_BANK(R.drawable.ic_type_own_acc, R.drawable.ic_type_own_acc_small, R.string.transfer_own_acc,
            R.color.type_own_account, "transferToOwnAccount", "pref_transferToOwnAccount_key", R.string.tips_payment_self_text),
    TRANSFER_ORG(R.drawable.ic_type_contractor, R.drawable.ic_type_contractor_small, R.string.transfer_contractor,
            R.color.type_organization, "transferToOrganization", "pref_transferToOrganizationKey_key", R.string.tips_payment_jur_text),
    TRANSFER_NATURAL_PERSON(R.drawable.ic_type_person, R.drawable.ic_type_person_small,
            R.string.transfer_natural_person, R.color.type_person, "transferToNaturalPerson", "pref_transferToNaturalPerson_key", R.string.tips_payment_phys_text),
    HOUSE_AND_UTILITY(R.drawable.ic_type_house_utility, R.drawable.ic_type_house_utility_small, R.string.house_and_utility,
            R.color.type_house_utility, "transferToHouseAndUtility", "pref_transferToHouseAndUtility_key", R.string.tips_payment_jkh_text),
    BUDGET(R.drawable.ic_type_budget, R.drawable.ic_type_budget_small, R.string.pay_budget, R.color.type_budget,
            "transferToBudget", "pref_transferToBudget_key", R.string.tips_payment_budget_text),
    BUDGET_TAX(R.drawable.ic_type_budget_tax, R.drawable.ic_type_budget_tax_small, R.string.pay_budget_tax,
            R.color.type_budget_tax, "transferToBudgetTax", "pref_transferToBudgetTax_key", R.string.tips_payment_tax_text),
    /**
     * BUDGET_CUSTOMS passes 0 as tipsText, so code reading that field gets 0 here instead of a
     * string resource id.
     */
    BUDGET_CUSTOMS(R.drawable.ic_type_budget_customs, R.drawable.ic_type_budget_customs_small, R.string.pay_customs,
            R.color.type_budget_customs, "transferToBudgetCustoms", "pref_transferToBudgetCustoms_key", 0);

    /**
     * The fields are public and not final, so any caller can change a constant's values for the
     * whole process.
     */
    public int icon;
    public int title;
    public int color;
    public int iconSmall;
    public String url;
    public String prefKey;
    public int tipsText;

    PaymentType(int icon, int iconSmall, int title, int color, String url, String prefKey,
                int tipsText) {
        this.icon = icon;
        this.iconSmall = iconSmall;
        this.title = title;
        this.color = color;
        this.url = url;
        this.prefKey = prefKey;
        this.tipsText = tipsText;
    }

    public static PaymentType getByName(String name) {
        PaymentType[] types = values();
        for (PaymentType paymentType : types) {
            // Matches the Java constant name, not url or prefKey: "budget_tax" returns BUDGET_TAX,
            // while "transferToBudgetTax" matches nothing. A null name never matches, because
            // equalsIgnoreCase returns false for null.
            if (paymentType.name().equalsIgnoreCase(name)) {
                return paymentType;
            }
        }

        // Reached when nothing matches, so callers must handle a null result.
        return null;
    }

}
