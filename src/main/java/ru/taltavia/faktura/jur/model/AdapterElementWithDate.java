package ru.taltavia.faktura.jur.model;

import android.os.Parcelable;

/**
 * A list element that lists group under date headers.
 */
public interface AdapterElementWithDate extends Parcelable {

    String getDate();
}
