/*
 * Turns a simple dialog's fragment result into ISimpleDialogListener calls. It reads which button
 * was clicked and calls the positive or cancel callback, passing along the result's integer code.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.ButtonEnumUtility;

final class SimpleDialogResultListener implements FragmentResultListener {

    private final ISimpleDialogListener listener;

    public SimpleDialogResultListener(ISimpleDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // 1 is the positive button
        int button = ButtonEnumUtility.valueOf(result.getString("simpleDialogButtonClicked"));
        int code = result.getInt("code");
        // Every value other than 1 goes to onCancelButtonClicked. A result without a "code" entry
        // passes 0, the default of getInt.
        if (button == 1) {
            listener.onPositiveButtonClicked(code);
        } else {
            listener.onCancelButtonClicked(code);
        }
    }
}
