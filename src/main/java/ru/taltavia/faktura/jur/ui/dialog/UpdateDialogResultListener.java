/*
 * Acts on a fragment result by classId: 0 treats target as an UpdateDialogFragment and applies the
 * same status handling as that dialog's own listener; any other value treats it as a
 * CorporateCardsFragment and passes it the filter parcelable. classId must match the target's
 * type, or the cast throws ClassCastException.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragment;

public final class UpdateDialogResultListener implements FragmentResultListener {
    public final Object target;
    public final int classId;

    public UpdateDialogResultListener(Fragment target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void onFragmentResult(String requestKey, Bundle result) {
        switch (classId) {
            case 0:
                UpdateDialogFragment updateDialog = (UpdateDialogFragment) target;
                // Null once the dialog is dismissed; the status is then ignored.
                ProgressDialog mDialog = (ProgressDialog) updateDialog.getDialog();
                if (mDialog != null) {
                    switch (result.getInt("UPDATE_STATUS")) {
                        case 1:
                            mDialog.setIndeterminate(true);
                            mDialog.setMessage(updateDialog.getString(R.string.progress));
                            break;
                        case 2:
                            mDialog.setIndeterminate(false);
                            mDialog.setMessage(updateDialog.getString(R.string.progress));
                            // The long values are narrowed to int because ProgressDialog takes int
                            // values.
                            mDialog.setMax((int) result.getLong("DOWNLOAD_MAX"));
                            mDialog.setProgress((int) result.getLong("DOWNLOAD_PROGRESS"));
                            break;
                        // Statuses other than 1, 2, 4, 5, 6 and 11 are ignored; the position of
                        // default within the switch does not change which case matches.
                        default:
                            break;
                        case 4:
                        case 5:
                        case 6:
                            updateDialog.dismiss();
                            break;
                        case 11:
                            mDialog.setMessage(updateDialog.getString(R.string.update_ready));
                            // The button exists only after the dialog has been shown, which holds
                            // while it is visible.
                            mDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                            mDialog.setMax(100);
                            mDialog.setProgress(100);
                            break;
                    }
                }
                break;
            default:
                CorporateCardsFragment cardsFragment = (CorporateCardsFragment) target;
                // A result without "corp_cards_filter_key" passes null to onFilter.
                cardsFragment.onFilter((CorpCardsFilter) result.getParcelable("corp_cards_filter_key"));
        }
    }
}
