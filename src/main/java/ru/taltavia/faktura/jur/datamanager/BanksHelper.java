/*
 * Holds the session's organizations, banks, user, settings and current organization-bank choice in
 * one shared instance and answers lookups over them through static methods. Every static method
 * reads the public instance field, so it must be assigned before any of them runs.
 * setCurrentClient records the chosen pair both in memory and in preferences, and getBankForMap
 * falls back on the stored bank id when no pair is set in memory.
 */
package ru.taltavia.faktura.jur.datamanager;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.AppSettings;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class BanksHelper {

    public static BanksHelper instance;

    public static BanksHelper getInstance() {
        return instance;
    }

    @Nullable
    public ArrayList<Organization> organizations;
    @Nullable
    public ArrayList<Bank> banks;
    @Nullable
    public User user;

    @Nullable
    public AppSettings appSettings;
    @Nullable
    public BankClient bankClient;

    /**
     * Builds one BankClient for each organization and bank id whose bank is in the loaded list,
     * skipping ids with no match. For example, an organization listing banks 5 and 7 while only
     * bank 5 is loaded yields one pair. Returns null, not an empty list, when organizations are
     * not loaded.
     */
    public static ArrayList<BankClient> getBankClientsForSpinner() {
        ArrayList<Organization> organizations = BanksHelper.instance.organizations;
        if (organizations == null) return null;
        ArrayList<BankClient> bankClients = new ArrayList<>();
        for (Organization organization : organizations) {
            for (Long bankId : organization.getBanks()) {
                Bank banksById = BanksHelper.getBankById(bankId);
                if (banksById != null) {
                    bankClients.add(new BankClient(organization, banksById));
                }
            }
        }
        return bankClients;
    }

    @Nullable
    public static Bank getBankById(long id) {
        ArrayList<Bank> banks = instance.banks;
        if (banks == null) return null;
        for (Bank bank : banks) {
            if (id == bank.getId()) return bank;
        }
        return null;
    }

    @Nullable
    public static MapBankInfo getBankForMap() {
        String bic = FakturaApp.getPrefs().getString("selected_for_map_bic", "");
        ArrayList<Bank> banks = instance.banks;
        Bank foundBank = null;
        if (banks != null && bic != null) {
            for (Bank curBank : banks) {
                if (bic.equalsIgnoreCase(curBank.getBic())) {
                    foundBank = curBank;
                    break;
                }
            }
        }

        if (foundBank == null) {
            foundBank = getCurrentBank();
        }

        if (foundBank == null) {
            long selectedBankId = FakturaApp.getPrefs().getLong("selected_bank_id", 0);
            foundBank = getBankById(selectedBankId);
        }

        if (foundBank != null) {
            return new MapBankInfo(foundBank.getName(), foundBank.getBic());
        }

        if (isSingleBank()) {
            String bankName = FakturaApp.getContext().getString(R.string.single_bank_name);
            String bic1 = FakturaApp.getContext().getString(R.string.single_bank_bic);
            return new MapBankInfo(bankName, bic1);
        }

        return null;
    }

    public static boolean hasBanksInfo() {
        return instance.banks != null && !instance.banks.isEmpty();
    }

    public static boolean isSingleBank() {
        // Only an application code of exactly "0" makes this false.
        return !"0".equals(FakturaApp.applicationCode);
    }

    @Nullable
    public static Organization getCurrentOrganization() {
        return instance.bankClient != null ? instance.bankClient.organization : null;
    }

    @Nullable
    public static Bank getCurrentBank() {
        return instance.bankClient != null ? instance.bankClient.bank : null;
    }

    public static long getCurrentOrgId() {
        // A missing client gives 0; that case is reported to Analytics with the loaded
        // organization and bank ids, and 0 is still returned to the caller.
        long result = instance.bankClient != null ? instance.bankClient.organization.getId() : 0;
        if (result == 0 ) {
            Analytics.recordException(new RuntimeException("getCurrentOrgId = 0; " + getDebugInfo() + Session.getDebugInfo()));
        }
        return result;
    }

    public static long getCurrentBankId() {
        long result = instance.bankClient != null ? instance.bankClient.bank.getId() : 0;
        if (result == 0 ) {
            Analytics.recordException(new RuntimeException("getCurrentBankId = 0; " + getDebugInfo() + Session.getDebugInfo()));
        }
        return result;
    }

    public static long getUserId() {
        return instance.user != null ? instance.user.getId() : 0;
    }

    /**
     * With nothing loaded the result is "client_info: (organizations: null, banks: null, );";
     * otherwise each organization's id is followed directly by its bank list, then every bank id
     * is listed.
     */
    public static String getDebugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("client_info: (");
        sb.append("organizations: ");
        if (instance.organizations == null) {
            sb.append("null, ");
        } else {
            for (Organization o: instance.organizations) {
                sb.append(o.getId());
                sb.append(o.getBanks());
                sb.append(", ");
            }
        }
        sb.append("banks: ");
        if (instance.banks == null) {
            sb.append("null, ");
        } else {
            for (Bank b: instance.banks) {
                sb.append(b.getId());
                sb.append(", ");
            }
        }

        sb.append(");");
        return sb.toString();
    }

    public static boolean isCanCreateFreeDoc() {
        // False when no client is chosen; otherwise the organization decides for the current
        // bank's id.
        return instance.bankClient != null && instance.bankClient.organization.isCanCreateFreeDocInBank(instance.bankClient.bank.getId());
    }

    public static boolean isCanViewFreeDoc() {
        return instance.bankClient != null && instance.bankClient.organization.isCanViewFreeDocInBank(instance.bankClient.bank.getId());
    }

    public static void setCurrentClient(BankClient client) {
        // Memory is updated before preferences, and apply writes asynchronously; the stored bank
        // id is what getBankForMap later falls back on.
        instance.bankClient = client;
        FakturaApp.getPrefs().edit()
                .putLong("selected_gro_id", client.organization.getId())
                .putLong("selected_bank_id", client.bank.getId())
                .apply();
    }

}
