/*
 * A toolbar navigation listener that presses back on the host activity of FreeDocTypesFragment; it
 * does nothing once the fragment is detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final /* synthetic */ class FreeDocTypesFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {

	public final /* synthetic */ FreeDocTypesFragment fragment;

	public /* synthetic */ FreeDocTypesFragment$$ExternalSyntheticLambda0(FreeDocTypesFragment freeDocTypesFragment) {
		this.fragment = freeDocTypesFragment;
	}

	@Override
	public final void onClick(View view) {
		FreeDocTypesFragment fragment = this.fragment;
		if (fragment.getActivity() != null) {
			fragment.getActivity().onBackPressed();
		}
	}
}
