package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Adapter ItemClickListener bound to a CorpCardStatementsFragment. It declares no methods itself.
 */
public final class CorpCardStatementsItemClickListener implements CorpCardStatementsAdapter.ItemClickListener {
	public final CorpCardStatementsFragment fragment;

	public CorpCardStatementsItemClickListener(CorpCardStatementsFragment corpCardStatementsFragment) {
		this.fragment = corpCardStatementsFragment;
	}
}
