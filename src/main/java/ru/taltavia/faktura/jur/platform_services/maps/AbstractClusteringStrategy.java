/*
 * Base for map marker clustering; set mapView and mapObjectClickListener before calling init with
 * the marker and text colors.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import androidx.annotation.ColorInt;

public abstract class AbstractClusteringStrategy {

    public AbstractMapView mapView;
    public OnMapObjectClickListener mapObjectClickListener;

    public abstract void init(@ColorInt int markerColor, @ColorInt int textColor);
}
