/*
 * Click listener shared by two screens. It stores a target fragment and an integer selector.
 * onClick casts the target by the selector, 0 for DepositsFragment and any other value for
 * TipsPopupFragment. It triggers the activity's back press only while that fragment is still
 * attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class DepositsFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public DepositsFragment$$ExternalSyntheticLambda0(BaseFragment baseFragment, int i) {
        this.classId = i;
        this.target = baseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The selector must match the stored target's type, otherwise the cast throws
        // ClassCastException.
        switch (this.classId) {
            case 0:
                DepositsFragment depositsFragment = (DepositsFragment) this.target;
                if (depositsFragment.getActivity() != null) {
                    depositsFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            default:
                TipsPopupFragment tipsPopupFragment = (TipsPopupFragment) this.target;
                if (tipsPopupFragment.getActivity() != null) {
                    tipsPopupFragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
