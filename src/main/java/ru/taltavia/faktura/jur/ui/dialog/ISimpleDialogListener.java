package ru.taltavia.faktura.jur.ui.dialog;

/**
 * Told which SimpleDialogFragment button was pressed, with the dialog's request code.
 */
public interface ISimpleDialogListener {
    boolean onPositiveButtonClicked(int requestCode);

    boolean onCancelButtonClicked(int requestCode);
}
