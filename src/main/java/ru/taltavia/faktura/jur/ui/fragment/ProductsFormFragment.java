/*
 * Builds a form whose select fields need deposit, loan or corporate card lists, and waits until
 * the accounts and every needed list are in. createForm sets the three required flags from the
 * form fields and, while isProductsLoaded is false, sends one request per needed list, each with
 * its own ProductsListener. A listener stores its list and calls createForm again once the set is
 * complete; onAccountsLoaded with result 0 calls it too, so whichever source finishes last lets
 * the form build. The lists and the helper state are saved with the instance state and read back
 * in onCreateView.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetLoansRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.model.forms.AccountsControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.Field;

public abstract class ProductsFormFragment extends FormFragment implements AccountsRequestHelper.Host, AccountsControl.OnAccountChangedListener {

    /**
     * These strings key both the saved instance state and the response bundles read in setBundle.
     */
    private static final String JSON_DEPOSITS = "json/deposit/getList";
    private static final String JSON_LOANS = "json/loan/getList";
    private static final String JSON_CARDS = "json/card/list";
    public boolean depositsRequired, loansRequired, cardsRequired;
    /**
     * Null means not yet loaded, which is what isProductsLoaded tests.
     */
    public ArrayList<Product> deposits, loans, cards;
    public AccountsRequestHelper accountsHelper;

    @Override
    public boolean createForm() {
        if (form != null) {
            // проверяем, какие продукты нужно получить
            depositsRequired = false;
            loansRequired = false;
            cardsRequired = false;
            ArrayList<Field> fields = form != null
                    ? form.getFields()
                    : null;
            if (fields != null) {
                for (Field field : fields) {
                    if (Field.Type.DEPOSIT_SELECT.equals(field.getType())) {
                        depositsRequired = true;
                    } else if (Field.Type.LOAN_SELECT.equals(field.getType())) {
                        loansRequired = true;
                    } else if (Field.Type.CARD_SELECT.equals(field.getType())) {
                        cardsRequired = true;
                    }
                }
            }

            // получаем список всех счетов, затем все требуемые продукты и уже потом создаем форму
            if (isProductsLoaded()) {
                // Building stops if accounts have not loaded successfully or the base class fails;
                // a later onAccountsLoaded with result 0 retries through createForm.
                if (form == null || !accountsHelper.isAccountLoadedSuccessfully() || !super.createForm()) {
                    return false;
                }

                // устанавливаем валюту формы
                Currency currency = formLayout.getCurrency();
                if (currency != null) {
                    // Only direct children of formLayout are visited, last to first; nested views
                    // do not get the currency.
                    int count = formLayout.getChildCount();
                    while (--count >= 0) {
                        View child = formLayout.getChildAt(count);
                        if (child instanceof Currency.Host) {
                            ((Currency.Host) child).setCurrency(currency);
                        }
                    }
                }
                return true;
            } else {
                // After sending, control falls through to return false, so the caller sees an
                // unbuilt form until a listener calls createForm.
                if (depositsRequired) {
                    GetDepositsRequest depositsRequest = new GetDepositsRequest();
                    depositsRequest.listener = new ProductsListener(this);
                    sendRequest(depositsRequest);
                }

                if (loansRequired) {
                    GetLoansRequest loansRequest = new GetLoansRequest();
                    loansRequest.listener = new ProductsListener(this);
                    sendRequest(loansRequest);
                }

                if (cardsRequired) {
                    GetCorpCardsRequest cardsRequest = new GetCorpCardsRequest(false);
                    cardsRequest.listener = new ProductsListener(this);
                    sendRequest(cardsRequest);
                }
            }
        }
        return false;
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    /**
     * Each list is either not needed or non-null: with only depositsRequired set and deposits null
     * this is false, and once deposits arrive it is true whatever loans and cards hold.
     */
    public final boolean isProductsLoaded() {
        return (!depositsRequired || deposits != null)
                && (!loansRequired || loans != null)
                && (!cardsRequired || cards != null);
    }

    @Override
    public void onAccountChanged(Account account) {
        // A null account resets the button to Action.NONE.
        setButtonAction(account != null ? account.getAvailableAction() : Action.NONE);
    }

    @Override
    public void onAccountsLoaded(int result) {
        // Any result other than 0 is passed to the view state's empty display instead of building.
        if (result == 0) {
            createForm();
        } else {
            viewState.setEmptyShow(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lists are restored before the base view is made, so when all needed lists were saved, a
        // later createForm builds at once instead of fetching them.
        if (savedInstanceState != null) {
            deposits = savedInstanceState.getParcelableArrayList(JSON_DEPOSITS);
            loans = savedInstanceState.getParcelableArrayList(JSON_LOANS);
            cards = savedInstanceState.getParcelableArrayList(JSON_CARDS);
        }

        accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        accountsHelper.checkAccounts(); // после вызова super
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // accountsHelper is null if onCreateView never ran; null lists are not written, so their
        // keys are absent and the fields stay null after restore.
        if (accountsHelper != null) {
            accountsHelper.saveState(outState);
        }
        if (deposits != null) {
            outState.putParcelableArrayList(JSON_DEPOSITS, deposits);
        }
        if (loans != null) {
            outState.putParcelableArrayList(JSON_LOANS, loans);
        }
        if (cards != null) {
            outState.putParcelableArrayList(JSON_CARDS, cards);
        }
    }

    public static class ProductsListener extends InsteadOfContentRequestListener<ProductsFormFragment> {

        public ProductsListener(ProductsFormFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle result) {
            // Only keys present in the response overwrite a field; other lists keep their values,
            // so the three responses may arrive in any order.
            if (result.containsKey(JSON_DEPOSITS)) {
                fragment.deposits = result.getParcelableArrayList(JSON_DEPOSITS);
            }
            if (result.containsKey(JSON_LOANS)) {
                fragment.loans = result.getParcelableArrayList(JSON_LOANS);
            }
            if (result.containsKey(JSON_CARDS)) {
                fragment.cards = result.getParcelableArrayList(JSON_CARDS);
            }

            // если все продукты получены
            if (fragment.isProductsLoaded()) {
                // Only the response that completes the set gets here. It builds through createForm,
                // with the account check and the currency pass.
                fragment.createForm();
            }
        }
    }

    // создание формы базовым классом, без проверки счетов и установки валюты
    private boolean createBaseForm() {
        return super.createForm();
    }
}
