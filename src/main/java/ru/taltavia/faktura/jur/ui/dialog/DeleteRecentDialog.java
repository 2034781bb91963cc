/*
 * Asks the user to confirm deleting a recent search item. When OK is pressed, the item read from
 * the recent argument is sent back unchanged as the deleteFromDialog fragment result. Cancel only
 * closes the dialog and sends nothing.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;

public class DeleteRecentDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing arguments bundle gives a null item, which is still put into the result.
        final SelectItem item = getArguments() != null ? getArguments().getParcelable("recent") : null;
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.recent_search_delete)
                .setPositiveButton(android.R.string.ok, (dialog, which)
                        -> {
                            final Bundle bundle = new Bundle();
                            bundle.putParcelable("recent", item);
                            getParentFragmentManager().setFragmentResult("deleteFromDialog", bundle);
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
