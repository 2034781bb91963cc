package ru.taltavia.faktura.jur.platform_services.maps;

/**
 * A map position that does not depend on a map vendor's SDK.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
