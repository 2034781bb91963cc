/*
 * Asks the given fragment's activity to handle a back press, and does nothing while the fragment
 * has no activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class LoanPropsFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final LoanPropsFragment fragment;

    public LoanPropsFragment$$ExternalSyntheticLambda0(LoanPropsFragment loanPropsFragment) {
        this.fragment = loanPropsFragment;
    }

    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
