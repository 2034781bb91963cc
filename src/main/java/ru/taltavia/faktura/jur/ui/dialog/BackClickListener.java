/*
 * Sends a back press to the activity of the fragment it was built with. The id picks the cast: 0
 * expects a SelectItemFragment and every other id expects a SearchItemFragment, so the id must
 * match the fragment passed in.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;

public final class BackClickListener implements View.OnClickListener {
    private final int classId;
    private final Object target;

    public BackClickListener(BaseFragment fragment, int id) {
        this.classId = id;
        target = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                SelectItemFragment fragment0 = (SelectItemFragment) target;
                // When the fragment is no longer attached, getActivity returns null and the back
                // press is skipped.
                if (fragment0.getActivity() != null) {
                    fragment0.getActivity().onBackPressed();
                }
                break;
            default:
                SearchItemFragment fragment1 = (SearchItemFragment) target;
                if (fragment1.getActivity() != null) {
                    fragment1.getActivity().onBackPressed();
                }
        }
    }
}
