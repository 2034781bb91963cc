package ru.taltavia.faktura.jur.model;

/**
 * Sizes of the detail sums shown in props lists (PropsHelper.addDetailSum).
 */
public class DetailSumObject {

    public static class Type {
        public static final int DEBET = 2;
    }
}
