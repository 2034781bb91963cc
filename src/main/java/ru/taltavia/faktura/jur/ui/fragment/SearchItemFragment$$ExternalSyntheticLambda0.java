/*
 * Handles clicks for two different screens, chosen by the int passed to the constructor. Value 0
 * closes the SearchItemFragment search through its onMenuItemActionCollapse. Any other value moves
 * the CorporateCardsFilterFragment's activity back, but only when that fragment still has an
 * activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class SearchItemFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public SearchItemFragment$$ExternalSyntheticLambda0(DataDroidFragment fragment, int i) {
        this.classId = i;
        this.target = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ((SearchItemFragment) this.target).onMenuItemActionCollapse(null);
                return;
            default:
                Fragment fragment = (CorporateCardsFilterFragment) this.target;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
        }
    }
}
