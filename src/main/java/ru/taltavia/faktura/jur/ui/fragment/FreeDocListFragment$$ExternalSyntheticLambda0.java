/*
 * A shared click listener that picks its action by classId. With 0, it casts the target to
 * FreeDocListFragment and presses back if the fragment is attached to an activity. With any other
 * id, it casts the target to CorpCardMotionsViewModel and calls load.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.viewmodel.CorpCardMotionsViewModel;

public final /* synthetic */ class FreeDocListFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {

	public final /* synthetic */ int classId;
	public final /* synthetic */ Object target;

	/**
	 * The caller must pair the id with a target of the matching type, or the cast in onClick
	 * fails.
	 */
	public /* synthetic */ FreeDocListFragment$$ExternalSyntheticLambda0(Object obj, int i) {
		classId = i;
		target = obj;
	}

	@Override
	public final void onClick(View view) {
		switch (classId) {
			case 0: {
				FreeDocListFragment fragment = (FreeDocListFragment)target;
				if (fragment.getActivity() != null) {
					fragment.getActivity().onBackPressed();
				}
				break;
			} default: {
				CorpCardMotionsViewModel model = (CorpCardMotionsViewModel)target;

				model.load();
				break;
			}
		}
	}
}
