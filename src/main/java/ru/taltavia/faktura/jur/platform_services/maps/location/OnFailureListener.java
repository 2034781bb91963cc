/*
 * Receives the exception when a location-update request fails.
 */
package ru.taltavia.faktura.jur.platform_services.maps.location;

import androidx.annotation.NonNull;

@FunctionalInterface
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
