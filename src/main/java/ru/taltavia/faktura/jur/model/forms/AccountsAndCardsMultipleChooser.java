package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;

/**
 * Multi-select counterpart of AccountsAndCardsChooser.
 */
public class AccountsAndCardsMultipleChooser {

    private AccountsMultiChoiceControl host;

    public List<Account> selectedProducts;

    /** Ограничения на счета */
    public ArrayList<AccountRestriction> restrictions;

    /**
     * Список счетов определённого типа (например, с учётом какого-то фильтра) или список
     * счетов и кредитных карт, если фильтр по типу не используется.
     */
    public ArrayList<Account> productsList;

    public AccountsAndCardsMultipleChooser(AccountsMultiChoiceControl host) {
        this.host = host;
    }

    /**
     * Stores the given list itself and updates the host on every call, even when the same list is
     * passed again.
     */
    public void setChosenProducts(List<Account> productList) {
        this.selectedProducts = productList;
        host.updateData(selectedProducts);
    }

}
