/*
 * One click listener that picks its action from classId. 0 toggles a CheckboxControl's button, 1
 * dismisses a ConfirmedFragment, and 2 sends back navigation from a CorpCardStatementsFragment.
 * Any other id opens the loan schedule for a LoanPopupFragment's loan. The target must be of the
 * class matching its id, or the cast throws ClassCastException.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardStatementsFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoanScheduleFragment;

public final class CheckboxClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int classId;

    public CheckboxClickDispatcher(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                CheckboxControl checkboxControl = (CheckboxControl) target;
                // A row click toggles the button only when stealNextAction returns false; the
                // toggle then fires the change listener set in CheckboxControl.setReadOnly.
                if (!checkboxControl.stealNextAction()) {
                    checkboxControl.compoundButton.toggle();
                }
                return;
            case 1:
                ConfirmedFragment fragment3 = (ConfirmedFragment) target;
                // Passes the info's more-info flag to dismiss.
                fragment3.dismiss(fragment3.info.isHasMoreInfo());
                return;
            case 2:
                CorpCardStatementsFragment fragment = (CorpCardStatementsFragment) target;
                // Without an attached activity the click does nothing.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                    return;
                }
                return;
            default:
                LoanPopupFragment fragment2 = (LoanPopupFragment) target;
                Loan loan = fragment2.loan;
                LoanScheduleFragment fragment1 = new LoanScheduleFragment();
                Bundle bundle = new Bundle();
                // The loan travels to the schedule screen in its arguments Bundle, and the page
                // name extra is set before innerClick receives the fragment.
                bundle.putParcelable("loan_currency_key", loan);
                fragment1.setArguments(bundle);
                fragment1.setPageNameExtra("credit-schedule-page", null);
                fragment2.innerClick(fragment1);
                return;
        }
    }
}
