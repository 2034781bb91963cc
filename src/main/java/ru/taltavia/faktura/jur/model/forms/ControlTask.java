/*
 * Runnable that performs one of three actions on its target, chosen by kind. Kind 0 checks the
 * first button of a RadiobuttonControl's radio group. Kind 1 runs a WorkInitializer's critical
 * section through its guard. Any other kind starts registration or refresh on a
 * FirebaseInstallations instance. The target must have the type the kind expects, or the cast
 * throws.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.widget.RadioGroup;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.installations.FirebaseInstallations;

import ru.taltavia.faktura.jur.ui.fragment.LoansFragment$$ExternalSyntheticLambda1;

public final class ControlTask implements Runnable {
    public final int kind;
    public final Object target;

    public ControlTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RadioGroup radioGroup = ((RadiobuttonControl) this.target).radioGroup;
                // Requires at least one child: getChildAt(0) returns null on an empty group, and
                // getId() then throws.
                radioGroup.check(radioGroup.getChildAt(0).getId());
                return;
            case 1:
                ((WorkInitializer) this.target).guard.runCriticalSection(new LoansFragment$$ExternalSyntheticLambda1((WorkInitializer) this.target));
                return;
            default:
                Object obj = FirebaseInstallations.lockGenerateFid;
                ((FirebaseInstallations) this.target).doRegistrationOrRefresh(false);
                return;
        }
    }
}
