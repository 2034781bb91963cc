/*
 * Forwards toolbar menu clicks to FreeDocListFragment.onOptionsItemSelected and returns its
 * result, so the toolbar learns whether the item was handled.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;

public final /* synthetic */ class FreeDocListFragment$$ExternalSyntheticLambda1 implements CardMotionsAdapter.Listener, Toolbar.OnMenuItemClickListener {

	public final /* synthetic */ Object fragment;

	public /* synthetic */ FreeDocListFragment$$ExternalSyntheticLambda1(BaseFragment baseFragment) {
		this.fragment = baseFragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// The stored BaseFragment must really be a FreeDocListFragment, or this cast throws.
		return ((FreeDocListFragment)fragment).onOptionsItemSelected(menuItem);
	}
}
