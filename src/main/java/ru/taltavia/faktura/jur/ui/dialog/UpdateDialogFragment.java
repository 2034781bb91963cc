/*
 * Shows a non-cancelable horizontal progress dialog for an app update, driven by status Bundles
 * posted under the "UPDATE_STATUS" result key on the parent fragment manager. showDialog adds at
 * most one instance under the "update_dialog" tag. Once shown, the dialog hides its install button
 * and registers the status listener, which updates the progress, reveals the install button or
 * dismisses the dialog. Pressing install posts an empty "UPDATE_COMPLETE" result and closes.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Диалог обновления
 */
public class UpdateDialogFragment extends DialogFragment {
    /** Интервал запуска обновления: 5 дней в миллисекундах */
    public final static long START_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(5);

    /**
     * Repeated calls while a dialog with this tag exists do nothing, so only one update dialog is
     * on screen.
     */
    public static void showDialog(final FragmentManager fragmentManager) {
        final UpdateDialogFragment oldFragment = (UpdateDialogFragment) fragmentManager.findFragmentByTag("update_dialog");
        if (oldFragment == null) {
            UpdateDialogFragment updateDialog = new UpdateDialogFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(updateDialog, "update_dialog");
            // Committing now, rather than later, lets an immediate second call find the tag; the
            // state-loss variant also works after the activity has saved its state.
            ft.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies this to its dialog, blocking dismissal by back press or outside
        // touch.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog progress = new ProgressDialog(getActivity(), getTheme());
        progress.setMessage(getString(R.string.progress));
        // A null format hides the numeric progress text under the bar.
        progress.setProgressNumberFormat(null);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

        progress.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.close), (dialog, which) -> {
            dismiss();
        });

        // The install button is created up front so it exists to be hidden on show and revealed
        // later.
        progress.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.update_install), (dialog, which) -> {
            getParentFragmentManager().setFragmentResult("UPDATE_COMPLETE", Bundle.EMPTY);
            dismiss();
        });

        progress.setOnShowListener(di -> {
            // Dialog buttons exist only after the dialog is shown, which is why this runs in the
            // show listener.
            if (di instanceof AlertDialog) {
                // убираем подтверждающую кнопку
                ((AlertDialog) di).getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            }

            // Registered with this fragment as lifecycle owner, so it is removed when the fragment
            // is destroyed; a later registration for the same key replaces it.
            getParentFragmentManager().setFragmentResultListener("UPDATE_STATUS", UpdateDialogFragment.this, (requestKey, bundle) -> {
                ProgressDialog dialog = (ProgressDialog) getDialog();
                // After dismissal getDialog returns null and late statuses are ignored.
                if (dialog != null) {
                    switch (bundle.getInt("UPDATE_STATUS")) {
                        case 4:
                        case 5:
                        case 6:
                            // скрываем диалог
                            dismiss();
                            break;
                        case 2:
                            // обновляем прогресс
                            dialog.setIndeterminate(false);
                            dialog.setMessage(getString(R.string.progress));
                            // The long byte counts are narrowed to int because ProgressDialog
                            // takes int values.
                            dialog.setMax((int) bundle.getLong("DOWNLOAD_MAX"));
                            dialog.setProgress((int) bundle.getLong("DOWNLOAD_PROGRESS"));
                            break;
                        case 1:
                            // прогресс без точного значения
                            dialog.setIndeterminate(true);
                            dialog.setMessage(getString(R.string.progress));
                            break;
                        case 11:
                            // скачали и готовы к установке
                            Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                            okButton.setVisibility(View.VISIBLE);
                            dialog.setMessage(getString(R.string.update_ready));
                            // Max and progress both 100 fill the bar completely; statuses not
                            // listed leave the dialog unchanged.
                            dialog.setMax(100);
                            dialog.setProgress(100);
                    }
                }
            });
        });
        return progress;
    }
}
