/*
 * Holds a CorpCardStatementsFragment as the adapter's FilterResultListener; it declares no methods
 * of its own, so it only carries that reference.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;

public final class CorpCardStatementsFilterResultListener implements CorpCardStatementsAdapter.FilterResultListener {
	public final CorpCardStatementsFragment fragment;

	public CorpCardStatementsFilterResultListener(CorpCardStatementsFragment corpCardStatementsFragment) {
		this.fragment = corpCardStatementsFragment;
	}
}
