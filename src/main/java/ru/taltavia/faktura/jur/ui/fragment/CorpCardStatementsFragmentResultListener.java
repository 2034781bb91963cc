/*
 * Receives the filter fragment result and passes the CorpCardStatementsFilter stored under
 * corp_card_statements_filter_key to the bound fragment's onFilter; the request key string is
 * ignored.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;

public final class CorpCardStatementsFragmentResultListener implements FragmentResultListener {
	public final CorpCardStatementsFragment fragment;

	@Override
	public final void onFragmentResult(String str, Bundle bundle) {
		fragment.onFilter((CorpCardStatementsFilter) bundle.getParcelable("corp_card_statements_filter_key"));
	}

	public CorpCardStatementsFragmentResultListener(CorpCardStatementsFragment corpCardStatementsFragment) {
		this.fragment = corpCardStatementsFragment;
	}
}
