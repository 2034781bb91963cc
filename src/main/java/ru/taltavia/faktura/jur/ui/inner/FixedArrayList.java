/*
 * Keeps items newest first with no repeats: add(E) moves an existing equal item to the front and
 * drops the oldest item beyond maxSize.
 */
package ru.taltavia.faktura.jur.ui.inner;

import java.util.ArrayList;

public class FixedArrayList<E> extends ArrayList<E> {

    public int maxSize;

    public FixedArrayList(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        remove(e);
        add(0, e);

        if (size() > maxSize) {
            remove(size() - 1);
        }

        return true;
    }
}
