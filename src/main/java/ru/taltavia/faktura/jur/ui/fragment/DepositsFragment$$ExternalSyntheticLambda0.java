package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

/**
 * Back-navigation click handler shared by two fragments. The int passed to the constructor selects
 * the branch.
 */
public final class DepositsFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int $r8$classId;
    public final Object f$0;

    public DepositsFragment$$ExternalSyntheticLambda0(BaseFragment baseFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = baseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Id 0 requires a DepositsFragment and any other id a TipsPopupFragment; a mismatched
        // fragment causes a ClassCastException on click.
        switch (this.$r8$classId) {
            case 0:
                DepositsFragment depositsFragment = (DepositsFragment) this.f$0;
                // Nothing happens when the fragment is detached.
                if (depositsFragment.getActivity() != null) {
                    depositsFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            default:
                TipsPopupFragment tipsPopupFragment = (TipsPopupFragment) this.f$0;
                if (tipsPopupFragment.getActivity() != null) {
                    tipsPopupFragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
