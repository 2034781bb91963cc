/*
 * Selects one account from a filtered list for an AccountsControl and keeps it apart from the
 * selection of a linked sibling control. The list and the default value arrive through two
 * separate calls, setAccountsInfo and setDefaultValue, in either order; the second call runs
 * chooseCurrentSelected. That method turns the default into an account through getDefault,
 * excluding the sibling's account. setChosenProduct handles the user's picks and can swap the two
 * selections. Every selection passes through setCurrentSelectedEnforce, which pushes it to the
 * host and makes the host read-only when only one real account exists.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.R$layout;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class AccountsAndCardsChooser {

    /**
     * False until the first of setDefaultValue or setAccountsInfo has run; after that, every call
     * to either one selects again.
     */
    private boolean oneHalfLoaded;

    public Account selectedProduct;

    public String defaultValue;

    private AccountsControl host;

    public AccountComboboxType type;
    /**
     * Used to build the list only when type is null.
     */
    private List<SelectItem> ids;
    
    private AccountsAndCardsChooser getRelatedAccountsAndCardsChooser() {
        AccountsControl relatedControl = host.relatedControl;
        return relatedControl == null ? null : relatedControl.chooser;
    }
    /**
     * Returns 0 when nothing is selected; chooseCurrentSelected and setChosenProduct pass this
     * value to getDefault as the excluded id.
     */
    public long getAccountId() {
        return selectedProduct == null ? 0 : selectedProduct.id;
    }
    /**
     * Список счетов определённого типа (например, с учётом какого-то фильтра) или список
     * счетов и кредитных карт, если фильтр по типу не используется.
     */
    public ArrayList<Account> productsList;

    /** Ограничения на счета */
    public ArrayList<AccountRestriction> restrictions;

    /**
     * oneAccount allows for the null placeholder added at index 0 when the host offers an empty
     * value, so [null, acc] counts as one account, just as [acc] does. accountChanged compares
     * references, not ids.
     */
    public final void setCurrentSelectedEnforce(Account selectedProduct) {
        boolean accountChanged = this.selectedProduct != selectedProduct;
        this.selectedProduct = selectedProduct;
        boolean oneAccount = selectedProduct != null
                && (productsList.get(0) == null
                    ? (productsList.size() == 2)
                    : (productsList.size() == 1));
        host.setReadOnly(oneAccount);
        host.updateData(this.selectedProduct, productsList.isEmpty(), accountChanged);
    }

    public final void chooseCurrentSelected() {
        // Selection is skipped only when there is no default value, a type filter is set and an
        // account is already selected.
        if (defaultValue != null || type == null || selectedProduct == null) {
            if (productsList.isEmpty()) {
                setCurrentSelectedEnforce(null);
            } else {
                // По-умолчанию выбираем текущий счет
                AccountsAndCardsChooser relatedAccountsAndCardsChooser = getRelatedAccountsAndCardsChooser();
                long produtIdFromSibbling = relatedAccountsAndCardsChooser == null
                        ? 0
                        : relatedAccountsAndCardsChooser.getAccountId();
                long productId = 0;
                if (!TextUtils.isEmpty(defaultValue)) {
                    // Only the part before the first # counts, and an AC_ prefix is dropped, so
                    // "AC_123#x" gives productId 123. A non-numeric value keeps 0 and falls
                    // through to matching by string or to the first allowed account.
                    String[] tokens = defaultValue.split("#");
                    if (tokens[0].startsWith("AC_")) {
                        tokens[0] = tokens[0].substring(3);
                    }

                    try {
                        productId = Long.parseLong(tokens[0]);
                    } catch (NumberFormatException e) {
                        // нечисловое значение: идентификатор остаётся 0
                    }
                } else if (host.isAllowEmptyValue()) {
                    setCurrentSelectedEnforce(null);
                    return;
                }
                // The sibling's account id is passed as excluded so that the two controls do not
                // start on the same account.
                Account price = getDefault(defaultValue, productId, produtIdFromSibbling);
                setCurrentSelectedEnforce(price);
            }
        }
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        if (oneHalfLoaded) {
            chooseCurrentSelected();
        } else {
            oneHalfLoaded = true;
        }
    }

    public AccountsAndCardsChooser(AccountsControl host) {
        this.host = host;
    }

    public void setChosenProduct(Account product) {
        AccountsControl relatedControl = host.relatedControl;
        // A plain selection happens when there is no sibling, the pick is cleared, or the pick
        // differs from the sibling's account. The rest of the method handles the user picking the
        // sibling's account.
        boolean notSamePickedBeforeAccount = relatedControl == null
                || product == null
                || product.id != relatedControl.getAccountId();
        if (notSamePickedBeforeAccount) {
            setCurrentSelectedEnforce(product);
            return;
        }
        AccountsAndCardsChooser relatedAccountsAndCardsChooser = relatedControl.chooser;
        if (selectedProduct == null) {
            relatedAccountsAndCardsChooser.setCurrentSelectedEnforce(null);
            setCurrentSelectedEnforce(product);
            return;
        }
        long relatedProduct = relatedAccountsAndCardsChooser.getAccountId();
        long currentProduct = selectedProduct.id;
        // Looks up this chooser's current account in the sibling's list while excluding the new
        // pick, which gives a swap candidate. If that id is absent, the sibling falls back to its
        // first account other than the pick.
        Account chosenProduct = relatedAccountsAndCardsChooser
                .getDefault(relatedAccountsAndCardsChooser.defaultValue, currentProduct, relatedProduct);

        // When the sibling has exactly two items, the candidate is this chooser's old account and
        // the sibling still holds the pick, both sides swap with animation. Otherwise the sibling
        // takes the candidate if it has two items, or is cleared.
        boolean onlyTwoItems = relatedControl.getProductsCount() == 2;

        boolean chosenProductMatch = chosenProduct != null &&
                chosenProduct.id == selectedProduct.id
                && relatedAccountsAndCardsChooser.getAccountId() == product.id;
        if (onlyTwoItems && chosenProductMatch) {
            relatedControl.setSelectedWithAnimation(chosenProduct);
            host.setSelectedWithAnimation(product);
        } else {
            relatedAccountsAndCardsChooser.setCurrentSelectedEnforce(onlyTwoItems ? chosenProduct : null);
            setCurrentSelectedEnforce(product);
        }
    }

    /**
     * Returns the first non-null account whose id differs from excluded and, unless productId is
     * 0, equals productId. For ids [5, 7], getDefault(0, 5) gives 7 and getDefault(5, 5) gives
     * null.
     */
    public final Account getDefault(long productId, long excluded) {
        if (productsList != null && !productsList.isEmpty()) {
            for (Account product : productsList) {
                if (product == null) {
                    continue;
                }
                if (product.id != excluded && (productId == 0 || product.id == productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * A positive productId is looked up first; otherwise the value string is compared with each
     * account id as text. If neither finds an account, the first non-excluded account is used, so
     * the result is null only when the list has no account other than the excluded one.
     */
    public final Account getDefault(String value, long productId, long excluded) {
        Account price = null;
        if (productId > 0) {
            price = getDefault(productId, excluded);
        } else if (!TextUtils.isEmpty(value) && productsList != null && !productsList.isEmpty()) {
            for (Account account : productsList) {
                if (account != null && value.equals(String.valueOf(account.id))) {
                    price = account;
                    break;
                }
            }
        }

        if (price == null) {
            price = getDefault(0, excluded);
        }
        return price;
    }

    public boolean hasAtLeastTwoDifferentProducts() {
        AccountsAndCardsChooser relatedAccountsAndCardsChooser = getRelatedAccountsAndCardsChooser();
        ArrayList<Account> linkedProducts = relatedAccountsAndCardsChooser == null
                ? null
                : relatedAccountsAndCardsChooser.productsList;
        if (linkedProducts == null) {
            return false;
        }
        // Sizes include the null placeholder, so [null, acc] already counts as more than one item.
        int count = productsList.size();
        int linkedProductsCount = linkedProducts.size();
        if (count == 0 || linkedProductsCount == 0) {
            return false;
        } else if (count > 1 || linkedProductsCount > 1) {
            return true;
        }
        // With a single item on each side the result depends on the ids, and a null on either side
        // gives false.
        Account account = productsList.get(0);
        Account linkedAccount = linkedProducts.get(0);
        //noinspection SimplifiableIfStatement
        if (account == null || linkedAccount == null) {
            return false;
        }
        return account.id != linkedAccount.id;
    }

    public void setAccountsInfo(ArrayList<Account> productsList, ArrayList<AccountRestriction> restrictions, boolean needPayAccount)
            throws NoPayAccountsException {
        // Restrictions are stored even when the exception below is thrown.
        this.restrictions = restrictions;

        ArrayList<Account> result;

        if (type != null) {
            result = filterProducts(productsList, type.getFilter());
            if (result == null) {
                result = new ArrayList<>(5);
            }
        } else {
            // Without a type, the list comes from R$layout.getProductsByIds using the ids passed
            // to setIds.
            result = R$layout.getProductsByIds(productsList, ids);
        }

        // Thrown before productsList is replaced, so the previous list stays. The empty-value
        // placeholder is added only after this check, so it never counts as an account.
        if (needPayAccount && result.isEmpty()) {
            throw new NoPayAccountsException(FakturaApp.getContext().getString(R.string.no_payment_accounts));
        }
        this.productsList = result;
        // The null at index 0 stands for the empty choice; getDefault skips null entries, so it is
        // never chosen as a default.
        if (host.addEmptyValue()) {
            this.productsList.add(0, null);
        }
        if (oneHalfLoaded) {
            chooseCurrentSelected();
        } else {
            oneHalfLoaded = true;
        }
    }

    public void setIds(List<SelectItem> ids) {
        this.ids = ids;
    }

    /**
     * Returns null when the filter or the list is null or the list is empty, and setAccountsInfo
     * then uses a new empty list.
     */
    private ArrayList<Account> filterProducts(ArrayList<Account> accountList, String filter) {
        if (filter == null || accountList == null || accountList.isEmpty()) {
            return null;
        }
        boolean filterRub = filter.contains("r");
        boolean filterOwn = filter.contains("o");
        ArrayList<Account> resultList = new ArrayList<>(accountList.size());

        for (Account account : accountList) {
            // Closed accounts and accounts with id -1 are dropped under every filter, including
            // the empty ALL filter. "r" keeps accounts whose currency Currency.isRu accepts, and
            // "o" keeps user-managed accounts.
            if (account == null || account.isClose() || account.id == -1L) {
                continue;
            }
            if (filterRub && !Currency.isRu(account.getCurrencyCode())) {
                continue;
            }
            if (filterOwn && !account.isUserManagedAccount()) {
                continue;
            }
            resultList.add(account);
        }
        return resultList;
    }
}
