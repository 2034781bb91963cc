/*
 * Toolbar menu handler that reacts only to the statements item. For that item it bundles the held
 * fragment's accounts under "json/getAccounts", sets the statements page name and opens the page
 * through the host's innerClick, returning true. Any other item returns false and is left to the
 * toolbar's other handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;

public final class NewDocumentFragment$$ExternalSyntheticLambda1 implements Toolbar.OnMenuItemClickListener,
        FreeDocCreateAdapter.ClickListener {
    public final Object fragment;

    public NewDocumentFragment$$ExternalSyntheticLambda1(DataDroidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The cast runs before the item id is checked, so the held fragment must be an
        // AccountsServicePackageFragment for every click, not only for statements.
        AccountsServicePackageFragment servicePackageFragment = (AccountsServicePackageFragment) fragment;
        if (item.getItemId() == R.id.statements_btn) {
            ArrayList<Account> accounts = servicePackageFragment.accounts;
            ServicePackageStatementsFragment statementsFragment = new ServicePackageStatementsFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("json/getAccounts", accounts);
            statementsFragment.setArguments(args);
            statementsFragment.setPageNameExtra("tariff-requests-page", null);
            servicePackageFragment.innerClick(statementsFragment);
            return true;
        }
        return false;
    }
}
