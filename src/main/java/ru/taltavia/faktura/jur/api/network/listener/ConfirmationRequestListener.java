/*
 * On success, drops the fragment's pending confirmation and opens a ConfirmedFragment built from
 * the stored confirmationInfo; the result bundle itself is not read.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public abstract class ConfirmationRequestListener<F extends DataDroidFragment> extends OverContentRequestListener<F> {
    public ConfirmationInfo confirmationInfo;

    public ConfirmationRequestListener(F fragment, ConfirmationInfo confirmationInfo) {
        super(fragment);
        this.confirmationInfo = confirmationInfo;
    }

    @Override
    public void setBundle(Bundle bundle) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        // The reset and the "OTP_CODE" listener removal happen before the activity check, so they
        // take effect even when the fragment is already detached from its activity.
        fragment.confirmRequest = null;

        fragment.getParentFragmentManager().clearFragmentResultListener("OTP_CODE");
        if (activity != null) {
            UiUtilsKt.hideKeyboard(activity);
            // перейти в окошко с подтверждением
            Fragment startPage = activity.getSupportFragmentManager().findFragmentByTag("ConfirmFragmentKt");
            activity.addToBackStack(ConfirmedFragment.newInstance(confirmationInfo), startPage);
        }
    }

}
