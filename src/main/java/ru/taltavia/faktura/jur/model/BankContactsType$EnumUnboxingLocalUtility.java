package ru.taltavia.faktura.jur.model;

import java.util.Objects;

/**
 * The int-ordinal helpers for the BankContactsType values (1-based ordinals).
 */
public final class BankContactsType$EnumUnboxingLocalUtility {

    // Ordinals of the unboxed BankContactsType enum: 1 = TECH_SUPPORT, 2 = ALL_BANKS.
    public static int[] _values() {
        return new int[]{1, 2};
    }

    public static String name(int ordinal) {
        if (ordinal == 1) {
            return BankContactsType.TECH_SUPPORT.name();
        }
        // Any ordinal other than 1 or 2, including 0, throws a NullPointerException through throw
        // null.
        if (ordinal != 2) {
            throw null;
        }
        return BankContactsType.ALL_BANKS.name();
    }

    public static int valueOf(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals(BankContactsType.TECH_SUPPORT.name())) {
            return 1;
        }
        // Matching is exact and case-sensitive, so "all_banks" is rejected. A null name has already
        // failed above with "Name is null".
        if (!name.equals(BankContactsType.ALL_BANKS.name())) {
            throw new IllegalArgumentException("No enum constant ru.taltavia.faktura.jur.model.BankContactsType.".concat(name));
        }
        return 2;
    }
}
