package ru.taltavia.faktura.jur.api.network;

public final class Resource$Status$EnumUnboxingLocalUtility {

    // Codes of the three resource statuses
    public static int[] _values() {
        return new int[]{1, 2, 3};
    }
}
