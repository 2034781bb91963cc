/*
 * Abstract Parcelable base for dashboard items: subclasses supply an id and the title, subtitle
 * and info texts of a list row, each resolved through a Context.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcelable;

/**
 * Класс-предок для всех классов, которые могут находиться в dashboard'е
 */

public abstract class Product implements Parcelable {
    public abstract String getProductId();

    public abstract String getListTitle(Context context);

    public abstract String getListSubtitle(Context context);

    public abstract String getListInfo(Context context);

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isTransit() {
        return false;
    }
}
