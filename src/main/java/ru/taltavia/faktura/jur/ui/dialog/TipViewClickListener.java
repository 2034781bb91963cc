/*
 * Handles a click by an action chosen by classId, casting target to the type that action needs: 0
 * dismisses a TipView popup, which fires its dismiss listener and ends the tips; 1 opens a
 * corporate card request form from CorporateCardsFragment; any other value performs back
 * navigation on the activity of a ServicePackageStatementFragment. classId and target must match,
 * or the cast throws ClassCastException.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorpCardRequestFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementFragment;

public final class TipViewClickListener implements View.OnClickListener {

    public final Object target;
    public final int classId;

    public TipViewClickListener(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void onClick(View view) {
        switch (classId) {
            case 0:
                ((TipView)this.target).tipWindow.dismiss();
                return;
            case 1:
                CorporateCardsFragment cardsFragment = (CorporateCardsFragment)this.target;
                BaseFragment fragment = new CorpCardRequestFormFragment();
                // The page name is attached before the fragment is handed to innerClick.
                fragment.setPageNameExtra("corp-card-request-form-page", null);
                cardsFragment.innerClick(fragment);
                return;
            default:
                ServicePackageStatementFragment statementFragment = (ServicePackageStatementFragment)this.target;
                // Skipped when the fragment is detached and has no activity.
                if (statementFragment.getActivity() != null) {
                    statementFragment.getActivity().onBackPressed();
                }
        }
    }
}
