package ru.taltavia.faktura.jur.model;

import android.os.Parcelable;

/**
 * A list element that lists group under title headers; the title is a string resource.
 */
public interface AdapterTitledElement extends Parcelable {

    int getTitle();
}
