package ru.taltavia.faktura.jur.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * Родительский класс для классов с уникальным идентификатором
 * Хранит не более чем уникальный идентификатор, предоставляет базовые методы сравнения и
 * базовые реализации методов работы с Parcel
 */
@SuppressLint("ParcelCreator")
public abstract class Persistent extends Product {

    public long id;

    public Persistent(Parcel in) {
        id = in.readLong();
    }

    /**
     * Two objects are equal when their ids match and one class is the same as, or a parent of, the
     * other. Sibling subclasses are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (!getClass().isAssignableFrom(o.getClass()) &&
                !o.getClass().isAssignableFrom(getClass())) {
            return false;
        }

        Persistent persistent = (Persistent) o;
        return id == persistent.id;
    }

    /**
     * Folds the 64-bit id into 32 bits. For example, id 2^32+1 gives 1 ^ 1 = 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Subclasses write their own fields after the id. They must read them back after calling
     * super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
