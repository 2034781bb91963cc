/*
 * One click listener that chooses its action by classId. 0 toggles a ContainerControl's collapsed
 * state. 1 closes a LoanScheduleFragment, and any other value closes a SearchContragentFragment,
 * both by calling the host activity's onBackPressed. The target must be of the class that classId
 * implies, or the cast throws ClassCastException.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.fragment.LoanScheduleFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchContragentFragment;

public final class ContainerControl$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public ContainerControl$$ExternalSyntheticLambda0(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                ((ContainerControl) this.target).toggleCollapsed();
                return;
            case 1: {
                Fragment fragment = (LoanScheduleFragment) this.target;
                // Nothing happens once the fragment is no longer attached to an activity.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
            }
            default: {
                Fragment fragment = (SearchContragentFragment) this.target;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
            }
        }
    }
}
