/*
 * Asks for a revocation reason in a text field. Confirming posts the text as "revokeReason" in the
 * "revoke" fragment result to the parent fragment manager. The negative button only dismisses the
 * dialog and posts no result.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.rostfinance.R;

public class RevokeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_revoke, null);
        EditText revokeReason = view.findViewById(R.id.reason);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.revoke_document);
        // The reason is read when the button is pressed and is sent as typed, which can be an
        // empty string.
        builder.setPositiveButton(R.string.action_revoke, (dialog, which) -> {
            Bundle result = new Bundle();
            result.putString("revokeReason", revokeReason.getText().toString());
            getParentFragmentManager().setFragmentResult("revoke", result);
        })
                .setNegativeButton(R.string.negative, (dialog, which) -> dialog.dismiss())
                .setView(view);

        return builder.create();
    }
}
