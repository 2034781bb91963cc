/*
 * Wraps an InputPoint as a maps-utils ClusterItem, so the cluster manager can place, title and
 * annotate it with the point's coordinates, name and address.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterInputPoint extends InputPoint implements ClusterItem {

    public ClusterInputPoint(InputPoint inputPoint) {
        super(inputPoint.id, inputPoint.latitude, inputPoint.longitude, inputPoint.name,
                inputPoint.address, inputPoint.type.type, inputPoint.info, inputPoint.discount,
                inputPoint.scheduleJson);
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng from the stored coordinates on each call.
        return new LatLng(latitude, longitude);
    }

    @Nullable
    @Override
    public String getTitle() {
        return name;
    }

    @Nullable
    @Override
    public String getSnippet() {
        return address;
    }
}
