/*
 * Holds a fragment and reacts to two kinds of events on its behalf. Toolbar menu clicks are
 * reported as not handled, and statement filter changes are forwarded to
 * CorpCardStatementsFragment.onFilter.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragment;

public final class MapBankFilterListener implements Toolbar.OnMenuItemClickListener,
        CorpCardStatementsAdapter.OnFilterChangedListener {
    private final Object target; //target is MapBankFilterDialog or CorpCardStatementsFragment

    public MapBankFilterListener(BaseFragment fragment) {
        target = fragment;
    }

    /**
     * This works only when the held fragment is a CorpCardStatementsFragment, because the target
     * is cast to that type.
     */
    @Override
    public void onFilterChanged(CorpCardStatementsFilter filter) {
        ((CorpCardStatementsFragment) target).onFilter(filter);
    }

    /**
     * Returns false, so every menu click is reported as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
