/*
 * Forwards adapter item clicks to the bound CorpCardStatementsFragment, passing the tapped
 * CorpCardStatement through unchanged.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

/**
 * Adapter ItemClickListener bound to a CorpCardStatementsFragment: a tapped request opens its popup.
 */
public final class CorpCardStatementsItemClickListener implements CorpCardStatementsAdapter.ItemClickListener {
	public final CorpCardStatementsFragment fragment;

	public CorpCardStatementsItemClickListener(CorpCardStatementsFragment corpCardStatementsFragment) {
		this.fragment = corpCardStatementsFragment;
	}

	@Override
	public final void onItemClick(CorpCardStatement statement) {
		this.fragment.onItemClick(statement);
	}
}
