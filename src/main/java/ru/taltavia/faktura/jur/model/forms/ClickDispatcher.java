/*
 * Shared click listener that picks its action from classId. 0 runs ButtonControl.onActionClick, 1
 * opens loan terms for a LoanPopupFragment's loan, and any other id sends back navigation from a
 * RestorePasswordWebViewFragment. The target's class must match its id, or the cast throws
 * ClassCastException.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.ui.fragment.LoanPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanPropsFragment;
import ru.taltavia.faktura.jur.ui.fragment.RestorePasswordWebViewFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int classId;

    public ClickDispatcher(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                ButtonControl.onActionClick((ButtonControl) target, v);
                return;
            case 1:
                LoanPopupFragment fragment1 = (LoanPopupFragment) target;
                Loan loan1 = fragment1.loan;
                LoanPropsFragment fragment2 = new LoanPropsFragment();
                Bundle bundle = new Bundle();
                // The loan reaches LoanPropsFragment through its arguments Bundle, and the page
                // name extra is set before innerClick receives it.
                bundle.putParcelable("loan_key", loan1);
                fragment2.setArguments(bundle);
                fragment2.setPageNameExtra("credit-terms-page", null);
                fragment1.innerClick(fragment2);
                return;
            default:
                RestorePasswordWebViewFragment fragment = (RestorePasswordWebViewFragment) target;
                // Without an attached activity the click does nothing.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }
}
