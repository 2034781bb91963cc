/*
 * Single click listener that dispatches on lambdaId. Id 0 casts target to LoansFragment and
 * triggers back navigation on its activity. Any other id casts target to ValidateControl and
 * toggles its hint. The target's type must match the id, or the cast throws.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.model.forms.HintVisibilityRunnable;

public final class LoansFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int lambdaId;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.lambdaId) {
            case 0: {
                Fragment fragment = (LoansFragment) this.target;
                // getActivity() is null while the fragment is detached, so the click is then
                // ignored.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
            }
            default: {
                // Toggles the hint; when it becomes visible, a follow-up action is posted after 100 ms
                ValidateControl control = (ValidateControl) this.target;
                boolean hintVisible = control.hint.getVisibility() == View.VISIBLE;
                control.hint.setVisibility(hintVisible ? View.GONE : View.VISIBLE);
                if (!hintVisible) {
                    control.hint.postDelayed(new HintVisibilityRunnable(control), 100L);
                }
                return;
            }
        }
    }

    /**
     * The constructor takes target first and lambdaId second.
     */
    public LoansFragment$$ExternalSyntheticLambda0(Object target, int lambdaId) {
        this.lambdaId = lambdaId;
        this.target = target;
    }
}
