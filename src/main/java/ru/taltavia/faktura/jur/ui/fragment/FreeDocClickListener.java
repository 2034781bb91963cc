package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocCreateAdapter;

/**
 * As a toolbar listener it acts only on the statements menu item, which opens statements for the
 * held fragment's accounts; the held fragment is then an AccountsServicePackageFragment. Other
 * items return false so the toolbar keeps handling them. As a FreeDocCreateAdapter listener it
 * starts a new document of the tapped group.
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

    /**
     * A group with one document type opens its form; otherwise the types are listed to choose
     * from, as the free documents screen's create button does.
     */
    @Override
    public void onGroupClicked(FreeDocGroup group) {
        BaseFragment host = (BaseFragment) fragment;
        ArrayList<FreeDocType> types = group.getTypes();
        if (types.size() == 1) {
            host.innerClick(FreeDocFormFragment.newInstance(types.get(0).getId(), types.get(0).getName()));
        } else {
            host.innerClick(FreeDocTypesFragment.newInstance(types));
        }
    }
}
