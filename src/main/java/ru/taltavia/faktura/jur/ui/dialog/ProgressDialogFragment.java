/*
 * Shows an indeterminate progress dialog with the progress text that the user cannot cancel, so it
 * stays up until code dismisses the fragment.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.rostfinance.R;

public class ProgressDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate, before the dialog exists, so DialogFragment applies it to the
        // dialog it creates. onCreateDialog also sets the same flag on the dialog directly.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle state) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setMessage(getString(R.string.progress));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
