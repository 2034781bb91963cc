package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;

/**
 * Acts only on the statements menu item, which opens statements for the held fragment's accounts.
 * The held fragment is cast to AccountsServicePackageFragment on every menu click. Other items
 * return false so the toolbar keeps handling them.
 */
public final class FreeDocClickListener implements Toolbar.OnMenuItemClickListener, FreeDocCreateAdapter.ClickListener {

    private final Object fragment;

    public FreeDocClickListener(DataDroidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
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
