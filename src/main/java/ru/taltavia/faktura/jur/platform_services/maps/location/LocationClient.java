/*
 * Holds the fused location provider client, through which the settings-success handler requests
 * location updates.
 */
package ru.taltavia.faktura.jur.platform_services.maps.location;

import com.google.android.gms.location.FusedLocationProviderClient;

public class LocationClient {

    public final FusedLocationProviderClient fusedLocationProviderClient;

    public LocationClient(FusedLocationProviderClient fusedLocationProviderClient) {
        this.fusedLocationProviderClient = fusedLocationProviderClient;
    }

}
