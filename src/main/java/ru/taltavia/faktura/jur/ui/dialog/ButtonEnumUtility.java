/*
 * Maps a button name from a dialog result to an int: "POSITIVE" gives 1, "NEGATIVE" gives 2, null
 * throws NullPointerException and any other name throws IllegalArgumentException.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import java.util.Objects;

public final class ButtonEnumUtility {
    public static int valueOf(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("POSITIVE")) {
            return 1;
        }
        if (name.equals("NEGATIVE")) {
            return 2;
        }
        throw new IllegalArgumentException("No enum constant ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment.Button.".concat(name));
    }
}
